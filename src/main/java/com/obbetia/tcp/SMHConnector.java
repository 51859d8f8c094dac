/*
 * Defines an abstract connector: subclasses connect, send and size buffers, and report data, byes,
 * connects and disconnects to the single listener kept by setListener, each event carrying a
 * ConnTarget.
 */
package com.obbetia.tcp;

public abstract class SMHConnector {
	public class ConnTarget{
		public String deviceUID;
		public String ipAddr;
		public int iPort;
		/**
		 * Package-private, so only this package creates targets, and each needs an enclosing
		 * connector instance.
		 */
		ConnTarget(String deviceUID,String ipAddr,int iPort)
		{
			this.deviceUID = deviceUID;
			this.ipAddr = ipAddr;
			this.iPort = iPort;
		}
	}
	public interface SMHConnectorListener{

		public void onReceiveData(ConnTarget cinnTarget,byte[] byBuf,int iLen);
		public void onReceiveBye(ConnTarget cinnTarget);
		public void onConnect(ConnTarget cinnTarget);
		public void onDisconnect(ConnTarget cinnTarget);
    }
	protected SMHConnectorListener connListener;
	public void setListener(SMHConnectorListener lister)
	{
		connListener=lister;
	}
	public abstract  void setBufferSize(int bufSize);
	public abstract  void connect(String deviceUID,String address,int port);
	public abstract  void disconnect();
	public abstract  boolean isConnected();
	public abstract void send(byte[] data,int start,int length);
	public abstract void send(String deviceUID,byte[] data,int start,int length);
	
}
