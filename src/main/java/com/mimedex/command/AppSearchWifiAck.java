/*
 * Parses a search reply received over UDP and keeps the sender's IP from UDPData. After the
 * eight-byte header, fields follow in order as a two-byte big-endian length and then the field's
 * bytes: MAC, product key, DID and version. Each offset is built from the lengths already read.
 * readLength guards every read, so a short packet gives empty fields instead of reading past the
 * end. PassCode is never filled here.
 */
package com.mimedex.command;

import com.mimedex.updtcp.UDPData;

public class AppSearchWifiAck {
	//公共
	public int ProtocolVer;
    public int VarLen;
    public int Flag;
    public int Cmd;
    //设备
    public int MacAddLen;
    public byte[] MacAdd;
    
    public String IP;
    
    public int ProductKeyLen;
    public byte[] ProductKey;
    public int DIDLen;
    public String DID;
    public int VersionLength;//数量
    public String Version;
    public int PassCodeLen;
    public byte[] PassCode;
    public AppSearchWifiAck(UDPData udpData) {
		byte[] receiveData = udpData.data;
		IP = udpData.IP;
    	ProtocolVer = (receiveData[0] & 0xff) << 24 | (receiveData[1] & 0xff) << 16 |
    								(receiveData[2] & 0xff) << 8 | receiveData[3] & 0xff;
    	VarLen = receiveData[4] & 0x000000ff;
    	Flag = receiveData[5] & 0x000000ff;
    	Cmd = 0xff00 & (receiveData[6] << 8) | 0x00ff & receiveData[7];
    	
    	MacAddLen = readLength(receiveData, 8);
    	MacAdd = new byte[MacAddLen];
    	if (MacAddLen > 0) {
    		System.arraycopy(receiveData, 10, MacAdd, 0, MacAddLen);
    	}
    	
    	ProductKeyLen = readLength(receiveData, 10 + MacAddLen);
    	// A product key longer than 32 bytes is cut to 32.
    	ProductKeyLen = ProductKeyLen <= 32 ? ProductKeyLen : 32;
    	ProductKey = new byte[ProductKeyLen];
    	if (ProductKeyLen > 0) {
    		System.arraycopy(receiveData, 10 + MacAddLen + 2, ProductKey, 0, ProductKeyLen);
    	}
    	
    	DIDLen = readLength(receiveData, 10 + MacAddLen + 2 + ProductKeyLen);
    	byte[] bytesDID = new byte[DIDLen];
    	if (DIDLen > 0) {
    		System.arraycopy(receiveData, 10 + MacAddLen + 2 + ProductKeyLen + 2, bytesDID, 0, DIDLen);
    	}
    	DID = new String(bytesDID);
    	
    	VersionLength = readLength(receiveData, 10 + MacAddLen + 2 + ProductKeyLen + 2 + DIDLen);
		byte[] VersionValue = new byte[VersionLength];
		if (VersionLength > 0) {
			System.arraycopy(receiveData, 10 + MacAddLen + 2 + ProductKeyLen + 2 + DIDLen + 2, 
					VersionValue, 0, VersionLength);
		}
		// Each version byte becomes a two-digit decimal, joined by dots, so bytes 1, 2 and 10 give
		// 01.02.10.
		Version = "";
		for (int i = 0; i < VersionValue.length; i++) {
			if (i == 0) {
				Version += String.format("%02d",VersionValue[i]);
			} else {
				Version += String.format(".%02d",VersionValue[i]);
			}
		}
		
		PassCodeLen = 0;
		PassCode = null;
	}

	/**
	 * Returns 0 when fewer than two bytes remain at offset. Otherwise it returns the big-endian
	 * value, capped at the bytes left after the field: 20-byte data, offset 10 and a field of 50
	 * give min(50, 8) = 8.
	 */
	private static int readLength(byte[] data, int offset) {
		if (offset < 0 || offset + 2 > data.length) {
			return 0;
		}
		int len = 0xff00 & (data[offset] << 8) | 0x00ff & data[offset + 1];
		return Math.min(len, data.length - offset - 2);
	}
}
