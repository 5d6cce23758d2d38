/*
 * Tests how CheckNetwork classifies the phone's state from Wi-Fi, the gateway's answers and the
 * saved client IP. Each check builds a CheckNetwork, consumes the message it posts and compares it
 * with getNetState.
 */
package com.solnezo.MobelWlan;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CheckNetworkTest extends PhoneTestBase {

	private void assertNetState(int state) throws InterruptedException {
		CheckNetwork check = new CheckNetwork(context, screen);
		// The check posts its state as what, with arg1 0 and no obj.
		expect(state, 0, null);
		assertEquals(state, check.getNetState());
	}

	@Test
	public void portalAloneBeforeLoginAndTheWebAfterIt() throws Exception {
		assertNetState(CheckNetwork.NETSTAT_OK);
		logIn();
		assertNetState(CheckNetwork.HAVE_DIAL);
	}

	@Test
	public void savedIpTellsThisClientsLoginFromAnothers() throws Exception {
		logIn();
		// A saved IP that differs from the phone's own makes the login look like another device's.
		FileOption.WriteToFile("192.168.1.77", "ipinfo.ini", context);
		assertNetState(CheckNetwork.WIFI_CON_OTHER);
		// of several saved lines, the last one counts
		FileOption.WriteToFile("192.168.1.77\n" + CLIENT_IP, "ipinfo.ini", context);
		assertNetState(CheckNetwork.HAVE_DIAL);
	}

	@Test
	public void wifiOffOrNoServer() throws Exception {
		setWifi(context, false);
		assertNetState(CheckNetwork.WIFI_DISCONNECTED);
		setWifi(context, true);
		// The proxy setting stays on the closed port, so requests fail on loopback.
		gateway.close();
		assertNetState(CheckNetwork.NOSERVER);
	}
}
