/*
 * Signs the user out on a worker thread and reports to the caller's Handler. UserLoginOut stores
 * context and handler; the thread's out() calls Logout, which reads the server name that Login
 * saved and passes it to GhcaJni.logout. out maps the state to LOGOUT_SUC, LOGOUT_FAIL or
 * LOGOUT_FAIL_TIMEOUT, clearing the saved client-address file on success. Any exception becomes
 * LOGOUT_FAIL with arg1 LOGOUT_FAIL_UNKOWN.
 */
package com.solnezo.MobelWlan;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

/**
 * 退出登录控制类，退出登录在这里完成
 * 
 */
public class LoginOut {
	MyLog log = new MyLog(LoginOut.class);
	private Handler handler;
	private Context context ;
	public static final int LOGOUT_SUC = 11;
	
	public static final int LOGOUT_FAIL = -1;		/*退出登录失败*/
	public static final int LOGOUT_FAIL_TIMEOUT = -2; /*退出登录超时*/
	public static final int LOGOUT_FAIL_UNKOWN = 999999;	/*退出登录异常*/
	final String LOG_FILE_IP = "ipinfo.ini";
	
	public void UserLoginOut(Context context,Handler handler) {
		this.handler = handler;
		this.context = context;
		logoutThread lt = new logoutThread();
		lt.start();
	}

	private class logoutThread extends Thread {
		
		@Override
		public void run() {
			out();
		}
	}
	
	/*out:退出登录*/	

	private void out() {
		
		try {				
			Logoutclass lc = Logout();

			// A state not listed here, such as 5, sends no message at all.
			switch(lc.logoutstate){
				case 0:				//退出登录成功
					//	清空登录ip信息
					FileOption.WriteToFile("", LOG_FILE_IP, context);
					handler.sendEmptyMessage(LOGOUT_SUC);
					break;
				case LOGOUT_FAIL:			//退出登录失败
					
					Message msg = new Message();
					msg.what = LOGOUT_FAIL;
					msg.arg1 = lc.logoutstate;
					msg.obj = "下线失败 " + lc.errMsg;
					
					handler.sendMessage(msg);
					break;
				case LOGOUT_FAIL_TIMEOUT:
					
					Message msg_timeout = new Message();
					msg_timeout.what = LOGOUT_FAIL_TIMEOUT;
					msg_timeout.arg1 = lc.logoutstate;
					msg_timeout.obj = "下线超时 " + lc.errMsg;
					handler.sendMessage(msg_timeout);
					break;
											
			}		
		}catch (Exception e) {
			log.e("---eee---", e.getMessage());
			Message msg = new Message();
			msg.what = LOGOUT_FAIL;
			msg.arg1 = LOGOUT_FAIL_UNKOWN;
			msg.obj = "退出登录接口异常";
			handler.sendMessage(msg);				
		}			
	}
		
	private Logoutclass Logout(){		
		Logoutclass lc= new Logoutclass();		
	
		// A null read means no server name was saved, so GhcaJni.logout is not called.
		String strServerIp = FileOption.ReadFromFile( Login.FILE_NAME_SERVER, context );
		if (strServerIp == null){
			lc.logoutstate= LOGOUT_FAIL;
			lc.errMsg= "无法获取服务器IP,下线失败!";
			return lc ;
		}
		log.e("logout server :" + strServerIp);
		lc.logoutstate = GhcaJni.logout(strServerIp , context);	
		// Error text is fetched only on a nonzero state, so errMsg stays null on success.
		if (lc.logoutstate!=0){
			lc.errMsg = GhcaJni.getConErrorInfo();			
		}	
		return lc ;
	}
	
	private class Logoutclass{
		
		/**
		 * 0 on success, LOGOUT_FAIL when no server name is stored, and otherwise whatever
		 * GhcaJni.logout returned.
		 */
		int logoutstate;
		String errMsg;
		
			
	}

}
