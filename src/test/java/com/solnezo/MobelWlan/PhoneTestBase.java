package com.solnezo.MobelWlan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** The device and the app's screen that each job runs on: Wi-Fi at 192.168.1.1, storage mounted, a gateway running. */
@RunWith(RobolectricTestRunner.class)
public abstract class PhoneTestBase {
	static final String CLIENT_IP = "192.168.1.1";
	protected Context context;
	protected Screen screen;
	protected WlanGateway gateway;

	@Before
	public void startPhone() throws Exception {
		context = RuntimeEnvironment.getApplication();
		screen = new Screen();
		setWifi(context, true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		gateway = new WlanGateway();
	}

	@After
	public void stopGateway() throws Exception {
		gateway.close();
	}

	/** the next message that the screen gets is what, arg1, obj */
	void expect(int what, int arg1, Object obj) throws InterruptedException {
		Message msg = screen.next();
		assertEquals(what, msg.what);
		assertEquals(arg1, msg.arg1);
		assertEquals(obj, msg.obj);
	}

	void logIn() throws InterruptedException {
		new Login().userlogin("student01", "pass1234", context, screen);
		assertEquals(Login.LOGIN_SUC, screen.next().what);
	}

	/** whether done holds within 10 s, the main looper idling meanwhile (its clock stands still) */
	static boolean waitUntil(BooleanSupplier done) throws InterruptedException {
		for (int waited = 0; !done.getAsBoolean(); waited += 10) {
			if (waited >= 10000) {
				return false;
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return true;
	}

	/** the phone's Wi-Fi, connected at CLIENT_IP or disconnected */
	static void setWifi(Context context, boolean connected) throws Exception {
		ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		shadowOf(conMan).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.valueOf(state.name()), ConnectivityManager.TYPE_WIFI, 0, true, state));
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(connected ? InetAddress.getByName(CLIENT_IP) : null);
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	/** An app screen's handler on the main looper: keeps a copy of each message that a job posts. */
	static class Screen extends Handler {
		private final List<Message> received = new ArrayList<>();
		private int taken;

		Screen() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			received.add(Message.obtain(msg));
		}

		/** the next message posted, waiting up to 10 s */
		Message next() throws InterruptedException {
			assertTrue("no message within 10 s", waitUntil(() -> received.size() > taken));
			return received.get(taken++);
		}
	}
}
