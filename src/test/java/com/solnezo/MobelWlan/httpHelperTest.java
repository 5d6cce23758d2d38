/*
 * Tests httpHelper through the gateway's proxy. get302 gives the host of a redirect's Location, or
 * null without a redirect or host, and get200 tells whether the answer was 200.
 */
package com.solnezo.MobelWlan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Test;

public class httpHelperTest extends PhoneTestBase {

	@Test
	public void captivePortalBeforeLogin() throws Exception {
		httpHelper helper = new httpHelper();
		assertEquals("127.0.0.1", helper.get302("http://www.baidu.com"));
		// portal.example is served from its own folder with 200, so there is no redirect to read.
		assertNull(helper.get302("http://portal.example"));
		assertTrue(helper.get200("http://portal.example"));
		assertFalse(helper.get200("http://www.baidu.com"));
	}

	@Test
	public void redirectWithoutAHostGivesNoIp() throws Exception {
		HttpServer portal = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		portal.createContext("/", exchange -> {
			// A relative Location has no host for get302 to return.
			exchange.getResponseHeaders().set("Location", "/login.html");
			exchange.sendResponseHeaders(302, -1);
			exchange.close();
		});
		portal.start();
		try {
			assertNull(new httpHelper().get302("http://localhost:" + portal.getAddress().getPort() + "/"));
		} finally {
			portal.stop(0);
		}
	}
}
