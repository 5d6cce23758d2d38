/*
 * Static entry points into the native ghca-jni library: login, logout, AES encoding and decoding,
 * version and error queries, and QR-code sessions over socket descriptors. Every call goes to
 * native code, and two public static fields hold state shared by all callers.
 */
package com.solnezo.MobelWlan;

public class GhcaJni {
	static {
		// Runs when the class is first initialized, so every native method depends on the library
		// loading. A failed load surfaces as an error on first use.
		System.loadLibrary("ghca-jni");
	}

	public native static int login(String UserId, String Passwd,
			String ClientIp, String ServerAddr, String ClientVer,
			String SysVer, String Model, String Baseband, String Screen,
			String Imei, String PhoneNo, Object obj);

	public native static int logout(String ServerAddr, Object obj);

	public native static int aesEncode(String key, String iv, String srcData,
			int keyLength);
	
	public native static int aesDecode(String key, String iv, String encData,
			int keyLength);
	
	public native static int getVersion();
	
	public native static String getConErrorInfo();

	public native static String qryUserType(String ServerAddr, String UserId);

	public native static String checkVercode(String ServerAddr, String UserId, String Vercode);
	
	public native static String qrcodeInit(String ServerAddr, String data, int socketfd);
	
	public native static String qrcodeLoginRequest(String url, String session, String sign);
	
	public native static String receiveData(String ServerAddr, int ping, int socketfd);
	
	public native static String closeQrSocket(int socketfd);

	public native static int newSocket();
	
	public native static int codeLogin(int islogin, String Vercode, String UserId,
			String Passwd, String ClientIp, String ServerAddr, String ClientVer,
			String SysVer, String Model, String Baseband, String Screen,
			String Imei, String PhoneNo, Object obj);

	/**
	 * Public and static, so one value is seen by every caller.
	 */
	public static long state_qr = 0;

	public static Thread state_thread = null;

}
