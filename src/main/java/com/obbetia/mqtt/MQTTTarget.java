/*
 * Represents one remote device seen through the shared broker client. It derives its topics from
 * the id and keeps a RunningStatus that the client's worker advances through checkDeviceStatus. It
 * also keeps a three-state online flag: null for unknown, true or false. onConnected and
 * onDisconnected fire the listener only when that flag actually changes, whether the cause is a
 * broker event or a message handled in onMessageArrived.
 */
package com.obbetia.mqtt;

import com.obbetia.utils.HexByteConver;
import com.obbetia.utils.Logger;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MQTTTarget {


	private static int MAX_DEATH_TIME = 15 * 1000;

	private int qos = 2;
	private String sub_topic;
	private String pub_topic;
	private String id;
	private String subAliveTopic;

	private RunningStatus status;

	/**
	 * The null state is the only one in which checkDeviceStatus applies the never-online timeout.
	 */
	private transient Boolean  isOnline;
	private transient double deviceLastAliveTime = 0;
	private transient MQTTListener listener;

	private transient MqttClientGetter getter;

	MQTTTarget(MqttClientGetter getter, String id, MQTTListener listener) {
		this.listener = listener;
		this.id = id;
		this.pub_topic = "nodes/" + id + "/cmd";
		this.sub_topic = "nodes/" + id + "/status";
		this.subAliveTopic = "nodes/" + id + "/alive";
		this.getter = getter;
	}

	/**
	 * On a reconnect, a target not known to be online is queued to subscribe. On a loss with a
	 * known state, isOnline is reset to null, then onDisconnected sets it to false and replaces
	 * toSubscribe with disconnectted.
	 */
	void onServerConnectChange(boolean isConn) {
		if(isConn){
			if(isOnline == null || !isOnline){
				status = RunningStatus.toSubscribe;
			}
		}else{
			if(isOnline != null){
				this.isOnline = null;
				status = RunningStatus.toSubscribe;
				onDisconnected(ErrorType.ConnectToServerFail);
			}
		}

	}

	/**
	 * If connected, it unsubscribes both topics, reports ByUser and returns true; on an error it
	 * goes back to toUnsubscribe for a retry. If disconnected, it marks itself unsubscribed and
	 * returns false, so the worker removes it with no broker call.
	 */
	boolean unsubscribe(){
		boolean result = false;
		if (getter.getClient().isConnected()) {
			try {
				getter.getClient().unsubscribe(getSub_topic());
				getter.getClient().unsubscribe(getSubAliveTopic());
				onDisconnected(ErrorType.ByUser);
				result = true;
			} catch (MqttException e) {
				e.printStackTrace();
				status = RunningStatus.toUnsubscribe;
			}
		}else{
			status = RunningStatus.unsubscribed;
		}
		return result;
	}


	/**
	 * Subscribes the status and alive topics at this target's QoS. A disconnected client or an
	 * error reports ConnectToServerFail and returns false, and checkDeviceStatus then retries on
	 * the next pass.
	 */
	boolean subscribe(){
		boolean result = false;
		try {
			if (getter.getClient().isConnected()) {
				Logger.i("subscribe: " + getSub_topic());
				Logger.i("subscribe: " + getSubAliveTopic());
				getter.getClient().subscribe(getSub_topic(), qos);
				getter.getClient().subscribe(getSubAliveTopic(), qos);
				result = true;
			}else{
				onDisconnected(ErrorType.ConnectToServerFail);
			}
		} catch (MqttException e) {
			e.printStackTrace();
			onDisconnected(ErrorType.ConnectToServerFail);
		}
		return result;
	}

	/**
	 * Repeated offline events give one callback, because only a change from unknown or online
	 * notifies.
	 */
	private void onDisconnected(ErrorType type) {
		if(isOnline == null || isOnline) {
			isOnline = false;
			listener.onDisconnected(MQTTTarget.this, type);
			status = RunningStatus.disconnectted;
		}
	}

	private void onConnected() {
		if(isOnline == null || !isOnline) {
			isOnline = true;
			status = RunningStatus.connectted;
			listener.onConnected(MQTTTarget.this);
		}
	}

	public RunningStatus getStatus() {
		return status;
	}

	/**
	 * The alive topic carries the text on or off. A status message refreshes the alive time and
	 * marks the device online only if it is not retained, since a retained copy is the broker's
	 * stored last value. Every status payload still reaches the listener.
	 */
	void onMessageArrived(String topic,MqttMessage  message){
		if(subAliveTopic.equals(topic)){
			String status = new String(message.getPayload());
			Logger.i("online status: " + status);
			if("on".equals(status)){
				onConnected();
			}else if("off".equals(status)){
				onDisconnected(ErrorType.DeviceNeverOnline);
			}else{
				Logger.e("alive status can't be " + status);
			}
		}else if(getSub_topic().equals(topic)){
			Logger.i("retained: " + message.isRetained() + " duplicate: " + message.isDuplicate() + " qos:" + message.getQos());
			if(!message.isRetained()) {
				setDeviceLastAliveTime(System.currentTimeMillis());
				onConnected();
			}
			listener.onReceive(MQTTTarget.this, message.getPayload());
		}else{
			Logger.i("topic not match " + topic);
			Logger.i(HexByteConver.byte2HexStr(message.getPayload(), message.getPayload().length));
		}
	}

	public void setDeviceLastAliveTime(double deviceLastAliveTime) {
		this.deviceLastAliveTime = deviceLastAliveTime;
	}

	public void setStatus(RunningStatus status) {
		this.status = status;
	}

	public void setStatus(RunningStatus status,ErrorType type) {
		this.status = status;
		onDisconnected(type);
	}

	public Boolean isOnline() {
		return isOnline;
	}

	/**
	 * On each pass, each pending subscribe or unsubscribe is tried once. Example: a target is
	 * created at t=0 and receives nothing; on a pass at 15001 ms isOnline is still null and more
	 * than 15000 ms have passed, so DeviceNeverOnline is reported and the flag becomes false,
	 * which ends further checks.
	 */
	void checkDeviceStatus(double currentTime) {
		if(status == RunningStatus.toSubscribe) {
			status = RunningStatus.subscribing;
			if (subscribe()) {
				status = RunningStatus.subscribed;
			}else{
				status = RunningStatus.toSubscribe;
			}
		}

		if(status == RunningStatus.toUnsubscribe) {
			status = RunningStatus.unsubscribing;
			if (unsubscribe()) {
				status = RunningStatus.unsubscribed;
			}
		}

		if(isOnline == null && (currentTime - deviceLastAliveTime) > MAX_DEATH_TIME){
			onDisconnected(ErrorType.DeviceNeverOnline);
		}
	}

	boolean isMyTopic(String topic){
		return topic.contains("nodes/" + id + "/");
	}

	void setOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}

	String getSub_topic() {
		return sub_topic;
	}

	String getPub_topic() {
		return pub_topic;
	}

	String getSubAliveTopic() {
		return subAliveTopic;
	}

	public String getId() {
		return id;
	}

	/**
	 * Equal to another MQTTTarget, or to a String, with the same id.
	 */
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if(o != null){
			if(o.getClass().isAssignableFrom(MQTTTarget.class)){
				MQTTTarget other = (MQTTTarget)o;
				result = other.getId().equals(id);
			}else if(o.getClass().isAssignableFrom(String.class)){
				result = getId().equals(o);
			}
		}
		return result;
	}

	/**
	 * A failed publish is reported through onTransitFail with the MqttMessage, not with the
	 * original payload.
	 */
	void sendData(MqttMessage message) {
		try {
			getter.getClient().publish(getPub_topic(), message);
			Logger.i("Message published");
		} catch (MqttException e) {
			listener.onTransitFail(MQTTTarget.this, message);
			e.printStackTrace();
		}
	}

	public static void main(String[] args) {

	}

	@Override
	public String toString() {
		return "MQTTTarget{" +
				"qos=" + qos +
				", sub_topic='" + sub_topic + '\'' +
				", pub_topic='" + pub_topic + '\'' +
				", id='" + id + '\'' +
				", subAliveTopic='" + subAliveTopic + '\'' +
				", status=" + status +
				", isOnline=" + isOnline +
				", deviceLastAliveTime=" + deviceLastAliveTime +
				", listener=" + listener +
				'}';
	}
}
