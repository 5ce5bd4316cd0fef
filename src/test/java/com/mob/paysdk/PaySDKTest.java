/*
 * Plain JUnit checks without Robolectric. They cover the PAYSDK product's tag and version code,
 * and whether createMobPayAPI returns the matching class for each channel and null for
 * MobPayAPI.class. They also check that a PayOrder's toString is its JSON, with fields in a fixed
 * order.
 */
package com.mob.paysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mob.commons.PAYSDK;

import org.junit.Test;

public class PaySDKTest {

	@Test
	public void productSummaryCarriesTagAndVersionCode() {
		PAYSDK product = new PAYSDK();
		assertEquals("PAYSDK", product.getProductTag());
		assertEquals(10100, product.getSdkver());
	}

	@Test
	public void createMobPayAPIGivesEachChannelsApi() {
		assertTrue(PaySDK.createMobPayAPI(AliPayAPI.class) instanceof AliPayAPI);
		assertTrue(PaySDK.createMobPayAPI(WXPayAPI.class) instanceof WXPayAPI);
		assertTrue(PaySDK.createMobPayAPI(UnionPayAPI.class) instanceof UnionPayAPI);
		assertNull(PaySDK.createMobPayAPI(MobPayAPI.class));
	}

	@Test
	public void orderToStringIsItsJson() {
		PayOrder order = new PayOrder();
		order.setOrderNo("A1");
		order.setAmount(100);
		order.setSubject("Book");
		assertEquals("{\"orderNo\":\"A1\",\"amount\":100,\"subject\":\"Book\"}", order.toString());
	}

}
