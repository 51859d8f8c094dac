/*
 * Adapts the shared MQTTClient singleton to the TransmitClientInf transport contract for one
 * device id. start connects to that device's target or reuses it, stop asks the worker to
 * unsubscribe it, and sendData queues a payload for it. Target events return through the private
 * listener and go to the TransmitClientCallback with this wrapper as the source.
 */
package com.obbetia.mqtt;

import android.content.Context;

import com.obbetia.transmit.TransmitClientCallback;
import com.obbetia.transmit.TransmitClientInf;
import com.obbetia.utils.Logger;

public class MQTTClientWrapper implements TransmitClientInf {

    private MQTTClient mqttClient;
    private String mUID;
    private MQTTTarget target;
    private TransmitClientCallback mTransmitClientCallback;

    public MQTTClientWrapper(Context context, String deviceUID, TransmitClientCallback mTransmitCb) {

        // getInstance ignores its arguments once the singleton exists, so only the first wrapper's
        // server listener, which just logs, is ever kept.
        mqttClient = MQTTClient.getInstance(context, new MQTTServerListener() {
            @Override
            public void onServerConnChange(boolean isConn) {
                Logger.i("onServerConnChange " + isConn);
            }
        });

        mUID = deviceUID;
        mTransmitClientCallback = mTransmitCb;
    }



    @Override
    public void start() {
        // If a live target for this id already exists, it is returned with its first listener, and
        // this wrapper's callbacks do not fire.
        target = mqttClient.connect(mUID, mqttListener);
    }

    @Override
    public void stop() {
        mqttClient.disconnect(target);
    }

    @Override
    public Boolean isConnected() {
        // A null target means start has not run. Otherwise the target's flag is returned, and it
        // is null until a status is known.
        return target == null ? Boolean.valueOf(false) : target.isOnline();
    }

    @Override
    public void sendData(Object data) {
        mqttClient.send(target, data);
    }

    @Override
    public String getBinderDeviceUID() {
        return mUID;
    }

    private MQTTListener mqttListener = new MQTTListener() {
        @Override
        public void onConnected(MQTTTarget mqttTarget) {
            mTransmitClientCallback.onConnectedSucessed(MQTTClientWrapper.this,true);
        }

        @Override
        public void onDisconnected(MQTTTarget mqttTarget, ErrorType errorType) {
            mTransmitClientCallback.onConnectedSucessed(MQTTClientWrapper.this,false);
        }

        @Override
        public void onTransitFail(MQTTTarget mqttTarget, Object data) {
            mTransmitClientCallback.onSendDataFailed();
        }

        @Override
        public void onReceive(MQTTTarget mqttTarget, byte[] load) {
            mTransmitClientCallback.onReceiveMsg(MQTTClientWrapper.this, load);
        }
    };

}
