/*
 * Runs portal sign-in work on worker threads and reports each outcome to the caller's Handler as a
 * Message whose what field is one of the constants declared here. Each public entry point stores
 * the context and handler in fields and then starts a thread. Password and code logins both go
 * through Authenticate. It gathers device strings via getPhoneInfo and the client address via
 * getClientIp, saves the server name to a file, calls GhcaJni and maps the integer result to a
 * message. The QR path obtains a code, then polls the server on one socket for up to 180 seconds.
 * It stops early once GhcaJni.state_qr moves past the thread's own generation time.
 */
package com.solnezo.MobelWlan;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * 登录控制类，登录认证等相关配置在这里完成
 * 
 * 手机相关信息使用API读取
 *
 */
public class Login {
	MyLog log = new MyLog(Login.class);
	/**
	 * Every entry point overwrites context and handler. Worker threads other than the QR thread,
	 * which keeps its own, read these fields only when they post, so a second call made before an
	 * earlier thread finishes sends that thread's messages to the new handler.
	 */
	private Handler handler;
	/**
	 * Authenticate writes the client address to this file only after a login result of 0; LoginOut
	 * writes an empty string to the same file name after a successful logout.
	 */
	final String LOG_FILE_IP = "ipinfo.ini";

	/**
	 * Fixed host passed to every GhcaJni call in this class and written to FILE_NAME_SERVER before
	 * each login, which is where LoginOut reads it back from.
	 */
	private static final String strServerIP = "auth.portal.example";
	/**
	 * getPhoneInfo rewrites these device strings at the start of each Authenticate, each with a
	 * label prefix such as "ver:" or "imei:". They are passed in this order to GhcaJni.login and
	 * codeLogin.
	 */
	private String strClientVersion = "";
	private String strOsVersion = "";
	private String phoneModel = "";
	private String phoneBaseband = "";
	private DisplayMetrics dm;
	private String phoneScreen = "";
	private String phoneIMEI = "";
	private String phoneNO = "";
	/**
	 * Holds the text from GhcaJni.getConErrorInfo after the last failure result; it is appended to
	 * the failure message obj.
	 */
	private String strConnErrorInfo = "";
	
	private Context context ;
	
	/**
	 * Package-visible so that LoginOut can read the server name that Authenticate saved; logout
	 * reports failure when that read gives null.
	 */
	static final String FILE_NAME_SERVER = "serverip.ini";
	
	/**
	 * LOGIN_SUC is sent when the login call returns 0, not 1. Most other codes here serve both as
	 * a login result and as the what value passed on, except LOGIN_QR_TIME_OUT, which is reported
	 * as LOGIN_FAIL with arg1 set to it.
	 */
	public static final int LOGIN_SUC = 1;
	public static final int LOGIN_FAIL = -1;
	public static final int LOGIN_FAIL_NET_ERROR = -2;

	public static final int LOGIN_FAIL_QR = -3;	
	public static final int LOGIN_SUC_QR  = 3;
	public static final int LOGIN_SUC_QR_LOGINOUT_ERROR = -4;
	public static final int LOGIN_CHECK_QR = 4;
	public static final int LOGIN_QR_TIME_OUT = -5;
	
	/**
	 * Selects which GhcaJni call Authenticate makes; any other value leaves res at LOGIN_FAIL.
	 */
	public static final int LOGIN_BY_CODE = 0;
	public static final int LOGIN_BY_INPUT = 1;
	
	/**
	 * what values sent by GetQrcodeThread. They share numbers with LOGIN_SUC and the CHECK_ codes,
	 * so a handler must tell replies apart by which request it started.
	 */
	public static final int LOGIN_RETURN_QRCODE = 0;

	public static final int LOGIN_RETURN_USERINFO = 1;
	public static final int LOGIN_RETURN_USERINFO_NODATA = 2;
	public static final int LOGIN_RETURN_USERINFO_TIMEOUT = 3;
	
	/**
	 * what values for the user-type and verification-code checks; CHECK_USER_REPLY is numerically
	 * equal to LOGIN_SUC and LOGIN_RETURN_USERINFO.
	 */
	public static final int CHECK_USER_REPLY = 1;
	public static final int CHECK_USER_REPLY_NO = 3;
	public static final int CHECK_VER_REPLY = 2;
	
	
	/**
	 * The result reaches handler from Authenticate, called with LOGIN_BY_INPUT and a null code.
	 */
	public void userlogin(String loginname, String pwd, Context context , Handler handler) {
		this.context = context;
		this.handler = handler;
		LoginThread lt = new LoginThread(loginname, pwd);
		lt.start();
	}

	private class LoginThread extends Thread {
		private String loginname;
		private String pwd;

		public LoginThread(String loginname, String pwd) {
			this.loginname = loginname;
			this.pwd = pwd;
		}

		@Override
		public void run() {
			Authenticate(loginname, pwd, LOGIN_BY_INPUT, null);
		}
	}
	public void userWaitUserInfologin(Context context , Handler handler) {
		this.context = context;
		this.handler = handler;
		WaitUserThread lt = new WaitUserThread();
		lt.start();
	}

	private class WaitUserThread extends Thread {
		private String loginname;
		private String pwd;
		private String code;

		public WaitUserThread() {
		}
		@Override
		public void run() {
		}
	}

	/**
	 * Asks the server about the user type for logname. It replies CHECK_USER_REPLY with the
	 * returned string, or CHECK_USER_REPLY_NO when nothing usable comes back.
	 */
	public void CheckUserlogin(Context context , Handler handler ,String logname) {
		this.context = context;
		this.handler = handler;
		CheckUserThread lt = new CheckUserThread(logname);
		lt.start();
	}

	private class CheckUserThread extends Thread {
		private String loginname;
		private String pwd;
		private String code;
		
		public CheckUserThread(String logname) {
			this.loginname = logname;
		}
		public void SetNeedInfo(String logname)
		{
			this.loginname = logname;
		}
		@Override
		public void run() {
			//判斷用戶信息
			String ret = GhcaJni.qryUserType(strServerIP, loginname);
			// Both null and "" count as no answer; in either branch the thread ends after sending
			// exactly one message.
			if (ret == null||ret.equals("")) {
	    		Message msg = new Message();
	    		msg.what = CHECK_USER_REPLY_NO;
	    		handler.sendMessage(msg);
				return ;
	    	}
    		Message msg = new Message();
    		msg.what = CHECK_USER_REPLY;
    		msg.obj = ret;
    		handler.sendMessage(msg);
			return ;
		}
	}

	/**
	 * The name and code are set through SetNeedInfo before start, so run already sees them. The
	 * reply is always CHECK_VER_REPLY, with obj holding whatever checkVercode returned and no
	 * check on its value.
	 */
	public void CheckVerlogin(Context context , Handler handler ,String logname,String codeinfo) {
		this.context = context;
		this.handler = handler;
		CheckVerThread lt = new CheckVerThread();
		lt.SetNeedInfo(logname,codeinfo);
		lt.start();
	}

	private class CheckVerThread extends Thread {
		private String loginname;
		private String pwd;
		private String code;
		
		public void SetNeedInfo(String logname,String codeinfo)
		{
			this.loginname = logname;
			this.code = codeinfo;
		}
		public CheckVerThread() {
			
		}
		@Override
		public void run() {
			//校验验证码
			String userinfo = GhcaJni.checkVercode(strServerIP, loginname, code);
			Message msg = new Message();
			msg.what = CHECK_VER_REPLY;
			msg.obj = userinfo;
			handler.sendMessage(msg);
			return ;
		}
	}

	/**
	 * Order matters here. state_qr is set to the current time and copied into gen_time before
	 * start, so the new thread begins as the newest generation. An older QR thread then finds its
	 * gen_time below state_qr on its next loop and closes its socket. For example, an old thread
	 * with gen 1000 exits after this call sets state_qr to 2000.
	 */
	public void GetQrcode(Context context , Handler handler) {
		this.context = context;
		this.handler = handler;
		GetQrcodeThread lt = new GetQrcodeThread(context,handler);
		GhcaJni.state_thread = lt;
		GhcaJni.state_qr = System.currentTimeMillis();
		lt.gen_time = GhcaJni.state_qr;
		lt.SetNeedInfo();
		lt.start();
	}

	/**
	 * Keeps its own context and handler copies, so later entry points that overwrite the outer
	 * fields do not redirect this thread's messages.
	 */
	private class GetQrcodeThread extends Thread {
		private String loginname;
		private String pwd;
		private String code;
		/**
		 * The state_qr value that was current when this thread was made; the poll loop compares it
		 * with GhcaJni.state_qr on each pass.
		 */
		public long gen_time =0; 
		private Handler handler;
		private Context context;
		public void SetNeedInfo()
		{
			
		}
		public GetQrcodeThread(Context context , Handler handler) {
			this.context = context;
			this.handler = handler ;
		}
		@Override
		public void run() {

			// This one socket serves the whole poll loop. closeQrSocket releases it when the
			// thread is replaced, times out or gets the user info.
			int Socketfd	= GhcaJni.newSocket();	//获取新的socket参数
			// The qrcodeInit result is forwarded as obj with no check, before any polling starts.
			String qrContent = GhcaJni.qrcodeInit(strServerIP,"testsystem",Socketfd);	//直接发送流程号，获取访问二维码等
			Message msg  = new Message();
			msg.what = LOGIN_RETURN_QRCODE;
			msg.obj = qrContent;
			handler.sendMessage(msg);		
			// Elapsed time is counted in whole seconds from here, so the 180-second budget starts
			// after the QR code message has been sent.
			long startTime = System.currentTimeMillis()/1000;  //获取系统当前时间,单位为秒
			long elapsed = 0;//计时Long长整形变量				
			String strQRReturn = null; 
			// Next elapsed second after which one poll carries flag 1.
			long stamp_ping = 25;
			int flag = 0;
			while(true){
				
				// The generation is checked first, so a superseded thread leaves without sending a
				// timeout message.
				if(gen_time <GhcaJni.state_qr ){//说明线程已经重新生成/服务器退出完成
					GhcaJni.closeQrSocket(Socketfd);
					break;
				}
				elapsed= System.currentTimeMillis()/1000-startTime; //获取时间差 
				// At elapsed 181 the budget is spent and the loop ends.
				if(elapsed > 180){
					// Rechecks the generation: a thread replaced after the check above breaks
					// without sending the timeout.
					if (gen_time >=GhcaJni.state_qr ){//线程未被重新生成

						Message msged = new Message();
						msged.what = LOGIN_RETURN_USERINFO_TIMEOUT;
						handler.sendMessage(msged);
						GhcaJni.closeQrSocket(Socketfd);
					}
					break;
				}
				flag = 0;
				// flag is 1 on a single poll per 25-second step. With elapsed at 26, flag becomes 1
				// and stamp_ping moves to 50, so the next flagged poll comes after 50 s.
				if(elapsed > stamp_ping){
					flag = 1;
					stamp_ping += 25;
				}
				
				
				
				//判断服务器是否已完成二维码操作
			    strQRReturn=GhcaJni.receiveData(strServerIP, flag, Socketfd);	//进入阻塞线程 开启服务器轮询状态等待二维码操作					
				// A null or empty reply means nothing has happened yet. The 200 ms sleep spaces out
				// the polls.
				if (strQRReturn == null ||strQRReturn.equals("")) {

					Message msged = new Message();
					msged.what = LOGIN_RETURN_USERINFO_NODATA;
					// String concatenation turns a null reply into the text "erweima  null".
					msged.obj = "erweima  "+strQRReturn;
					handler.sendMessage(msged);

			        try {
						// An interrupt is only printed; the loop carries on polling.
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				
				}else{
					//二维码扫描成功获取用户信息					
					Message msged = new Message();
					// obj carries the reply, and polling stops.
					msged.what = LOGIN_RETURN_USERINFO;
					msged.obj = strQRReturn;
					handler.sendMessage(msged);
					GhcaJni.closeQrSocket(Socketfd);
				    break;
				}			    
				
			}
		}
	     
	}
	
	
	/*
	 * 验证码登录，请求参数：验证码, 用户名, 密码
	 * */
	public void userCodelogin(String code,String loginname, String pwd, Context context , Handler handler ) {
		// Same as userlogin, except that Authenticate uses LOGIN_BY_CODE and passes the code
		// through.
		this.context = context;
		this.handler = handler;
		CodeLoginThread lt = new CodeLoginThread(code,loginname, pwd);
		lt.start();
	}

	private class CodeLoginThread extends Thread {
		private String loginname;
		private String pwd;
		private String code;
		public CodeLoginThread(String code,String loginname, String pwd) {
			this.loginname = loginname;
			this.pwd = pwd;
			this.code = code;
		}

		@Override
		public void run() {
			Authenticate(loginname, pwd, LOGIN_BY_CODE, code);
		}
	}

	
	
	/**
	 * Runs on a worker thread and sends at most one message; a result that matches no case sends
	 * none. It sets compile.islogin to 0 after a QR success, to 1 after a result of 0 and to -1
	 * after LOGIN_FAIL, and leaves it unchanged otherwise. codeLogin receives the value left by
	 * the previous call.
	 */
	private void Authenticate(String loginname, String pwd, int loginby, String code) {

		getPhoneInfo();

		
		// The same address is sent with the login and, on success, saved to LOG_FILE_IP.
		String strIP = getClientIp(context);
		log.e("--获取客户端ip----",strIP);

        log.i("\nstrOsVersion:%s",strOsVersion);
	
        
		if (strServerIP== null) {
			
			Message msg = new Message();
			msg.what = LOGIN_FAIL;
			msg.arg1 = LOGIN_FAIL_NET_ERROR;
			handler.sendMessage(msg);
			
			return;
		}
	
        log.i("=%s\r\n", strServerIP);
        
        
        int res = LOGIN_FAIL;
        if(strServerIP != null){
        	// Saved before the login call, whatever the call's outcome.
        	FileOption.WriteToFile(strServerIP, FILE_NAME_SERVER, context);
        }
        if(loginby == LOGIN_BY_INPUT){
        	 res = GhcaJni.login(loginname, pwd, strIP, strServerIP,
                     strClientVersion, strOsVersion, phoneModel, phoneBaseband,
                     phoneScreen, phoneIMEI, phoneNO ,context);
        }
        if(loginby == LOGIN_BY_CODE){
        	 res = GhcaJni.codeLogin(compile.islogin,code,loginname, pwd, strIP, strServerIP,
                     strClientVersion, strOsVersion, phoneModel, phoneBaseband,
                     phoneScreen, phoneIMEI, phoneNO ,context);
        }            
		switch (res) {
		case LOGIN_SUC_QR:
			log.e("--二维码验证成功----",strIP);
			handler.sendEmptyMessage(LOGIN_SUC_QR);
			compile.islogin = 0;//二维码登陆标志
			break;
			
		case LOGIN_SUC_QR_LOGINOUT_ERROR:
			
			log.e("-- 用户下线失败----",strIP);
			handler.sendEmptyMessage(LOGIN_SUC_QR_LOGINOUT_ERROR);
			break;
			
		case LOGIN_FAIL_QR:
			strConnErrorInfo = GhcaJni.getConErrorInfo();
			log.e("login fail", strConnErrorInfo);
			Message msg0 = new Message();
			msg0.what = LOGIN_FAIL_QR;
			msg0.arg1 = res;
			msg0.obj = "二维码验证失败 ";
			handler.sendMessage(msg0);
			break;
			
		case LOGIN_QR_TIME_OUT:
			Log.e("===========二维码扫描，登录超时失败==========",strIP);
			Message mmsg0 = new Message();
			mmsg0.what = LOGIN_FAIL;
			mmsg0.arg1 = res;
			mmsg0.obj = "二维码扫描，登录失败 ";
			handler.sendMessage(mmsg0);
			break;
			
		case LOGIN_CHECK_QR:
			
			log.e("-- 重新刷新二维码再扫描----",strIP);
			handler.sendEmptyMessage(LOGIN_CHECK_QR);
			break;
			
		case 0:
			compile.islogin =1;
			Log.e("===========islogin1============",String.valueOf(compile.islogin));
			// 登陆成功后写登陆ip到文件
			FileOption.WriteToFile( strIP, LOG_FILE_IP, context);
			log.e("--登录成功ip----",strIP);
			Message msginfo = new Message();
			msginfo.what = LOGIN_SUC;
			// obj joins name and password with the marker {{ghca_ghca}}, e.g.
			// "user1{{ghca_ghca}}pw", so the receiver has to split on that marker.
			msginfo.obj = loginname+"{{ghca_ghca}}"+pwd;
			handler.sendMessage(msginfo);
			break;

		case LOGIN_FAIL_NET_ERROR:
			strConnErrorInfo = GhcaJni.getConErrorInfo();
			log.e("login fail", strConnErrorInfo);
			Message msgnet = new Message();
			msgnet.what = LOGIN_FAIL_NET_ERROR;
			msgnet.arg1 = res;
			msgnet.obj = "登录超时 " + strConnErrorInfo;
			handler.sendMessage(msgnet);
			break;

		case LOGIN_FAIL:
			compile.islogin =-1;
			Log.e("===========islogin-1==登陆失败==========",String.valueOf(compile.islogin));
			strConnErrorInfo = GhcaJni.getConErrorInfo();
			log.e("login fail", strConnErrorInfo);
			Message msg = new Message();
			msg.what = LOGIN_FAIL;
			msg.arg1 = res;
			msg.obj = "登录失败 " + strConnErrorInfo;
			handler.sendMessage(msg);
			break;
		default:
			break;
		}
	}

	/**
	 * Rebuilds each device string and adds its label prefix. Screen size comes from the display
	 * metrics, and the IMEI and number come from TelephonyManager.
	 */
	private void getPhoneInfo() {
		String pkName = context.getPackageName();
	
		try {
			strClientVersion = context.getPackageManager().getPackageInfo(
					pkName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		strClientVersion = "ver:" + strClientVersion;

		strOsVersion  = "Android"+Build.VERSION.RELEASE;
		strOsVersion = "os:" + strOsVersion;

		phoneModel =  Build.MODEL;
		phoneModel =  "model:" + phoneModel;

		try {
			// SystemProperties is not public SDK API, so it is reached by reflection, with "no
			// message" as the default. Any exception leaves phoneBaseband as it was before being
			// prefixed.
			Class<?> cl = Class.forName("android.os.SystemProperties");
			Method m = cl.getMethod("get", String.class, String.class);
			phoneBaseband = (String) m.invoke(null, "gsm.version.baseband", "no message");
		} catch (Exception e) {
		}
		phoneBaseband = "baseband:" + phoneBaseband;

		dm = context.getResources().getDisplayMetrics();
		// A 1080 by 1920 display gives "screen:1080* 1920".
		phoneScreen = dm.widthPixels + "* " + dm.heightPixels;
		phoneScreen = "screen:" + phoneScreen;

		TelephonyManager phoneMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// A null result from either call becomes the text "imei:null" or "phone:null" through
		// concatenation.
		phoneIMEI = phoneMgr.getDeviceId();
		phoneIMEI = "imei:" + phoneIMEI;
		phoneNO = phoneMgr.getLine1Number();
		phoneNO = "phone:" + phoneNO;

	}
 /**
  * Looks only at an interface named wlan0, ignoring case. It returns the first address that is
  * neither loopback nor link-local, in the order getInetAddresses gives, which may be IPv6. It
  * returns null if no such address exists or a SocketException occurs.
  */
 public String  getLocalIpAddress() {
      try {
      Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
      while (en.hasMoreElements()) {
          NetworkInterface intf = en.nextElement();
          if(intf.getName().toLowerCase().equals("wlan0")){
        	  Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
	          while (enumIpAddr.hasMoreElements()) {
	              InetAddress inetAddress = enumIpAddr.nextElement();
	              
	              if (!inetAddress.isLoopbackAddress()&&!inetAddress.isLinkLocalAddress()) {
	                
	                  return inetAddress.getHostAddress();
	              }
	          }
          }
      }
      } catch (SocketException ex) {
          Log.e("WifiPreference IpAddress", ex.toString());
      }
      return null;
  }
	/**
	 * 获取客户端IP地址，Wi-Fi地址不可用时取wlan0网卡地址
	 *
	 */
	public String getClientIp(Context inContext) {

		WifiManager wifiMan = (WifiManager)inContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiMan.getConnectionInfo();
		int ipAddress = info.getIpAddress();
		String ipString = "";

		/*
		 * convert Integer ipAddress to string ipString
		 * */
		if (ipAddress != 0) {
		 	ipString = ((ipAddress       ) & 0xFF) + "." +
			       ((ipAddress >>>  8) & 0xFF) + "." +
			       ((ipAddress >>> 16) & 0xFF) + "." +
			       ((ipAddress >>> 24) & 0xFF);
		}
		// Falls back to wlan0 when the Wi-Fi value is empty or all ones; if the fallback gives
		// null, the earlier string is returned as it is.
		if(ipString == null || ipString.equals("") || ipString.equals("255.255.255.255")){
			String ip = getLocalIpAddress();
			if(ip != null){
				ipString = ip;
			}
		}
		return ipString;
	}
}
