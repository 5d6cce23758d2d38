package com.solnezo.MobelWlan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class httpHelperTest extends PhoneTestBase {

	@Test
	public void captivePortalBeforeLogin() throws Exception {
		httpHelper helper = new httpHelper();
		assertEquals("127.0.0.1", helper.get302("http://www.baidu.com"));
		assertNull(helper.get302("http://portal.example"));
		assertTrue(helper.get200("http://portal.example"));
		assertFalse(helper.get200("http://www.baidu.com"));
	}
}
