/*
 * Keeps a TCP link to one target alive while the device has network. start registers a
 * connectivity receiver and launches a TCPThread if the network is up, later broadcasts start or
 * stop that thread, and stop undoes both. The thread reads the target fields, drains queueMsg and
 * reports state back through onConnectted and onDisconnectted, which forward changes to the
 * callback.
 */
package com.obbetia.tcp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.obbetia.transmit.TransmitClientCallback;
import com.obbetia.transmit.TransmitClientInf;
import com.obbetia.utils.Logger;
import com.obbetia.utils.Utils;

import java.util.LinkedList;
import java.util.Queue;

public class TCPSocketClient implements TransmitClientInf {
	private Context context;
	TransmitClientCallback callback;
	private String deviceUID;
	String targetIP;
	int targetPort;
	
	private boolean isNetworkOK = false;
	private Boolean isRegistered = false;
	boolean isNeedHeartbeat = false;
	private TCPThread tcpThread;
	/**
	 * Null until the first report, so whichever of onConnectted or onDisconnectted runs first
	 * always reaches the callback; later calls fire only on a real change.
	 */
	private Boolean isConnected = null;
	/**
	 * Shared with TCPThread, which polls one frame per pass; both sides lock the queue itself.
	 */
	Queue<byte[]> queueMsg = new LinkedList<byte[]>();
	boolean isRunning;
	private ConnectionChangeReceiver myReceiver;
	public String getDeviceUID(){return deviceUID;}
	public TCPSocketClient(Context context,String deviceUID,String targetIP,int targetPort,boolean isNeedHeartbeat,TransmitClientCallback callback){
		this.context = context;
		this.callback = callback;
		this.deviceUID = deviceUID;
		this.targetIP = targetIP;
		this.targetPort = targetPort;
		this.isNeedHeartbeat = isNeedHeartbeat;
	}
	
	void onConnectted() {
		if(isConnected == null || !isConnected){
			isConnected = true;
			callback.onConnectedSucessed(this,true);
		}
	}

	void onDisconnectted() {
		if(isConnected == null || isConnected){
			isConnected = false;
			callback.onConnectedSucessed(this,false);
		}
	}

	/**
	 * The new address is used at the next socket creation; reconnectImmediate resets the backoff
	 * and cuts the thread's current sleep short.
	 */
	public void updateIP(String ip)
	{
		targetIP = ip;
		if(tcpThread != null){
			tcpThread.reconnectImmediate();
		}
	}

	private class ConnectionChangeReceiver extends BroadcastReceiver 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			isNetworkOK = Utils.checkNetwork(context);
			if(isNetworkOK){
				startThread();
			}else{
				stopThread();
			}
		}
	}
	private void registerReceiver(){
		synchronized (isRegistered) {
			if(!isRegistered){
				IntentFilter mFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
				myReceiver = new ConnectionChangeReceiver();
				context.registerReceiver(myReceiver, mFilter);
				isRegistered = true;
			}
		} 
	}
	private void unregisterReceiver(){
        synchronized (isRegistered) {
            if(isRegistered){
				context.unregisterReceiver(myReceiver);
				isRegistered = false;
			}
        }
	}
	
	private synchronized void startThread()
	{
		if(tcpThread != null){
			Logger.i("TCP-->start-->tcpThread != null");
		}else{
			Logger.i("TCP-->start-->tcpThread == null-->创建TCPSocket");
			tcpThread = new TCPThread(this);
			tcpThread.start();
		}
	}
	
	private synchronized void stopThread()
	{
		if(tcpThread != null){
			tcpThread.stopSocket();
			tcpThread=null;
		}
	}
	
	@Override
	public void start() {
		// isRunning turns repeated start or stop calls into no-ops.
		if(!isRunning){
			isRunning = true;
			registerReceiver();
			isNetworkOK = Utils.checkNetwork(context);
			if(isNetworkOK){
				startThread();
			}
		}
	}
	
	@Override
	public void stop() {
		if(isRunning){
			isRunning = false;
			unregisterReceiver();
			stopThread();
		}
	}

	@Override
	public Boolean isConnected(){
		// False with no thread; with a thread it can still be null before the first report.
		return (tcpThread!=null)?isConnected:Boolean.valueOf(false);
	}
	@Override
	public void sendData(Object obj) {
		// Frames sent while not connected are logged and dropped, not queued; obj must be a byte
		// array or the cast throws.
		if(isConnected()==null || isConnected()==false){
			Logger.e("sendData-->TCP未连接");
		}else{
			synchronized (queueMsg) {
				queueMsg.offer((byte[]) obj);
			}
		}
	}

	@Override
	public String getBinderDeviceUID() {
		return getDeviceUID();
	}

}
