/*
 * Holds every server address the app uses and hands out full endpoint addresses through static
 * getters. Each getter that uses TEST reads it at call time and returns either the test server's
 * address or the production server's address for one operation. The getters return complete
 * literal strings, so editing the host or path constants above does not change what any getter
 * returns; both must be edited together.
 */
package com.mimedex.params;

public class UrlParams {

	public static final String UPDATE_HOST = "http://update.appserver.example:9000/";
	/**
	 * The value ends with an empty query parameter, so callers append a package value directly to
	 * the string.
	 */
	public static final String UPDATE_JSONURL = "http://update.appserver.example:9000/update/getupdateinfo.aspx?package=";
	/**
	 * Declared as a Boolean object rather than a primitive, so each ternary in the getters unboxes
	 * it and would throw a NullPointerException if it were ever set to null.
	 */
	private static Boolean TEST = false;// true 表示用测试网的服务器地址，false表示用现网的服务器地址
	private static final String TESTHOST = "http://203.0.113.10:8080/";// 测试服务器
	// ************正式服务器***********
	private static final String HOST = "http://www.appserver.example:8080/";
	private static final String BASE_URL = "chinatimer/mobile/";
	private static final String LOGIN_URL = "galnetec_login"; // 登陆功能
	private static final String LOGINOUT_URL = "galnetec_logout";// 退出功能
	private static final String GETIDENTIFYCODE_URL = "galnetec_identifyUser";// 获取验证码功能
	private static final String REGISTER_URL = "galnetec_registe";// 注册功能
	private static final String BINDING_URL = "galnetec_BindingDevice";// 绑定设备功能
	private static final String DATAINFO_URL = "galnetec_dataInfo";// 详细信息功能
	private static final String INSERTORUPDATE_SCENE_URL = "galnetec_updateScene";// 新增或者修改情景信息
	private static final String UPDATE_DEVICE_URL = "galnetec_updateDevice";// 修改设备信息
	private static final String UPDATE_DEVICE_DATA_URL = "galnetec_updateDeviceData";// 修改设备数据
	private static final String DELETE_SCENE_URL = "galnetec_deleteScene";// 删除情景信息
	private static final String INSERT_DATA_URL = "galnetec_insertData";// 添加闹钟
	private static final String UPDATE_DATA_URL = "galnetec_updateData";// 修改闹钟
	private static final String DELETE_DATA_URL = "galnetec_deleteData";// 删除闹钟
	private static final String GESTURE_URL = "galnetec_GesturePassword";// 手势
	private static final String FORGET_VERIFICATION_URL = "galnetec_forgetPwdVerification";// 忘记密码
	private static final String FORGET_CHANGE_PASSWORD_URL = "galnetec_changePwd";// 忘记密码
	private static final String UPDATE_BASE_URL = "chinatimer"; // 固件url
	private static final String DEVICE_NEW_BIN = "galnetec_newbin";// 新固件
	private static final String FQA_URL = "chinatimer/fqa/index.html";

	/**
	 * Uses the tcp scheme for an MQTT broker, unlike the other constants, and does not depend on
	 * TEST.
	 */
	public static final String MqttHost = "tcp://mqtt.appserver.example:1883";
	/**
	 * Built from HOST at class initialisation, so it always points at the production host whatever
	 * TEST holds.
	 */
	public static final String UPLOAD_URL = HOST + "struts_test/Upload";

	/**
	 * Ends with a slash, so an endpoint name can be appended directly to the result.
	 */
	public static String getHostBaseUrl() {
		return TEST ? "http://203.0.113.10:8080/chinatimer/mobile/" : "http://www.appserver.example:8080/chinatimer/mobile/";
	}

	/**
	 * Unlike getHostBaseUrl, the result has no trailing slash, so a caller appending a path must
	 * supply the leading slash itself.
	 */
	public static String getHostFirmwareUpdateBaseUrl() {
		return TEST ? "http://203.0.113.10:8080/chinatimer" : "http://www.appserver.example:8080/chinatimer";
	}

	/**
	 * Ignores TEST and always returns the test server's firmware base address, which lets a caller
	 * reach it even when TEST selects production.
	 */
	public static String getTestHostFirmwareUpdateBaseUrl() {
		return "http://203.0.113.10:8080/chinatimer";
	}

	/**
	 * The endpoint getters below all follow this shape: the test or production host, then the
	 * mobile base path, then one operation name.
	 */
	public static String getLoginUrl() {
		return TEST ? "http://203.0.113.10:8080/chinatimer/mobile/galnetec_login"
				: "http://www.appserver.example:8080/chinatimer/mobile/galnetec_login";
	}

	public static String getLoginOutUrl() {
		return TEST ? "http://203.0.113.10:8080/chinatimer/mobile/galnetec_logout"
				: "http://www.appserver.example:8080/chinatimer/mobile/galnetec_logout";
	}

	public static String getIdentifyCodeUrl() {
		return TEST ? "http://203.0.113.10:8080/chinatimer/mobile/galnetec_identifyUser"
				: "http://www.appserver.example:8080/chinatimer/mobile/galnetec_identifyUser";
	}

	public static String getRegisterUrl() {
		return TEST ? "http://203.0.113.10:8080/chinatimer/mobile/galnetec_registe"
				: "http://www.appserver.example:8080/chinatimer/mobile/galnetec_registe";
	}

	public static String getBindingUrl() {
		return TEST ? "http://203.0.113.10:8080/chinatimer/mobile/galnetec_BindingDevice"
				: "http://www.appserver.example:8080/chinatimer/mobile/galnetec_BindingDevice";
	}

	public static String getDataInfoUrl() {
		return TEST ? "http://203.0.113.10:8080/chinatimer/mobile/galnetec_dataInfo"
				: "http://www.appserver.example:8080/chinatimer/mobile/galnetec_dataInfo";
	}

	public static String getInsertOrUpdateSceneUrl() {
		return TEST ? "http://203.0.113.10:8080/chinatimer/mobile/galnetec_updateScene"
				: "http://www.appserver.example:8080/chinatimer/mobile/galnetec_updateScene";
	}

	public static String getUpdateDeviceUrl() {
		return TEST ? "http://203.0.113.10:8080/chinatimer/mobile/galnetec_updateDevice"
				: "http://www.appserver.example:8080/chinatimer/mobile/galnetec_updateDevice";
	}

	public static String getUpdateDeviceDataUrl() {
		return TEST ? "http://203.0.113.10:8080/chinatimer/mobile/galnetec_updateDeviceData"
				: "http://www.appserver.example:8080/chinatimer/mobile/galnetec_updateDeviceData";
	}

	public static String getDeleteSceneUrl() {
		return TEST ? "http://203.0.113.10:8080/chinatimer/mobile/galnetec_deleteScene"
				: "http://www.appserver.example:8080/chinatimer/mobile/galnetec_deleteScene";
	}

	/**
	 * Returns the address for the operation that the field comments call adding an alarm, despite
	 * the shorter method name.
	 */
	public static String getInsertUrl() {
		return TEST ? "http://203.0.113.10:8080/chinatimer/mobile/galnetec_insertData"
				: "http://www.appserver.example:8080/chinatimer/mobile/galnetec_insertData";
	}

	public static String getUpdateDataUrl() {
		return TEST ? "http://203.0.113.10:8080/chinatimer/mobile/galnetec_updateData"
				: "http://www.appserver.example:8080/chinatimer/mobile/galnetec_updateData";
	}

	public static String getDeleteDataUrl() {
		return TEST ? "http://203.0.113.10:8080/chinatimer/mobile/galnetec_deleteData"
				: "http://www.appserver.example:8080/chinatimer/mobile/galnetec_deleteData";
	}

	public static String getGestureUrl() {
		return TEST ? "http://203.0.113.10:8080/chinatimer/mobile/galnetec_GesturePassword"
				: "http://www.appserver.example:8080/chinatimer/mobile/galnetec_GesturePassword";
	}

	public static String getForgetVerificationUrl() {
		return TEST ? "http://203.0.113.10:8080/chinatimer/mobile/galnetec_forgetPwdVerification"
				: "http://www.appserver.example:8080/chinatimer/mobile/galnetec_forgetPwdVerification";
	}

	/**
	 * Both this address and the verification address serve the forgot-password flow; the existing
	 * field comments label them the same way.
	 */
	public static String getForgetChangePasswordUrl() {
		return TEST ? "http://203.0.113.10:8080/chinatimer/mobile/galnetec_changePwd"
				: "http://www.appserver.example:8080/chinatimer/mobile/galnetec_changePwd";
	}

	/**
	 * Although it concerns firmware, this address sits under the mobile base path rather than the
	 * firmware base returned by getHostFirmwareUpdateBaseUrl.
	 */
	public static String getDeviceNewBin() {
		return TEST ? "http://203.0.113.10:8080/chinatimer/mobile/galnetec_newbin" :
				"http://www.appserver.example:8080/chinatimer/mobile/galnetec_newbin";
	}

	/**
	 * Like getTestHostFirmwareUpdateBaseUrl, this always returns the test server's address and
	 * never reads TEST.
	 */
	public static String getTestDeviceNewBin() {
		return "http://203.0.113.10:8080/chinatimer/mobile/galnetec_newbin";
	}

	/**
	 * This page sits beside the mobile path rather than under it, so it cannot be built by
	 * appending to getHostBaseUrl.
	 */
	public static String getFQAIndex() {
		return TEST ? "http://203.0.113.10:8080/chinatimer/fqa/index.html"
				: "http://www.appserver.example:8080/chinatimer/fqa/index.html";
	}
}
