/*
 * Describes one discovered device: its identity (DID, MAC, product key), address, pass code, name,
 * owner and connection state. Byte-array fields are exposed as strings through the getters. The
 * product key's last byte also serves as the device type that AllDeviceList and SocketDeviceInfo
 * branch on. Connection status only moves forward, from not connected to a connection, or from
 * Internet to local.
 */
package com.mimedex.device;

import com.mimedex.command.AppSearchWifiAck;
import com.mimedex.updtcp.Hex;

public class DeviceInfo {
	
	public static final int NotConneted     = 0x0;
	public static final int LocalConnected  = 0x1;
	public static final int IntetnetConnected = 0x2;

	
	protected String DeviceIP;
	protected byte[] DID;
	protected byte[] PassCode = null;
	protected byte[] MacAddress;
	protected byte[] ProduceKey;
	protected int PassCodeLen;
	protected int dvcType = 0;
	protected String DeviceName;
	protected String DeviceGroup;
	protected String UserID;
	protected int ConnectStatus;
	protected int MqttEnabled;
	protected boolean HasBinded;
	protected byte RssiValue;
	protected String Version;
	
	protected Boolean isShared;
	
	public DeviceInfo() {	
		this.setMqttEnabled((byte) 0);
	}



	/**
	 * Copies the search acknowledgement's fields; isShared starts false here but is null after the
	 * no-argument constructor.
	 */
	public DeviceInfo(AppSearchWifiAck appSearchWifiAck) {
		this.setDID(appSearchWifiAck.DID);
		this.setDeviceIP(appSearchWifiAck.IP);
		this.setMacAddress(appSearchWifiAck.MacAdd);
		this.setProduceKey(appSearchWifiAck.ProductKey);
		this.setPassCodeLen(appSearchWifiAck.PassCodeLen);
		this.setPassCode(appSearchWifiAck.PassCode);
		this.setVersion(appSearchWifiAck.Version);
		this.setIsShared(false);
	}

	public String getDeviceIP() {
		return DeviceIP;
	}

	public void setDeviceIP(String deviceIP) {
		DeviceIP = deviceIP;
	}

	/**
	 * A missing pass code reads as an empty string, not null.
	 */
	public String getPassCode() {
		return PassCode == null ? "" : new String(PassCode);
	}

	public void setPassCode(String passCode) {
		PassCode = passCode.getBytes();
	}

	public String getDID() {
		// null while no DID has been set.
		return DID == null ? null : new String(DID);
	}

	public void setDID(String dID) {
		DID = dID.getBytes();
	}
	
	public String getMacAddress() {
		return MacAddress != null ? Hex.encodeHexStr(MacAddress) : "";
	}
	
	/**
	 * Parses a hex string, and if the parse throws, stores six zero bytes instead.
	 */
	public void setMacAddress(String macAddress) {
		try {
			MacAddress = Hex.decodeHex(macAddress);
		} catch (RuntimeException e) {
			MacAddress = new byte[6];
		}
		
		
	}

	public void setMacAddress(byte[] macAddress) {

		MacAddress = macAddress;
	}
	
	public String getProduceKey() {
		return new String(ProduceKey);
	}
	
	/**
	 * E.g. a key ending in the character '1' (0x31) yields DeviceType.SmartSocket, and one ending
	 * in '2' yields SmartDualSocket.
	 */
	public void setProduceKey(String produceKey) {
		
		ProduceKey = produceKey.getBytes();
		// the last byte of the product key gives the device type
		dvcType = ProduceKey[ProduceKey.length-1];
	}


	public int getDeviceType(){
		return dvcType;
	}
	
	public int getPassCodeLen() {
		return PassCodeLen;
	}

	public void setPassCodeLen(int passCodeLen) {
		PassCodeLen = passCodeLen;
	}

	public void setDeviceName(String name){
		if(name == null)
			DeviceName = null;
		else
			DeviceName = name.trim();
	}

	/**
	 * A null or empty name reads as "Smart Plug"; because setDeviceName trims, a blank name falls
	 * back too.
	 */
	public String getDeviceName(){
		return DeviceName == null || DeviceName.length() == 0 ? "Smart Plug" : DeviceName;
	}
	
	public int getConnectStatus() {
		return ConnectStatus;
	}
	
	/**
	 * Only two changes take effect: from NotConneted to any value, and from IntetnetConnected to
	 * LocalConnected. E.g. Local followed by Internet stays Local, so resetting to NotConneted
	 * needs a direct field write.
	 */
	public void setConnectStatus(int connectStatus) {


		if (ConnectStatus == DeviceInfo.NotConneted) {
			ConnectStatus = connectStatus;	
		}else
		if(ConnectStatus ==DeviceInfo.IntetnetConnected && connectStatus ==DeviceInfo.LocalConnected){
			ConnectStatus = connectStatus;
		}
		
	}

	public String getUserID() {
		return UserID;
	}

	public void setUserID(String userID) {
		UserID = userID;
	}

	public void setPassCode(byte[] PassCode) {
		this.PassCode = PassCode;
	}

	public void setDID(byte[] did) {
		this.DID = did;
	}
	
	public void setProduceKey(byte[] ProduceKey) {
		this.ProduceKey = ProduceKey;
		this.dvcType = ProduceKey[ProduceKey.length-1];
	}

	public String getDeviceGroup() {
		return DeviceGroup;
	}

	public void setDeviceGroup(String deviceGroup) {
		DeviceGroup = deviceGroup;
	}

	public int getMqttEnabled() {
		return MqttEnabled;
	}

	public void setMqttEnabled(byte MqttOnline) {
		MqttEnabled = MqttOnline;
	}

	public String getVersion() {
		return Version;
	}

	public void setVersion(String Version) {
		this.Version = Version;
	}

	public boolean getHasBinded() {
		return HasBinded;
	}

	public void setHasBinded(boolean hasBinded) {
		this.HasBinded = hasBinded;
	}

    public byte getRssiValue() {
        return RssiValue;
    }

    public void setRssiValue(byte rssiValue) {
        RssiValue = rssiValue;
    }

	public Boolean getIsShared() {
		return isShared;
	}

	public void setIsShared(Boolean isShared) {
		this.isShared = isShared;
	}
}
