/*
 * Tests logout. After a login, a successful logout empties ipinfo.ini; failures report their codes
 * and leave the saved IP as it was.
 */
package com.solnezo.MobelWlan;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LoginOutTest extends PhoneTestBase {

	@Test
	public void logoutEmptiesTheSavedIp() throws Exception {
		logIn();
		new LoginOut().UserLoginOut(context, screen);
		expect(LoginOut.LOGOUT_SUC, 0, null);
		assertEquals("", FileOption.ReadFromFile("ipinfo.ini", context));
	}

	@Test
	public void logoutFailsWithoutServerOrNetwork() throws Exception {
		new LoginOut().UserLoginOut(context, screen);
		// With no prior login no server address has been saved, so logout fails at once with arg1
		// -1.
		expect(LoginOut.LOGOUT_FAIL, -1, "下线失败 无法获取服务器IP,下线失败!");
		logIn();
		gateway.close();
		new LoginOut().UserLoginOut(context, screen);
		// With no gateway the portal returns -2, which is reported as a timeout.
		expect(LoginOut.LOGOUT_FAIL_TIMEOUT, -2, "下线超时 timed out: the portal does not answer");
		assertEquals(CLIENT_IP, FileOption.ReadFromFile("ipinfo.ini", context));
	}
}
