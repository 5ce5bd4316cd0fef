/*
 * Tests how PayApi.getConfigData treats a configuration saved by ConfigStore when the in-memory
 * copy is empty. The stored channel list is expected at first and is then replaced by the
 * server's. When EventRecorder shows a config fetch that began and never ended, the stored copy is
 * expected to be skipped.
 */
package com.mob.paysdk;

import static org.junit.Assert.assertEquals;

import com.mob.MobSDK;
import com.mob.commons.eventrecoder.EventRecorder;
import com.mob.paysdk.utils.ConfigStore;
import com.mob.paysdk.utils.PayApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import payserver.PayServer;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

	/** 上次保存的配置：只开放支付宝；服务器只开放银联 */
	private static final String STORED = "{\"status\":200,\"res\":{\"channel\":[{\"code\":50}]}}";

	private PayServer server;

	@Before
	public void setUp() throws Exception {
		MobSDK.init(RuntimeEnvironment.getApplication(), "test-appkey");
		// The server offers only code 53, unlike the stored 50, so each assertion can tell whose
		// config it read.
		server = new PayServer(53);
		System.setProperty("mob.server", server.url());
		// 如同进程重新启动：内存中还没有配置
		Field cached = PayApi.class.getDeclaredField("cachedConfigData");
		cached.setAccessible(true);
		cached.set(null, null);
		ConfigStore.saveConfig(STORED);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static int firstChannel() {
		return PayApi.getConfigData().getRes().getChannel()[0].getCode();
	}

	@Test
	public void storedConfigIsWhatTheFirstCallGetsWhileItRefreshes() throws Exception {
		assertEquals(50, firstChannel());
		long deadline = System.currentTimeMillis() + 10000;
		// Polls for up to 10 seconds while the refresh runs in the background; the next assertion
		// fails if 50 is still returned.
		while (50 == firstChannel() && System.currentTimeMillis() < deadline) {
			Thread.sleep(10);
		}
		assertEquals(53, firstChannel());
	}

	@Test
	public void storedConfigIsDroppedWhenAFetchBeganAndNeverEnded() {
		// A begin mark with no end makes EventRecorder.checkRecord report this event as still
		// open.
		EventRecorder.addBegin(PaySDK.getSdkTag(), "event_id_config");
		assertEquals(53, firstChannel());
	}

}
