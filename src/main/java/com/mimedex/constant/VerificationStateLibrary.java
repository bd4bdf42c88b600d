/*
 * Integer status codes grouped by operation: gesture, login, binding, registration, identify code
 * and password change. Each group starts at 0 for success, and values repeat across groups, so a
 * code has meaning only together with the operation that produced it.
 */
package com.mimedex.constant;

public class VerificationStateLibrary {

	public static final int  GESTURE_NORMAL = 0;
	public static final int  GESTURE_ERROR = 1;
	
	public static final int  LOGIN_NOMAL = 0;
	public static final int  LOGIN_ERROR = 1;
	
	public static final int  BINDING_SUCCESS = 0;
	/**
	 * Binding skips 1: success is 0, and the other outcomes are 2 and 3.
	 */
	public static final int  BINDING_NODEVICE = 2;
	public static final int BINDING_ALREADY = 3;
	
	
	public static final int  REGISTER_NOMAL = 0;
	public static final int  REGISTER_ERROR = 1;
	public static final int  REGISTER_SERVER_ERROR = 2;
	public static final int  REGISTER_IDENTIFYCODE_ERROR = 3;
	
	public static final int  IDENTIFYCODE_SUCCESS = 0;
	public static final int  IDENTIFYCODE_USER_EXIST = 1;
	/**
	 * It shares 1 with USER_EXIST, and TIMEOUT shares 2 with SEND_EMAIL_ERROR, so a caller cannot
	 * tell these pairs apart by value alone.
	 */
	public static final int  IDENTIFYCODE_USER_NOT_EXIST = 1;
	public static final int  IDENTIFYCODE_TIMEOUT = 2;
	public static final int  IDENTIFYCODE_SEND_EMAIL_ERROR = 2;
	public static final int  IDENTIFYCODE_PHONE_NUMBER_ERROR = 3;
	public static final int  IDENTIFYCODE_SEND_SMS_ERROR = 4;
	public static final int  IDENTIFYCODE_SEND_SMS_TIME_LIMIT_ERROR = 5;
	public static final int  IDENTIFYCODE_ERROR = 6;

	
	
	public static final int  FORGETCHANGEPASSWORD_SUCCESS = 0;
	public static final int  FORGETCHANGEPASSWORD_ERROR = 1;
}
