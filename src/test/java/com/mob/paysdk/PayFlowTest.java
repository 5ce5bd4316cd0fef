/*
 * Tests the UnionPay flow and its failure paths through PayExample.pay against a local PayServer
 * started with codes 22 and 53. One helper records each ticket passed to onWillPay and each mode
 * extra sent to the plugin screen. It can also mark the ticket paid on the server or stop the
 * payment from onWillPay, and it answers the plugin with a chosen pay_result. The tests check the
 * PayResult code for paid, unpaid, stopped, rejected, unreachable and throwing cases, and cover
 * the ticket path, sandbox mode and a shell created before the payer waits.
 */
package com.mob.paysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.mob.MobSDK;
import com.mob.paysdk.utils.PayApi;
import com.mob.tools.MobUIShell;
import com.mob.tools.utils.DeviceHelper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import payserver.PayServer;

@RunWith(RobolectricTestRunner.class)
public class PayFlowTest {

	private static PayServer server;

	/** 银联插件界面收到的mode */
	private final ArrayList<String> pluginModes = new ArrayList<String>();
	/**
	 * Tickets seen by onWillPay, in call order; serverErrorsReachThePayResult expects it to stay
	 * empty when the server rejects the order.
	 */
	private final ArrayList<String> willPayTickets = new ArrayList<String>();

	@BeforeClass
	public static void startServer() throws Exception {
		server = new PayServer(22, 53);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUp() {
		MobSDK.init(RuntimeEnvironment.getApplication(), "test-appkey");
		System.setProperty("mob.server", server.url());
		// Reset before every test, since sandboxGivesThePluginMode01 turns sandbox mode on.
		PaySDK.useSandbox(false);
		Robolectric.buildActivity(Activity.class).setup();
	}

	private static PayOrder order(String orderNo, int amount) {
		PayOrder order = new PayOrder();
		order.setOrderNo(orderNo);
		order.setAmount(amount);
		order.setSubject("Book");
		return order;
	}

	private static TicketOrder ticketOrder(String ticketId) {
		TicketOrder order = new TicketOrder();
		order.setTicketId(ticketId);
		return order;
	}

	private PayResult payByUnionPay(Order order, boolean markPaid, boolean stop, String pluginAnswer) throws Exception {
		return pay(PaySDK.createMobPayAPI(UnionPayAPI.class), order, markPaid, stop, pluginAnswer);
	}

	/** onWillPay时可先标记已付款或取消，银联插件界面以pluginAnswer回答 */
	private PayResult pay(MobPayAPI payApi, Order order, final boolean markPaid, final boolean stop, final String pluginAnswer) throws Exception {
		return PayExample.pay(payApi, order, new OnPayListener<Order>() {
			public boolean onWillPay(String ticketId, Order order, MobPayAPI api) {
				willPayTickets.add(ticketId);
				if (markPaid) {
					server.markPaid(ticketId);
				}
				// Returning true here makes onWillPayReturningTrueCancelsBeforeThePlugin expect
				// CANCEL with no plugin screen started.
				return stop;
			}

			public void onPayEnd(PayResult result, Order order, MobPayAPI api) {}
		}, (shell, started) -> {
			// Records the mode extra before answering; the tests expect 00 normally and 01 in
			// sandbox mode.
			pluginModes.add(started.getStringExtra("mode"));
			shadowOf(shell.get()).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("pay_result", pluginAnswer));
		});
	}

	@Test
	public void unionPayOrderIsOkWhenMarkedPaidAndCancelledWhenNot() throws Exception {
		assertEquals(PayResult.PAYCODE_OK, payByUnionPay(order("A1", 100), true, false, "success").getPayCode());
		// A2 is not marked paid, so the test expects CANCEL even though the plugin answers
		// success.
		assertEquals(PayResult.PAYCODE_CANCEL, payByUnionPay(order("A2", 100), false, false, "success").getPayCode());
		assertEquals("00", pluginModes.get(0));
	}

	@Test
	public void ticketOrderPaysTicketTheServerMade() throws Exception {
		// Creates a ticket on the server directly with code 53, then pays it as a TicketOrder;
		// onWillPay must receive that same ID.
		String ticketId = PayApi.createTicket(order("T1", 100), 53).getRes().getId();
		assertEquals(PayResult.PAYCODE_OK, payByUnionPay(ticketOrder(ticketId), true, false, "success").getPayCode());
		assertEquals(ticketId, willPayTickets.get(0));
	}

	@Test
	public void channelMissingFromConfigIsInvalid() throws Exception {
		PayResult result = pay(PaySDK.createMobPayAPI(AliPayAPI.class), order("A3", 100), false, false, "success");
		assertEquals(PayResult.PAYCODE_INVALID_CHANNEL, result.getPayCode());
	}

	@Test
	public void onWillPayReturningTrueCancelsBeforeThePlugin() throws Exception {
		assertEquals(PayResult.PAYCODE_CANCEL, payByUnionPay(order("A4", 100), true, true, "success").getPayCode());
		assertTrue(pluginModes.isEmpty());
	}

	@Test
	public void serverErrorsReachThePayResult() throws Exception {
		PayResult badAmount = payByUnionPay(order("A5", 0), false, false, "success");
		// payCode carries the server's status: 400 for an amount of 0 and 404 for an unknown
		// ticket, with a message naming the field or the ticket.
		assertEquals(400, badAmount.getPayCode());
		assertTrue(badAmount.getPayMessage().contains("amount"));
		PayResult unknownTicket = payByUnionPay(ticketOrder("no-such-ticket"), false, false, "success");
		assertEquals(404, unknownTicket.getPayCode());
		assertTrue(unknownTicket.getPayMessage().contains("no-such-ticket"));
		// Neither rejected order reached onWillPay.
		assertTrue(willPayTickets.isEmpty());
	}

	@Test
	public void pluginFailIsChannelError() throws Exception {
		PayResult result = payByUnionPay(order("A6", 100), true, false, "fail");
		assertEquals(PayResult.PAYCODE_CHANNEL_ERROR, result.getPayCode());
		assertTrue(null != result.getPayChannelMessage());
	}

	@Test
	public void noServerReachableIsNetworkException() throws Exception {
		// A server started and at once stopped yields a URL that nothing listens on, so the
		// request cannot connect.
		PayServer stopped = new PayServer(53);
		stopped.stop();
		System.setProperty("mob.server", stopped.url());
		assertEquals(PayResult.PAYCODE_NETWORK_EXCEPTION, payByUnionPay(order("A7", 100), false, false, "success").getPayCode());
	}

	/** 发起支付的Activity：startActivity等到MobUIShell显示（至多2秒）才返回，界面的onCreate因而可先于支付线程的wait() */
	public static class ShellFirstActivity extends Activity {
		@Override
		public void startActivity(Intent intent) {
			super.startActivity(intent);
			// Waits up to 2 seconds for DeviceHelper to report a resumed MobUIShell, and returns
			// early if interrupted.
			long deadline = System.currentTimeMillis() + 2000;
			while (!(DeviceHelper.getInstance(this).getTopActivity() instanceof MobUIShell) && System.currentTimeMillis() < deadline) {
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	@Test
	public void unionPayEndsWhenItsScreenIsCreatedBeforeThePayerWaits() throws Exception {
		// Set up last, so DeviceHelper reports this Activity as the top one when the payment
		// begins.
		Robolectric.buildActivity(ShellFirstActivity.class).setup();
		assertEquals(PayResult.PAYCODE_OK, payByUnionPay(order("A9", 100), true, false, "success").getPayCode());
	}

	@Test
	public void exceptionDuringPaymentEndsAsChannelError() throws Exception {
		PayResult result = PayExample.pay(PaySDK.createMobPayAPI(UnionPayAPI.class), order("A10", 100), new OnPayListener<Order>() {
			public boolean onWillPay(String ticketId, Order order, MobPayAPI api) {
				// The test expects the thrown message as payMessage with CHANNEL_ERROR, and passes
				// null as answer because no plugin screen should start.
				throw new IllegalStateException("app failed");
			}

			public void onPayEnd(PayResult result, Order order, MobPayAPI api) {}
		}, null);
		assertEquals(PayResult.PAYCODE_CHANNEL_ERROR, result.getPayCode());
		assertEquals("app failed", result.getPayMessage());
	}

	@Test
	public void sandboxGivesThePluginMode01() throws Exception {
		PaySDK.useSandbox(true);
		payByUnionPay(order("A8", 100), false, false, "success");
		// JUnit makes a new instance for each test, so index 0 is this payment's mode.
		assertEquals("01", pluginModes.get(0));
	}

}
