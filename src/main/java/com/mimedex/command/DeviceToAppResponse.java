/*
 * Holds reply status and type codes. Some values repeat, such as 0x01 for both BindingSuccess and
 * SearchDeviceState, so a value on its own does not tell which is meant.
 */
package com.mimedex.command;

public class DeviceToAppResponse {
	//搜索结果
	//绑定
	public static final int BindingSuccess  = 0x01;
	public static final int BindingFail  = 0x00;
	//登录
	public static final int LoginSuccess  = 0x11;
	public static final int LoginFail  = 0x10;
	//查询
	public static final int SearchDeviceState  = 0x01;
	public static final int SearchDeviceTimeSetting  = 0x03;
	
	//设备关闭TCP
	public static final int DeviceTcpShutDown = 0xff;
}
