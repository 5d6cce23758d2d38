/*
 * Probes whether the network is reachable and reports one outcome code to a Handler. The
 * two-argument constructor starts a thread that checks Wi-Fi. If Wi-Fi is connected or connecting,
 * it starts four probe threads: one for the ghca host and three for outside sites. Each probe runs
 * a shell ping and falls back to HTTP, then records its outcome through the synchronized
 * changestate. Once all four have settled, changestate turns the pattern into a code, stores it in
 * NetState and sends it to the handler.
 */
package com.solnezo.MobelWlan;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class CheckNetwork {

	MyLog log=new MyLog(CheckNetwork.class);
	/**
	 * Public codes sent as empty messages to the handler and kept in NetState, which starts at
	 * INIT_CONNECT_CHECK.
	 */
	public static final int INIT_CONNECT_CHECK = 0;
	public static final int DATA_CONNECTED = 1;
	public static final int INTERNET_CONNECTED = 2;
	public static final int NOSERVER = 3;
	public static final int WIFI_DISCONNECTED = 4;
	public static final int NETSTAT_OK = 5;
	public static final int HAVE_DIAL = 6;
	public static final int WIFI_CON_OTHER = 7;
	public static final int OTHER_ERROR = 8;
	public static final int PING_IS_NOT_WORK = 9;
	private Context context;
	private Handler handler;
	private String ip;
	final String LOG_FILE_IP = "ipinfo.ini";

	static final String FILE_NAME_SERVER = "serverip.ini";

	private int NetState = 0;

	/**
	 * Per-probe outcomes handed to changestate.
	 */
	private static final int STATE_SUC=1;
	private static final int STATE_FAIL=-1;
	private static final int STATE_PING_NOT_SUPPORT=-2;
	
	/**
	 * changestate relies on this order and treats any value above ping_ing as finished.
	 */
	private static final int ping_no=0;
	private static final int ping_ing=1;
	private static final int ping_fail=2;
	private static final int ping_suc=3;
	private static final int ping_not_work=4;
	
	// 0是无状态，1是正在ping,2是ping不通，3是ping通
	private int lan = ping_no;
	private int wlan[] = new int[3];

	// qq,baidu,189,

	private static final int NONETWORK = 200;
	private static final int BEFOREDAIL = 201;
	private static final int OTHEREX = 202;
	private static final int OKNETWORK = 203;
	private static final int PING_NOT_WORK = 204;
	public int getNetState() {
		return NetState;
	}

	/**
	 * Leaves context and handler null and starts no check, so getNetState keeps returning 0.
	 */
	public CheckNetwork() {

	}

	public CheckNetwork(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		new ping().start();
	}

	private class ping extends Thread {
		public void run() {
			ConnectivityManager conMan = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
					.getState();
			// Any other Wi-Fi state sends WIFI_DISCONNECTED at once, and no probe runs.
			if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING)
				pingServer();
			else {
				NetState = WIFI_DISCONNECTED;
				handler.sendEmptyMessage(WIFI_DISCONNECTED);
			}
		}
	}

	/**
	 * Every slot is set to ping_ing before any probe starts, so changestate cannot see a finished
	 * set until each probe has reported.
	 */
	private void pingServer() {
		wlan[0] = ping_ing;
		wlan[1] = ping_ing;
		wlan[2] = ping_ing;
		lan = ping_ing;
		new ping_website(httpHelper.http_ghca, -1).start();
		new ping_website(httpHelper.http_qq, 0).start();
		new ping_website(httpHelper.http_baidu, 1).start();
		new ping_website(httpHelper.http_189, 2).start();
	}
	

	private class ping_website extends Thread {
		int websiteid;
		String url;

		public ping_website(String url, int websiteid) {
			this.websiteid = websiteid;
			this.url = url;
		}

		public void run() {
			// Starting as not-supported means that output with neither "received" line, or no
			// output at all, leads to the HTTP fallback.
			int result = STATE_PING_NOT_SUPPORT;
			BufferedReader reader=null;
			DataOutputStream dos=null;
			String sResult;
			try {		
				
				String pingurl = "ping -c 1 -w 2 " + url;
				System.out.println(pingurl);
				
				
				
				// The command goes to an sh process on stdin and is followed by exit, so the shell
				// ends and readLine finally returns null.
				Process process = Runtime.getRuntime().exec("sh");			
				dos = new DataOutputStream(process.getOutputStream());
				
				dos.writeBytes(pingurl);
				dos.flush();
				dos.writeBytes("\n"); 
				dos.writeBytes("exit\n");
				dos.flush();
				reader = new BufferedReader(new InputStreamReader(
						process.getInputStream()));
				while ((sResult = reader.readLine()) != null) {
					log.e("===>" + sResult);
					if(sResult.contains("1 received,")){
						result=STATE_SUC;
					}
					if(sResult.contains("0 received,")){
						result=STATE_FAIL;							
					}
				}				
			} 
			catch (IOException e) {	
				// The only path that reports not-supported, which yields ping_not_work.
				result = STATE_PING_NOT_SUPPORT;
				changestate(websiteid,result);
				return;
			}
			finally{
				try {
					if (dos != null)
						dos.close();
					if (reader != null)
						reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// ping gave no answer: fall back to an HTTP check
			if(result==STATE_PING_NOT_SUPPORT){
				// After this point the outcome is only success or failure; the ghca probe checks
				// http_extra_ghca rather than its ping host.
				result=STATE_FAIL;
				String httpurl="http://"+url;
				if(websiteid==-1){
					httpurl="http://"+httpHelper.http_extra_ghca; 
				}
				try {
					if(new httpHelper().get200( httpurl)){
						log.e("httpurl==>", httpurl+",state:true");
						result=STATE_SUC;
					}
				} catch (IOException e) {
					// no answer: the site counts as not answering
				}
			}
			changestate(websiteid,result);
		}

	}

	/**
	 * Synchronized because the probe threads call it concurrently, and the slot update and the
	 * all-settled check must happen together.
	 */
	private synchronized void changestate(int websiteid, int state) {
		if (websiteid == -1) {
			if (state == STATE_SUC)
				lan = ping_suc;
			else if (STATE_PING_NOT_SUPPORT==state) {
				lan = ping_not_work;
			}else{
				lan = ping_fail;
			}
		} else {
			if (state == STATE_SUC)
				wlan[websiteid] = ping_suc;
			else if (STATE_PING_NOT_SUPPORT==state) {
				wlan[websiteid] = ping_not_work;
			}else{
				wlan[websiteid] = ping_fail;
			}
		}

		if (lan > ping_ing && wlan[0] > ping_ing && wlan[1] > ping_ing
				&& wlan[2] > ping_ing) {
			// Each pattern fixes a distinct lan value and wlan shape, so at most one matches. For
			// example, ghca answering while qq, baidu and 189 all fail gives NETSTAT_OK. A mixed
			// set keeps -1 and sends nothing.
			int netstate = -1;
			if (lan == ping_not_work && wlan[0] == ping_not_work && wlan[1] == ping_not_work
					&& wlan[2] == ping_not_work) {
				netstate = PING_NOT_WORK;
			}
			if (lan == ping_fail && wlan[0] == ping_fail && wlan[1] == ping_fail
					&& wlan[2] == ping_fail) {
				netstate = NONETWORK;
			}
			if (lan == ping_suc && wlan[0] == ping_fail && wlan[1] == ping_fail
					&& wlan[2] == ping_fail) {
				netstate = BEFOREDAIL;
			}
			if (lan == ping_fail
					&& (wlan[0] == ping_suc || wlan[1] == ping_suc || wlan[2] == ping_suc)) {
				netstate = OTHEREX;
			}
			if (lan == ping_suc
					&& (wlan[0] == ping_suc || wlan[1] == ping_suc || wlan[2] == ping_suc)) {
				netstate = OKNETWORK;
			}

			switch (netstate) {
			case PING_NOT_WORK:				
				NetState = PING_IS_NOT_WORK;
				handler.sendEmptyMessage(PING_IS_NOT_WORK);
				break;
			case NONETWORK:				
				NetState = NOSERVER;
				handler.sendEmptyMessage(NOSERVER);
				break;
			case BEFOREDAIL:
				NetState = NETSTAT_OK;
				handler.sendEmptyMessage(NETSTAT_OK);
				break;
			case OTHEREX:
				NetState = OTHER_ERROR;
				handler.sendEmptyMessage(OTHER_ERROR);
				break;
			case OKNETWORK:
				// When ghca and at least one outside site answer, an IP read from ipinfo.ini that
				// equals the current client IP gives HAVE_DIAL. Any other IP, including an empty
				// one, gives WIFI_CON_OTHER.
				Login li = new Login();
				String clientip = li.getClientIp(context);
				ip = ReadIPFromFile();
				if (ip.equals(clientip)) {
					NetState = HAVE_DIAL;
					handler.sendEmptyMessage(HAVE_DIAL);
				} else {
					NetState = WIFI_CON_OTHER;
					handler.sendEmptyMessage(WIFI_CON_OTHER);
				}
				break;
			default:
				break;
			}

		}

	}

	private String ReadIPFromFile() {
		String strEncoded = "";
		String ip = "";

		try {
			strEncoded = FileOption.ReadFromFile(LOG_FILE_IP, context);

			if (strEncoded == null || strEncoded.isEmpty())
				return ip;

			int length = strEncoded.length();

			if (length != -1) {
				ip = strEncoded;
				if (ip.contains("\n")) {
					int start, end;
					start = strEncoded.lastIndexOf("\n");
					end = strEncoded.indexOf(0, start);
					ip = strEncoded.substring(start + 1, end < 0 ? length : end);
				}
			} else {
				return "";
			}
		} catch (Exception ex) {
			return "";
		}
		return ip;
	}
}
