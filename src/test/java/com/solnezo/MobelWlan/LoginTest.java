/*
 * Tests Login's jobs against the portal accounts: password and code login, user type and code
 * queries, QR login and the client IP. Each job posts its result to the screen, where expect or
 * afterNoData takes it in order. QR tests poll with a session that scan completes, and they
 * advance the main looper's clock to trigger a newer code or the timeout.
 */
package com.solnezo.MobelWlan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Message;

import java.time.Duration;

import org.junit.Test;

public class LoginTest extends PhoneTestBase {

	@Test
	public void passwordLoginSavesClientAndServer() throws Exception {
		new Login().userlogin("student01", "pass1234", context, screen);
		// On success obj carries the name and password joined by {{ghca_ghca}}.
		expect(Login.LOGIN_SUC, 0, "student01{{ghca_ghca}}pass1234");
		assertEquals(CLIENT_IP, FileOption.ReadFromFile("ipinfo.ini", context));
		// serverip.ini keeps the portal host that later jobs such as logout use.
		assertEquals("auth.portal.example", FileOption.ReadFromFile("serverip.ini", context));
	}

	@Test
	public void passwordLoginFailsOnWrongPasswordAndWithoutNetwork() throws Exception {
		new Login().userlogin("student01", "wrong", context, screen);
		expect(Login.LOGIN_FAIL, -1, "登录失败 wrong name or password");
		gateway.close();
		new Login().userlogin("student01", "pass1234", context, screen);
		expect(Login.LOGIN_FAIL_NET_ERROR, -2, "登录超时 timed out: the portal does not answer");
		// A failed login writes no ipinfo.ini, so reading it gives null.
		assertEquals(null, FileOption.ReadFromFile("ipinfo.ini", context));
	}

	@Test
	public void codeLoginChecksTheCode() throws Exception {
		new Login().userCodelogin("246810", "student01", "pass1234", context, screen);
		expect(Login.LOGIN_SUC, 0, "student01{{ghca_ghca}}pass1234");
		new Login().userCodelogin("000000", "student01", "pass1234", context, screen);
		// Here arg1 repeats the what code instead of being 0 or negative.
		expect(Login.LOGIN_FAIL_QR, Login.LOGIN_FAIL_QR, "二维码验证失败 ");
	}

	@Test
	public void userTypeQuery() throws Exception {
		new Login().CheckUserlogin(context, screen, "teacher02");
		expect(Login.CHECK_USER_REPLY, 0, "teacher");
		new Login().CheckUserlogin(context, screen, "nobody");
		expect(Login.CHECK_USER_REPLY_NO, 0, null);
	}

	@Test
	public void verificationCodeCheck() throws Exception {
		new Login().CheckVerlogin(context, screen, "student01", "246810");
		expect(Login.CHECK_VER_REPLY, 0, "student01:student");
		new Login().CheckVerlogin(context, screen, "student01", "135790");
		// A wrong code still answers CHECK_VER_REPLY, but with a null obj.
		expect(Login.CHECK_VER_REPLY, 0, null);
	}

	/** the first message after the "nothing scanned yet" ones */
	private Message afterNoData() throws InterruptedException {
		Message msg = screen.next();
		// The polling thread keeps posting NODATA until a scan arrives, so any number of these may
		// come first.
		while (msg.what == Login.LOGIN_RETURN_USERINFO_NODATA) {
			msg = screen.next();
		}
		return msg;
	}

	@Test
	public void qrCodeLoginReturnsTheScanningUser() throws Exception {
		new Login().GetQrcode(context, screen);
		Message qr = screen.next();
		assertEquals(Login.LOGIN_RETURN_QRCODE, qr.what);
		// Until a scan, each poll answers "erweima  " with no user.
		expect(Login.LOGIN_RETURN_USERINFO_NODATA, 0, "erweima  ");
		// Sets the session's reply to "teacher02:teacher", which the next poll returns.
		assertTrue(ShadowGhcaJni.scan((String) qr.obj, "teacher02"));
		Message msg = afterNoData();
		assertEquals(Login.LOGIN_RETURN_USERINFO, msg.what);
		assertEquals("teacher02:teacher", msg.obj);
	}

	@Test
	public void newerQrCodeStopsTheOlderThread() throws Exception {
		Login login = new Login();
		login.GetQrcode(context, screen);
		String first = (String) screen.next().obj;
		// Moving the looper clock on 5 s lets the first polling thread run before the second QR
		// request.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		login.GetQrcode(context, screen);
		Message msg = afterNoData();
		assertEquals(Login.LOGIN_RETURN_QRCODE, msg.what);
		// The first thread's socket is closed when its session leaves the map.
		assertTrue("the older thread closes its socket", waitUntil(() -> !ShadowGhcaJni.sessions.containsValue(first)));
		assertTrue(ShadowGhcaJni.scan((String) msg.obj, "student01"));
		assertEquals(Login.LOGIN_RETURN_USERINFO, afterNoData().what);
	}

	@Test
	public void qrCodeTimesOutAfter180Seconds() throws Exception {
		new Login().GetQrcode(context, screen);
		String qr = (String) screen.next().obj;
		// 181 s passes the 180 s limit, so the poller posts TIMEOUT and closes its socket.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
		assertEquals(Login.LOGIN_RETURN_USERINFO_TIMEOUT, afterNoData().what);
		assertFalse(ShadowGhcaJni.sessions.containsValue(qr));
	}

	@Test
	public void clientIpIsTheWifiAddressLowestByteFirst() {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// 0x0101A8C0 holds bytes C0 A8 01 01 from low to high, which are 192.168.1.1.
		assertEquals(0x0101A8C0, wifi.getConnectionInfo().getIpAddress());
		assertEquals("192.168.1.1", new Login().getClientIp(context));
	}
}
