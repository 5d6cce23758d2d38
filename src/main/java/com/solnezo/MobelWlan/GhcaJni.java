package com.solnezo.MobelWlan;

public class GhcaJni {
	static {
		System.loadLibrary("ghca-jni");
	}

	public native static int login(String UserId, String Passwd,
			String VlanName, String ServerAddr, String ClientMac,
			String ClientIp, String SysVer, String Desc, String DevSpec,
			String DevCode, String SDeviceNum, Object obj);

	public native static int logout(String SSID, Object obj);

	public native static int aesEncode(String key, String iv, String srcData,
			int keyLength);
	
	public native static int aesDecode(String key, String iv, String encData,
			int keyLength);
	
	public native static int getVersion();
	
	public native static String getConErrorInfo();

	public native static String qryUserType(String CMD, String Param);

	public native static String checkVercode(String CMD, String Param, String JParam);
	
	public native static String qrcodeInit(String url, String data, int type);
	
	public native static String qrcodeLoginRequest(String url, String session, String sign);
	
	public native static String receiveData(String IP, int port, int socketfd);
	
	public native static String closeQrSocket(int socketfd);

	public native static int newSocket();
	
	public native static int codeLogin(int socketfd, String UserId, String Passwd,
			String VlanName, String ServerAddr, String ClientMac,
			String ClientIp, String SysVer, String Desc, String DevSpec,
			String DevCode, String SDeviceNum, String ParentGroupID,
			Object obj);

	public static long state_qr = 0;

	public static Thread state_thread = null;

}
