/*
 * Sends configuration bytes by UDP multicast, carrying them in destination group addresses and
 * packet lengths; every payload is all zeros. configStart saves the bytes and starts a thread that
 * repeats sendData until configStop clears isRunning and drops the thread. init and release
 * bracket that thread's run as hooks for subclasses. sendData sends each byte pair as one packet
 * to 239.x.a.b and interleaves marker packets that carry the data length.
 */
package com.obbetia.skyconfig;

import com.obbetia.utils.Logger;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;

public class ConfigSenderImp implements ConfigSender {

    private static final long SEND_INTERVAL = 50;
    private static final int IDENTIFY_SEND_INTERVAL = 4; // 前面空多少个发一次标识
    private static final String IP_PREFIX_BASE = "239.";
    private static final String IP_HEADER_IDENTIFY = "96.13."; // 标识头
    private static final int IP_DATA_IDENTIFY = 16; // 标识
    private static final int DATA_LEN_INDEX_INTERVAL = 16;
    private static final int LEN_IDENTIFY = 5;
    private static final int DEFAULT_PORT = 1988;
    private boolean isRunning = false;
    private byte[] bytes;
    private Thread thread;

    protected void init(){
    }

    protected void release(){

    }

    /**
     * Opens a new MulticastSocket for each packet, joins the destination group, sends, and closes
     * the socket in finally even when a step throws.
     */
    protected void sendPack(DatagramPacket datagramPacket,String ip_addr) throws Exception {
        MulticastSocket mSocket = new MulticastSocket();
        try {
            mSocket.setReuseAddress(true);

            InetAddress ia = InetAddress.getByName(ip_addr);
            mSocket.joinGroup(ia);
            mSocket.send(datagramPacket);
        } finally {
            mSocket.close();
        }
    }

    private void send(String ip_addr, int len) throws Exception {
        InetAddress inetAddress = InetAddress.getByName(ip_addr);
        InetSocketAddress addr = new InetSocketAddress(inetAddress, DEFAULT_PORT);
        byte[] temp = new byte[len];
        DatagramPacket datagramPacket = new DatagramPacket(temp, len, addr);
        sendPack(datagramPacket,ip_addr);
        // Every packet, marker or data, is followed by a 50 ms pause.
        Thread.sleep(SEND_INTERVAL);
    }

    private void sendData(byte[] datas) throws Exception {
        // The marker address carries the data length minus one. For example, 47 bytes give
        // 239.96.13.46.
        String ip_identify = IP_PREFIX_BASE + IP_HEADER_IDENTIFY + (datas.length - 1);
        for (int i = 0; i < datas.length; i += 2) {
            // i steps by 2, so a 5-byte marker precedes every second pair: pairs 0, 2, 4 and so
            // on.
            if (i % IDENTIFY_SEND_INTERVAL == 0) {
                send(ip_identify, LEN_IDENTIFY);
            }
            int index = i / 2;
            // 发数据的ip
            String ip_addr = IP_PREFIX_BASE;
            // The second octet is the pair index modulo 16 plus 16, so it cycles through 16 to 31.
            // The last two octets are the pair's bytes, read as unsigned.
            ip_addr += index % DATA_LEN_INDEX_INTERVAL + IP_DATA_IDENTIFY;
            ip_addr += "." + (datas[i] & 0xff);
            // An odd final byte is padded with 0. With 47 bytes, pair 23 goes to 239.23.x.0, where
            // x is byte 46.
            ip_addr += "." + ((i + 1 < datas.length) ? (datas[i+1] & 0xff) : 0);

            // The length names the block of 16 pairs: pairs 0 to 15 send 8 bytes, 16 to 31 send
            // 24, and 32 to 47 send 40.
            int len = index / DATA_LEN_INDEX_INTERVAL * DATA_LEN_INDEX_INTERVAL + DATA_LEN_INDEX_INTERVAL / 2;
            send(ip_addr, len);
        }
    }

    /**
     *
     * @param datas 配置的数据
     * @return 开始状态
     */
    @Override
    public boolean configStart(byte[] datas) {
        if (datas == null || datas.length == 0) {
            Logger.e("ConfigSenderImp sendData length error");
            return false;
        }
        // Starting again while running returns false and keeps the earlier bytes.
        if (!isRunning) {
            isRunning = true;
            bytes = datas;
            thread = new Thread(sendProccess);
            thread.start();
            Logger.i("ConfigSenderImp startConfig");
            return true;
        }
        return false;
    }

    @Override
    public boolean configStop() {
        if (isRunning) {
            isRunning = false;
            // The interrupt ends the current sleep early; the loop then sees isRunning false, or
            // that it is no longer the sender thread, and exits.
            thread.interrupt();
            thread = null;
            return true;
        }
        return false;
    }

    @Override
    public boolean isRunningConfig() {
        return isRunning;
    }

    @Override
    public boolean toggle(byte[] datas) {
        if (isRunningConfig()) {
            configStop();
        } else {
            configStart(datas);
        }
        // Returns the state after the change, so true means sending has started.
        return isRunningConfig();
    }

    private Runnable sendProccess = new Runnable() {
        @Override
        public void run() {
            init();
            Logger.i("configSender start");
            int index = 0;
            // The thread check lets an old sender exit even if a new start has already set
            // isRunning back to true.
            while (isRunning && thread == Thread.currentThread()) {
                try {
                    // An error is printed and the loop condition is checked again. This includes
                    // the InterruptedException that configStop causes during a sleep.
                    sendData(bytes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (index++ % 5 == 0)
                    Logger.i("sended 5 times");
            }/* while running */
            release();
            Logger.i("configSender stop");
        }
    };

    /**
     * Demo entry point: sends bytes 0 to 46 with Java-style logging.
     */
    public static void main(String[] args) {
        ConfigSender configSender = new ConfigSenderImp();
        Logger.setLogType(Logger.LOG_JAVA);
        int size = 47;
        byte[] datas = new byte[size];
        for (int i = 0; i < size; i++) {
            datas[i] = (byte) i;
        }
        configSender.configStart(datas);
    }
}
