/*
 * Tests the WeChat and Alipay channels against a local PayServer through PayExample.pay. WeChat is
 * made present by installing a package with the signature and metadata the OpenSDK checks. Its
 * answer is simulated by sending a PayResp bundle with MMessageActV2 to the app's
 * WXPayEntryActivity, then pausing and resuming the shell. The tests assert which PayResult code
 * each WeChat answer, an absent WeChat and an Alipay payment lead to.
 */
package com.mob.paysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.mob.MobSDK;
import com.mob.paysdk.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import payserver.PayServer;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest {

	/** 不干预支付的监听器 */
	private static final OnPayListener<Order> GO_ON = new OnPayListener<Order>() {
		public boolean onWillPay(String ticketId, Order order, MobPayAPI api) {
			return false;
		}

		public void onPayEnd(PayResult result, Order order, MobPayAPI api) {}
	};

	private static PayServer server;

	private Application app;

	@BeforeClass
	public static void startServer() throws Exception {
		// Built once for the class with codes 50 and 22; setUp points mob.server at it again
		// before each test.
		server = new PayServer(50, 22);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		MobSDK.init(app, "test-appkey");
		System.setProperty("mob.server", server.url());
		Robolectric.buildActivity(Activity.class).setup();
	}

	private static PayOrder order(String orderNo) {
		PayOrder order = new PayOrder();
		order.setOrderNo(orderNo);
		order.setAmount(100);
		order.setSubject("Book");
		return order;
	}

	/** 在设备上安装SDK所检查的微信：签名、OPEN_SDK_VERSION和支付入口 */
	private void installWeChat() throws Exception {
		// The expected signature is read by reflection from the OpenSDK's private WX_APP_SIGNATURE
		// field, so the installed package passes the signature check without its value being
		// written here.
		Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
		signature.setAccessible(true);
		PackageInfo info = new PackageInfo();
		info.packageName = "com.tencent.mm";
		info.signatures = new Signature[] {new Signature((String) signature.get(null))};
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = "com.tencent.mm";
		info.applicationInfo.metaData = new Bundle();
		// Writes PAY_SUPPORTED_SDK_INT as the OpenSDK version so the installed WeChat counts as
		// able to pay.
		info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", Build.PAY_SUPPORTED_SDK_INT);
		info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry");
		// Registers the package with Robolectric's package manager; weChatAbsentIsUnsupported
		// skips this call and expects PAYCODE_UNSUPPORT.
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/** 以微信支付；收到PayReq后如微信一样以errCode回答应用的WXPayEntryActivity，再回到MobUIShell */
	private PayResult payByWeChat(String orderNo, final boolean markPaid, final int errCode, final String errStr) throws Exception {
		// Set by the answer callback; the assertion below requires the started Activity to belong
		// to com.tencent.mm.
		final boolean[] requested = new boolean[1];
		PayResult result = PayExample.pay(PaySDK.createMobPayAPI(WXPayAPI.class), order(orderNo), new OnPayListener<Order>() {
			public boolean onWillPay(String ticketId, Order order, MobPayAPI api) {
				// In weChatAnswerDecidesThePayment, W1 and W3 mark the ticket paid and W2 does
				// not. W3 is still expected to end as CHANNEL_ERROR, so the test requires WeChat's
				// errCode to count even when the server shows the ticket paid.
				if (markPaid) {
					server.markPaid(ticketId);
				}
				return false;
			}

			public void onPayEnd(PayResult result, Order order, MobPayAPI api) {}
		}, (shell, started) -> {
			requested[0] = "com.tencent.mm".equals(started.getComponent().getPackageName());
			PayResp resp = new PayResp();
			resp.errCode = errCode;
			resp.errStr = errStr;
			Bundle bundle = new Bundle();
			resp.toBundle(bundle);
			bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
			MMessageActV2.Args args = new MMessageActV2.Args();
			args.targetPkgName = app.getPackageName();
			// Targets the .wxapi.WXPayEntryActivity name under the app's package, the name
			// WXPayCallbackActivity's doc asks the app to declare.
			args.targetClassName = app.getPackageName() + ".wxapi.WXPayEntryActivity";
			args.bundle = bundle;
			MMessageActV2.send(app, args);
			// send only queues the start, so the intent is taken from Robolectric and built here.
			// This runs onCreate, which hands the reply to WXPayAPI.
			Robolectric.buildActivity(WXPayEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup();
			// Pausing and resuming the shell delivers onResume to its FakeActivity, returning
			// control to the payment screen after the entry activity has replied.
			shell.pause().resume();
		});
		assertTrue(requested[0]);
		return result;
	}

	@Test
	public void weChatAnswerDecidesThePayment() throws Exception {
		installWeChat();
		assertEquals(PayResult.PAYCODE_OK, payByWeChat("W1", true, 0, null).getPayCode());
		assertEquals(PayResult.PAYCODE_CANCEL, payByWeChat("W2", false, -2, null).getPayCode());
		PayResult failed = payByWeChat("W3", true, -1, "sign error");
		assertEquals(PayResult.PAYCODE_CHANNEL_ERROR, failed.getPayCode());
		// The channel code is the errCode as a string and the channel message is errStr.
		assertEquals("-1", failed.getPayChannelCode());
		assertEquals("sign error", failed.getPayChannelMessage());
	}

	@Test
	public void weChatAbsentIsUnsupported() throws Exception {
		// With WeChat not installed, null is passed as answer, so the test relies on no screen
		// other than MobUIShell being started.
		PayResult result = PayExample.pay(PaySDK.createMobPayAPI(WXPayAPI.class), order("W4"), GO_ON, null);
		assertEquals(PayResult.PAYCODE_UNSUPPORT, result.getPayCode());
	}

	@Test
	public void aliPayAnswerIsChannelErrorWithItsStatusAndMemo() throws Exception {
		PayResult result = PayExample.pay(PaySDK.createMobPayAPI(AliPayAPI.class), order("Z1"), GO_ON, null);
		assertEquals(PayResult.PAYCODE_CHANNEL_ERROR, result.getPayCode());
		// Only the shape of Alipay's answer is checked: a numeric channel code and a non-empty
		// channel message.
		assertTrue(result.getPayChannelCode().matches("[0-9]+"));
		assertFalse(result.getPayChannelMessage().isEmpty());
	}

}
