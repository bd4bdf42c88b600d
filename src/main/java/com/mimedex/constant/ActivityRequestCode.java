/*
 * Integer request codes, one per screen that can return a result; the six values are distinct, so
 * a result handler can switch on them.
 */
package com.mimedex.constant;

public class ActivityRequestCode {
	public static final int SignIn_Code = 1;//登录界面
	public static final int Userinfo_Code = 2; //修改用户信息返回码-2 
	public static final int WifiConfig = 3; //设置配网
	public static final int DeviceChange = 4; //修改配网
	public static final int SocketControl = 5;//设置插座控制
	public static final int QRCodeScan = 6;//二维码扫描


}
