/*
 * Runs TCP sessions to the client's target one after another until stopSocket. Each pass of run
 * opens a socket, starts a reader thread, then loops sending queued frames and, if the client
 * asks, periodic heartbeats until a send or read fails; it then closes the socket, backs off and
 * retries. The sender loop and ReceiveRunnable share isSocketConnect, isConnected and the streams,
 * and either side clearing isSocketConnect ends the session.
 */
package com.obbetia.tcp;

import com.obbetia.utils.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

class TCPThread extends Thread {

    Socket socket = null;
    BufferedInputStream is = null;
    BufferedOutputStream os = null;
    private double HEART_BEAT_INTERVAL = 7000.0;
    private double HEART_BEAT_DEAD_TIME = 30000.0;
    private int RECONNECT_MAX_INTERVAL_TIME = 30000;//半分钟
    private boolean isConnected = false  ; 
    private boolean isSocketConnect;
    private long beatHeartReceiveTime = 0;
    private long beatHeartSendTime = 0;

    /**
     * Sent as the heartbeat and matched at the start of received chunks to spot the peer's reply.
     */
    private final byte[] beatHeartMsg = new byte[]{(byte) 0xAE, 0x00, 0x00};

    private Boolean isReceive = false;
    private Thread receiveThread;
    private boolean stopFlag = false;
    private TCPSocketClient tcpSocketClient;

    /**
     * Counts failed connects and ended sessions together and is reset only by reconnectImmediate;
     * it drives backoff growth and the disconnect report.
     */
    int reconnectTimes = 0;
    int recreateSocketTime = 3000;

    public TCPThread(TCPSocketClient tcpSocketClient){
        this.tcpSocketClient = tcpSocketClient;
    }

    /**
     * Only raises flags: run checks stopFlag at the top of its outer loop, so the thread exits
     * after its current pass, including that pass's backoff sleep.
     */
    public void stopSocket(){
        stopFlag = true;
        isSocketConnect = false;
    }

    /**
     * Returns false when opening the socket or its streams throws, shutting down and closing a
     * half-opened socket. Resetting the receive time and isConnected makes each session report its
     * own connection.
     */
    private boolean createTCPSocket(){
        boolean result = true;
        try {
            Logger.i("TCP-->RUN-->开始创建socket-->IP="
                    +tcpSocketClient.targetIP+" port="+ tcpSocketClient.targetPort+" uid="+tcpSocketClient.getBinderDeviceUID());
            socket=new Socket(tcpSocketClient.targetIP, tcpSocketClient.targetPort);
            socket.setKeepAlive(true);
            os=new BufferedOutputStream(socket.getOutputStream());
            is =new BufferedInputStream(socket.getInputStream());
            beatHeartReceiveTime=System.currentTimeMillis();
            isConnected = false;
        } catch (Exception e) {
            Logger.e("TCP","Socket ConnectException--> "+e.toString());
            if( socket == null){
                result = false;
            }else{
                try {
                    if(!socket.isInputShutdown()){
                        socket.shutdownInput();
                    }
                    if(!socket.isOutputShutdown()){
                        socket.shutdownOutput();
                    }
                } catch (IOException e1) {
                }
                try {
                    if(!socket.isClosed()){
                        socket.close();
                    }
                    socket = null;
                } catch (IOException e1) {
                }
                result = false;
            }
        }
        return result;
    }

    @Override
    public void run() {
        while(!stopFlag){

            isSocketConnect = createTCPSocket();

            if(!isSocketConnect){
                reconnectTimes ++;
                // The client hears of the outage once, when the shared counter reaches exactly 5.
                if(reconnectTimes==5)
                    tcpSocketClient.onDisconnectted();
                // With every attempt failing, the wait grows at counts 5, 11, 17, 23: 3000 becomes
                // 5500, 11000, 19500, then 31000, where it stops because it is no longer under
                // 30000.
                if(recreateSocketTime < RECONNECT_MAX_INTERVAL_TIME&&reconnectTimes%6==5)
                    recreateSocketTime += (reconnectTimes)*500;
                try {
                    sleep(recreateSocketTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interrupt, as from reconnectImmediate, ends the wait early so the loop
                    // retries at once with the reset backoff.
                    interrupted();
                }
                continue;
            }

            startReceiveMsg();

            try {
                sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            try {
                // Sends the three heartbeat bytes one by one as TCP urgent data; a failure is only
                // printed and does not end the session.
                socket.sendUrgentData(0xAE);
                socket.sendUrgentData(0x00);
                socket.sendUrgentData(0x00);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Without heartbeats the session counts as connected once the socket opens; with them,
            // ReceiveRunnable reports it on the first heartbeat reply.
            if(!tcpSocketClient.isNeedHeartbeat && isConnected == false){
                isConnected = true;
                tcpSocketClient.onConnectted();
            }

            while (isSocketConnect) {

                try {

                    byte[] sendMsg;
                    // At most one queued frame goes out per 100 ms pass, so n waiting frames take
                    // about n × 100 ms to drain.
                    synchronized (tcpSocketClient.queueMsg) {
                        sendMsg = tcpSocketClient.queueMsg.poll();
                    }
                    if (sendMsg != null) {
                        String recStr = "";
                        for (int i = 0; i <sendMsg.length; i++)
                            recStr += String.format("%02x ",sendMsg[i]);
                        Logger.i("sendTCP-->"+ changeTime()+"-->UID="+ tcpSocketClient.getDeviceUID() + " --> " + recStr);
                        sendTCP(sendMsg);
                    }

                    if(tcpSocketClient.isNeedHeartbeat){
                        beatHeartCheck();
                    }

                    try{ sleep(100); }catch(Exception e){e.printStackTrace();}
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e("TCP","sendTCP-->Exception");
                    isSocketConnect = false;
                }
            }

            closeSocket();
            reconnectTimes++;
            // Ended sessions share the failure counter; below 42, counts 5, 11, ..., 41 add count
            // × 1000 ms, e.g. reaching 5 adds 5000.
            if(reconnectTimes<42 && reconnectTimes%6==5)
                recreateSocketTime +=(reconnectTimes)*1000;

            try {
                sleep(recreateSocketTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Clears an interrupt that arrived after the sleep so it cannot cut the next wait
            // short.
            interrupted();
        }
    }

    public boolean isSocketConnected(){
        return socket!=null ? socket.isConnected() : false;
    }

    private void startReceiveMsg(){
        // One reader per session: a non-null receiveThread means one is already running.
        synchronized (isReceive) {
            if(receiveThread == null){
                Logger.i( "tcp startReceiveMsg");
                receiveThread = new Thread(new ReceiveRunnable());
                isReceive = true;
                receiveThread.start();
            }
        }
    }

    /**
     * An interrupt does not wake a blocking socket read; closeSocket closes the input stream first
     * so the read throws and this join can finish.
     */
    private void stopReceiveMsg() {
        synchronized (isReceive) {
            if(receiveThread != null){
                Logger.i( "tcp stopReceiveMsg");
                isReceive = false;
                receiveThread.interrupt();
                try{
                    receiveThread.join();
                }catch (InterruptedException e){
                    e.printStackTrace();
                }
                receiveThread = null;
            }
        }
    }

    /**
     * Treats each read of up to 1024 bytes as one message; an IOException or end of stream clears
     * isSocketConnect, which ends the sender loop and the session.
     */
    private class ReceiveRunnable implements Runnable{
        @Override
        public void run() {
            int count;
            byte[] bytes = new byte[1024];
            while(isSocketConnect){
                // closeSocket nulls the stream, so this waits briefly instead of reading from
                // null.
                if(is == null){
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Logger.i("ReceiveRunnable is == null");
                    continue;
                }
                try {
                    count = is.read(bytes);
                } catch (IOException e) {
                    isSocketConnect = false;
                    e.printStackTrace();
                    return;
                }
                // End of stream: the peer closed the connection, so the session ends like a
                // failed read and run reconnects.
                if (count < 0) {
                    isSocketConnect = false;
                    return;
                }
                if (count > 0) {
                    byte[] data =new byte[count];
                    String recStr = "";
                    for (int i = 0; i < data.length; i++){
                        data[i]=bytes[i];
                        recStr += String.format("%02x ",data[i]);
                    }
					
					// A chunk of at least three bytes starting with the heartbeat bytes is a
					// heartbeat reply: it marks the session connected on first sight, refreshes
					// the receive time, and none of its bytes reach the callback.
					if(count >= 3 && data[0] == (byte)0xAE  && data[1] == 0x00 && data[2] == 0x00){
                        if(isConnected == false){
                            isConnected = true;
                            tcpSocketClient.onConnectted();
                        }
                        beatHeartReceiveTime = System.currentTimeMillis();
                        continue;
                    }


                    Logger.i("receiveTCP-->" + changeTime() + "-->UID = " + tcpSocketClient.getDeviceUID() + " , count = "+ count +"--> " + recStr);
                    // A throwing callback is caught so the reader keeps running.
                    try {
                        tcpSocketClient.callback.onReceiveMsg(tcpSocketClient, data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }

    /**
     * beatHeartSendTime starts at 0, so the first check sends at once; after that a heartbeat goes
     * out once more than 7000 ms have passed.
     */
    private void beatHeartCheck() throws IOException {

        long currentTime = System.currentTimeMillis();
        if(currentTime - beatHeartSendTime > HEART_BEAT_INTERVAL){
            beatHeartSendTime = currentTime;
            sendTCP(beatHeartMsg);
        }
        if(currentTime - beatHeartReceiveTime < HEART_BEAT_DEAD_TIME){

        }
    }

    /**
     * Builds a fresh formatter per call; returns an empty string if formatting fails.
     */
    private String changeTime() {
        Timestamp ts = new Timestamp(System.currentTimeMillis());
        String tsStr = "";
        DateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        try {
            tsStr = sdf.format(ts);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tsStr;
    }

    /**
     * Flushes after each write so frames leave the buffer at once; IOException propagates to run,
     * ending the session.
     */
    private void sendTCP(byte[] sendMsg) throws  IOException{
        os.write(sendMsg);
        os.flush();
    }

    /**
     * Input is closed before joining the reader so its blocked read ends; each field is nulled
     * even when closing throws, and the client is told of the disconnect.
     */
    private void closeSocket(){
        if (socket != null) {
            Logger.i("close socket target:"+ tcpSocketClient.targetIP+":"+ tcpSocketClient.targetPort);
            try {
                is.close();
                stopReceiveMsg();
            } catch (Exception e) {
            }finally{
                is = null;
            }
            try {
                os.close();
            } catch (Exception e) {
            }finally{
                os = null;
            }
            try {
                socket.close();
            } catch (Exception e) {
                Logger.e("TCP","closeSocket-->Exception-->"+e.toString());
            }finally{
                socket = null;
            }
            tcpSocketClient.onDisconnectted();
        }
    }

    /**
     * Resets the backoff to its start and interrupts the thread, cutting short whichever sleep it
     * is in; a live session keeps its socket.
     */
    public void reconnectImmediate(){
        reconnectTimes = 0;
        recreateSocketTime = 3000;
        interrupt();
    }
    
    /**
     * Standalone manual check, apart from the client: connects to a fixed host and port and
     * alternates two fixed 21-byte frames, ten writes two seconds apart.
     */
    public static void main(String[] args) throws IOException, InterruptedException {
		Socket socket=new Socket("192.168.0.101", 1998);
		//获取outputStream输出流,得到一个OutputStream
        boolean trunOnOrOff = false;
		OutputStream out = socket.getOutputStream();
        for(int i=0;i<10;i++){
            byte[] data ;
            // trunOnOrOff starts false, so the first write sends the second frame.
            if(trunOnOrOff){
                trunOnOrOff = false;
                data = new byte[]{(byte)0xAE,0x00,0x02,(byte)0x10,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,(byte)0xBC};
            }else{
                trunOnOrOff = true;
                data = new byte[]{(byte)0xAE,0x00,0x02,(byte)0x10,(byte)255,(byte)255,(byte)255,(byte)255,(byte)255,(byte)255,(byte)255,(byte)255,(byte)255,(byte)255,(byte)255,(byte)255,(byte)255,(byte)255,(byte)255,(byte)255,(byte)0xBC};
            }
            System.out.println("trunOnOrOff:"+trunOnOrOff);
            out.write(data);
            out.flush();
            Thread.sleep(2000);
        }
        out.close();
        socket.close();
	}
}
