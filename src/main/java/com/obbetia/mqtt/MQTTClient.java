/*
 * Holds one process-wide broker connection that per-device MQTTTarget objects share, and drives it
 * from a worker thread. connect registers a target and starts the worker. On each pass the worker
 * reconnects if needed, publishes at most one queued message, lets each target advance its
 * subscribe or unsubscribe state, and drops the finished ones. When the target set is empty the
 * worker stops itself and closes the broker client. The callback routes each incoming message to
 * the target whose topic prefix matches.
 */
package com.obbetia.mqtt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.obbetia.utils.Logger;
import com.obbetia.utils.UID;
import com.obbetia.utils.Utils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MQTTClient {

    /**
     * Pairs a queued payload with the target whose publish topic it goes to.
     */
    class TargetData {
        MQTTTarget target;
        Object data;

        public TargetData(MQTTTarget target, Object data) {
            this.target = target;
            this.data = data;
        }
    }

    /**
     * Pending publishes in FIFO order. send fills it from caller threads and process drains it on
     * the worker; both lock the list itself.
     */
    protected LinkedList<TargetData> toSendList = new LinkedList<>();
    private MQTTServerListener listener;
    private static String broker = "tcp://mqtt.example:12801";
    private static String clientId;

    private static MQTTClient mClient;

    private static int qos = 2;
    private static long lastSendTime = 0L;
    /**
     * Minimum gap between publishes. With the 50 ms loop sleep, a pass at about 50 ms is skipped
     * and the pass at about 100 ms sends, so a backlog drains at roughly ten messages a second.
     */
    private int sendPeriodMS = 60;
    /**
     * 启停控制
     */
    protected Thread thread;
    /**
     * 指明线程是否继续运行
     */
    protected volatile boolean isRunning = false;

    private MemoryPersistence persistence = new MemoryPersistence();
    private MqttConnectOptions connOpts;
    /**
     * Registered device targets in insertion order. Every access locks this set.
     */
    private LinkedHashSet<MQTTTarget> mqttTargets = new LinkedHashSet<MQTTTarget>();
    private volatile boolean isNetworkOK = false;
    private Boolean isRegistered = false;
    private ConnectionChangeReceiver myReceiver;
    private Context context;

    /**
     * MqttClient 延迟到首次使用时才创建
     */
    private boolean isInitialed = false;

    /**
     * Gives targets the broker client and builds it on first use. If building throws, the stack
     * trace is printed and the field's current value is returned.
     */
    private MqttClientGetter getter = new MqttClientGetter() {
        @Override
        public MqttClient getClient() {
            if (!isInitialed) {
                try {
                    init();
                } catch (MqttException e) {
                    e.printStackTrace();
                }
            }
            return mqttClient;
        }
    };
    /**
     * The worker body. It waits 100 ms, then repeats connect, publish, target upkeep and an
     * empty-set check about every 50 ms until stopSignal is set, and finally releases the broker
     * client.
     */
    private Runnable sendProccess = new Runnable() {
        @Override
        public void run() {
            Thread.currentThread().setPriority(Thread.NORM_PRIORITY);

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            while (!stopSignal) {
                if (connectToServer()) {
                    process();
                }
                // Runs even when the broker connection failed, so targets still see time-outs and
                // unsubscribe requests while offline.
                operateDevice();
                boolean isNeedtoStop = false;
                // Once every target has been removed the worker stops itself. stop sets stopSignal
                // and interrupts this thread, so the sleep below returns at once, the loop exits
                // and release runs.
                synchronized (mqttTargets) {
                    if (mqttTargets.size() == 0) {
                        isNeedtoStop = true;
                    }
                }
                if (isNeedtoStop) {
                    stop();
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            release();
        }
    };

    private void registerReceiver() {
        synchronized (this) {
            if (!isRegistered) {
                IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                myReceiver = new ConnectionChangeReceiver();
                context.registerReceiver(myReceiver, filter);
                isRegistered = true;
            }
        }
    }

    private void unregisterReceiver() {
        synchronized (this) {
            if (isRegistered) {
                context.unregisterReceiver(myReceiver);
                isRegistered = false;
            }
        }
    }


    /**
     * 操控设备上线或下线
     */
    private void operateDevice() {
        double time = System.currentTimeMillis();
        ArrayList<MQTTTarget> toRemoveList = new ArrayList<>();
        ArrayList<MQTTTarget> tmpList;
        synchronized (mqttTargets) {
            // Takes a snapshot under the lock, so checkDeviceStatus, which makes broker calls and
            // fires listeners, runs without holding the set's lock.
            tmpList = new ArrayList<>(mqttTargets);
        }
        for (MQTTTarget mqttTarget : tmpList) {
            mqttTarget.checkDeviceStatus(time);
            // A target ends in unsubscribed either after a successful unsubscribe or when asked to
            // unsubscribe while the broker is down. Either way it is removed below.
            if (mqttTarget.getStatus() == RunningStatus.unsubscribed) {
                toRemoveList.add(mqttTarget);
            }
        }
        synchronized (mqttTargets) {
            for (MQTTTarget mqttTarget : toRemoveList) {
                mqttTargets.remove(mqttTarget);
            }
        }
    }

    /**
     * Creates the singleton lazily. The context, listener and client id come from the first call
     * only; later calls get the same object whatever they pass.
     */
    public static MQTTClient getInstance(Context context, MQTTServerListener listener) {
        if (mClient == null) {
            clientId = UID.getUID(context);
            try {
                mClient = new MQTTClient();
                mClient.listener = listener;
                mClient.context = context;
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
        return mClient;
    }

    private MQTTClient() throws MqttException {
    }

    private MqttClient mqttClient;

    /**
     * Builds the broker client with in-memory persistence and a clean session. With a clean
     * session the broker keeps no subscriptions across connections, so after each connect, targets
     * that are not online are asked to subscribe again.
     */
    private void init() throws MqttException {
        mqttClient = new MqttClient(broker, clientId, persistence);
        connOpts = new MqttConnectOptions();
        connOpts.setCleanSession(true);
        mqttClient.setCallback(callback);
        isInitialed = true;
    }

    /**
     * 连接设备,如果设备已经连接,什么都不做.
     *
     * @param uid      设备UID
     * @param listener 设备事件监听器
     * @return 设备对象. 如果该设备已存在,返回已有的设备对象
     */
    public MQTTTarget connect(String uid, MQTTListener listener) {
        if (uid == null || uid.equals("") || listener == null) {
            throw new RuntimeException("error param");
        }

        MQTTTarget target = null;
        // Matches by id, passing over a target being unsubscribed: the worker removes that one,
        // so a new target takes its place. An existing target keeps its original listener, and
        // the one passed here is ignored.
        synchronized (mqttTargets) {
            for (MQTTTarget mqttTarget : mqttTargets) {
                RunningStatus status = mqttTarget.getStatus();
                if (mqttTarget.getId().equals(uid) && status != RunningStatus.toUnsubscribe
                        && status != RunningStatus.unsubscribing && status != RunningStatus.unsubscribed) {
                    target = mqttTarget;
                    break;
                }
            }
        }

        if (target != null) {
            return target;
        } else {
            // A new target starts in toSubscribe with its alive time set to now. The worker
            // subscribes it on its next pass, and reports it offline if nothing is heard within
            // MAX_DEATH_TIME.
            MQTTTarget newTarget = new MQTTTarget(getter, uid, listener);
            newTarget.setDeviceLastAliveTime(System.currentTimeMillis());
            newTarget.setStatus(RunningStatus.toSubscribe);
            synchronized (mqttTargets) {
                mqttTargets.add(newTarget);
            }
            start();
            return newTarget;
        }
    }

    /**
     * Only marks the target; the worker unsubscribes it on a later pass and then removes it. A
     * null or unknown target is ignored.
     */
    public void disconnect(MQTTTarget target) {
        boolean isContain = false;
        synchronized (mqttTargets) {
            isContain = mqttTargets.contains(target);
        }
        if (target != null && isContain) {
            target.setStatus(RunningStatus.toUnsubscribe);
        }
    }


    /**
     * 启动连接线程.如果已经启动,什么都不做.
     */
    private void start() {
        // stopSignal is cleared before the thread starts, so the new loop does not exit at once.
        // Network state is read here so the worker has a value before any broadcast arrives.
        if (!isRunning) {
            stopSignal = false;
            isRunning = true;
            thread = new Thread(sendProccess);
            thread.start();
            registerReceiver();
            isNetworkOK = Utils.checkNetwork(context);
        }
    }

    private volatile boolean stopSignal = true;

    /**
     * 停止连接线程.如果已经停止,什么都不做.
     */
    private void stop() {
        if (isRunning) {
            stopSignal = true;
            thread.interrupt();
            thread = null;
            isRunning = false;
            unregisterReceiver();
        }
    }

    /**
     * 发布一条待发送的消息
     */
    protected void operate(TargetData data) {
        Logger.i("Publishing message");
        // Only a byte[] is used as the payload; any other object is dropped.
        if (data.target != null && data.data instanceof byte[]) {
            byte[] bytes = (byte[]) data.data;
            // Each payload becomes one message with the shared QoS and is published on the
            // target's publish topic.
            MqttMessage message = new MqttMessage(bytes);
            message.setQos(qos);
            data.target.sendData(message);
        }
    }

    Boolean lastNetworkStatus = null;

    protected boolean connectToServer() {
        boolean result = true;
        try {
            // Acts only on the first pass or when the network flag has changed. On going offline
            // it waits 3 s, marks every target disconnected, notifies the server listener, drops
            // the socket and skips the pass. While the network stays down, later passes fall
            // through and try to connect.
            if (lastNetworkStatus == null || isNetworkOK != lastNetworkStatus) {
                lastNetworkStatus = isNetworkOK;
                if (!isNetworkOK) {
                    Thread.sleep(3000);
                    onDisconnected(ErrorType.NetworkError);
                    listener.onServerConnChange(false);
                    mqttClient.disconnectForcibly();
                    return false;
                }
            }

            if (!isInitialed) {
                init();
            }
            if (!mqttClient.isConnected()) {
                Logger.i("Connecting to broker: " + broker);
                mqttClient.connect(connOpts);
                // connect returns connected; a connection lost at once goes to the catch below, and
                // the next pass connects again.
                if (!mqttClient.isConnected()) {
                    throw new MqttException(MqttException.REASON_CODE_CONNECTION_LOST);
                }
                Thread.sleep(100);
                listener.onServerConnChange(true);
                // Runs only on the pass that actually connected, so each target can queue its
                // resubscription.
                synchronized (mqttTargets) {
                    for (MQTTTarget target : mqttTargets) {
                        target.onServerConnectChange(true);
                    }
                }
                Logger.i("broker Connected ");
            }
        } catch (Exception e) {
            e.printStackTrace();
            onDisconnected(ErrorType.ConnectToServerFail);
            listener.onServerConnChange(false);
            release();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            result = false;
        }

        return result;
    }

    /**
     * Does nothing unless a client was built. After a successful close isInitialed is false, so
     * the next use rebuilds the client. If disconnect throws, close is skipped and the flag stays
     * true.
     */
    protected void release() {
        if (isInitialed) {
            try {
                if (mqttClient.isConnected()) {
                    mqttClient.disconnect();
                }
                Logger.i("release broker Disconnected");
                listener.onServerConnChange(false);
                mqttClient.close();
                Logger.i("closed");
                isInitialed = false;
            } catch (MqttException me) {
                me.printStackTrace();
            }
        }
    }

    /**
     * Starts the worker if it is not running, but queues data only while the broker is connected.
     * Otherwise the data is dropped with no callback.
     */
    public void send(MQTTTarget target, Object data) {
        if (!isRunning) {
            start();
        }
        // the client is created on the worker thread and may not exist yet
        if (mqttClient != null && mqttClient.isConnected()) {
            synchronized (toSendList) {
                toSendList.add(new TargetData(target, data));
            }
        }
    }

    protected void process() {
        long currentTime = System.currentTimeMillis();
        // Publishes at most one message per call, and only when more than sendPeriodMS has passed
        // since the last publish. lastSendTime is stamped after publishing, so the publish time
        // counts toward the gap.
        if (currentTime - lastSendTime > sendPeriodMS) {
            TargetData temp;
            synchronized (toSendList) {
                temp = toSendList.poll();
            }
            if (temp != null) {
                operate(temp);
                lastSendTime = System.currentTimeMillis();
            } else {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {

                }
            }
        }
    }

    public static void main(String[] args) {
    }

    /**
     * Marks every target disconnected with the given cause. Each target notifies its listener only
     * if it was not already known to be offline.
     */
    private void onDisconnected(ErrorType errorType) {
        synchronized (mqttTargets) {
            for (MQTTTarget mqttTarget : mqttTargets) {
                mqttTarget.setStatus(RunningStatus.disconnectted, errorType);
            }
        }
    }


    MqttCallback callback = new MqttCallback() {
        @Override
        public void connectionLost(Throwable throwable) {
            // Only marks the targets. On its next pass, connectToServer sees isConnected is false
            // and reconnects.
            onDisconnected(ErrorType.ConnectToServerFail);
        }

        @Override
        public void messageArrived(String topic, MqttMessage mqttMessage) throws Exception {
            Logger.i("messageArrived: " + topic);
            MQTTTarget target = null;
            synchronized (mqttTargets) {
                // An unsubscribed target still in the set leaves its topics to its successor.
                for (MQTTTarget mqttTarget : mqttTargets) {
                    if (mqttTarget.isMyTopic(topic) && mqttTarget.getStatus() != RunningStatus.unsubscribed) {
                        target = mqttTarget;
                        break;
                    }
                }
            }
            if (target == null) {
                Logger.e("topic error can't find target");
            } else {
                target.onMessageArrived(topic, mqttMessage);
            }
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {

        }
    };

    private class ConnectionChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            isNetworkOK = Utils.checkNetwork(context);
            Logger.i("isNetworkOK: " + isNetworkOK);
        }
    }
}
