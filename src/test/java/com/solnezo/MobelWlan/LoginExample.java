package com.solnezo.MobelWlan;

import android.os.Message;

import org.junit.Test;

/**
 * README example, left out of the plain test run: the phone (Wi-Fi up, a gateway running) and an app
 * screen that checks the network, logs in with -Dname and -Dpwd, checks again and logs out.
 * mvn -q test -Dtest=LoginExample -Dname=student01 -Dpwd=pass1234
 */
public class LoginExample extends PhoneTestBase {

	private void print(String job) throws InterruptedException {
		Message msg = screen.next();
		System.out.println(job + ": what=" + msg.what + " arg1=" + msg.arg1 + " obj=" + msg.obj);
	}

	@Test
	public void checkLoginCheckLogout() throws Exception {
		new CheckNetwork(context, screen);
		print("network check");
		new Login().userlogin(System.getProperty("name"), System.getProperty("pwd"), context, screen);
		print("login");
		new CheckNetwork(context, screen);
		print("network check");
		new LoginOut().UserLoginOut(context, screen);
		print("logout");
	}
}
