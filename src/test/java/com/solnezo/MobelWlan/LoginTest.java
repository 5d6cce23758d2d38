package com.solnezo.MobelWlan;

import static org.junit.Assert.assertEquals;

import android.os.Message;

import org.junit.Test;

public class LoginTest extends PhoneTestBase {

	private void assertMessage(int what, int arg1, Object obj) throws InterruptedException {
		Message msg = screen.next();
		assertEquals(what, msg.what);
		assertEquals(arg1, msg.arg1);
		assertEquals(obj, msg.obj);
	}

	@Test
	public void passwordLoginSavesClientAndServer() throws Exception {
		new Login().userlogin("student01", "pass1234", context, screen);
		assertMessage(Login.LOGIN_SUC, 0, "student01{{ghca_ghca}}pass1234");
		assertEquals(CLIENT_IP, FileOption.ReadFromFile("ipinfo.ini", context));
		assertEquals("auth.portal.example", FileOption.ReadFromFile("serverip.ini", context));
	}
}
