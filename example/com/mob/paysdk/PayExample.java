/*
 * Runs one payment end to end under Robolectric. It starts a local PayServer, points the SDK at it
 * through the mob.server system property, builds an order from system properties and pays it with
 * the chosen channel's API. The static pay helper, which the tests in this document also use,
 * drives the payment. It idles the main looper, builds each MobUIShell the library starts and
 * passes every other started Activity to a caller-supplied answer callback. The example's callback
 * answers only the UnionPay plugin screen, with the pay_result taken from the unionpay property.
 */
package com.mob.paysdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.mob.MobSDK;
import com.mob.tools.MobUIShell;
import com.unionpay.UPPayAssistEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;
import java.util.function.BiConsumer;

import payserver.PayServer;

/**
 * 示例：在Robolectric中完成应用和Android的部分，发起一次支付并打印结果。
 * mvn -q test -Dtest=PayExample -Dchannel=unionpay -Damount=100 -Dsubject=Book -DorderNo=A1
 * 可选 -Dticket=ID（支付已有票据）、-Dunionpay=success|cancel|fail（银联插件界面的回答）。
 */
@RunWith(RobolectricTestRunner.class)
public class PayExample {

	/**
	 * Maps the channel property to the API class given to PaySDK.createMobPayAPI; an unknown value
	 * makes Map.get return null, which is passed on as is.
	 */
	private static final Map<String, Class<? extends MobPayAPI>> CHANNELS = Map.of(
			"alipay", AliPayAPI.class, "wx", WXPayAPI.class, "unionpay", UnionPayAPI.class);

	@Test
	public void pay() throws Exception {
		MobSDK.init(RuntimeEnvironment.getApplication(), "example-appkey");
		PayServer server = new PayServer(50, 22, 53);
		// Set before paying so the SDK's requests during this run go to the local server just
		// started.
		System.setProperty("mob.server", server.url());
		// Gives the library a resumed Activity, which the lifecycle callbacks registered by
		// MobSDK.init record as the top activity.
		Robolectric.buildActivity(Activity.class).setup();

		Order order;
		// A ticket property takes precedence: the order then pays that existing ticket, and
		// orderNo, amount and subject are ignored.
		if (null != System.getProperty("ticket")) {
			TicketOrder ticketOrder = new TicketOrder();
			ticketOrder.setTicketId(System.getProperty("ticket"));
			order = ticketOrder;
		} else {
			PayOrder payOrder = new PayOrder();
			payOrder.setOrderNo(System.getProperty("orderNo", "A1"));
			// Integer.parseInt throws NumberFormatException for a non-numeric amount, so the run
			// fails before any payment starts.
			payOrder.setAmount(Integer.parseInt(System.getProperty("amount", "100")));
			payOrder.setSubject(System.getProperty("subject", "Book"));
			order = payOrder;
		}
		MobPayAPI api = PaySDK.createMobPayAPI(CHANNELS.get(System.getProperty("channel", "unionpay")));
		final String answer = System.getProperty("unionpay", "success");
		PayResult result = pay(api, order, new OnPayListener<Order>() {
			// Returning false lets the payment go on; PayFlowTest expects true to cancel it before
			// the plugin screen opens.
			public boolean onWillPay(String ticketId, Order order, MobPayAPI api) {
				System.out.println("onWillPay ticketId=" + ticketId);
				return false;
			}

			public void onPayEnd(PayResult result, Order order, MobPayAPI api) {
				System.out.println("onPayEnd payCode=" + result.getPayCode() + " payMessage=" + result.getPayMessage()
						+ " payChannelCode=" + result.getPayChannelCode() + " payChannelMessage=" + result.getPayChannelMessage());
			}
		}, (shell, started) -> {
			// Only the UnionPay plugin screen is answered, and any other started Activity is
			// ignored, so a channel that needs another screen answered gets no reply here.
			if (UPPayAssistEx.PAY_ACTIVITY.equals(started.getComponent().getClassName())) {
				// receiveResult hands RESULT_OK and the pay_result extra to the shell's
				// onActivityResult, as if the started plugin had finished.
				shadowOf(shell.get()).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("pay_result", answer));
			}
		});
		server.stop();
		// A null result means the helper hit its 30-second limit before onPayEnd.
		if (null == result) {
			throw new AssertionError("onPayEnd was not called");
		}
	}

	/**
	 * 调用pay()并空转主线程直到onPayEnd，返回其结果（超时为null）。库启动的MobUIShell由此建立，其它Activity交给answer(shell, intent)。
	 */
	public static PayResult pay(MobPayAPI api, Order order, final OnPayListener<Order> listener,
			BiConsumer<ActivityController<MobUIShell>, Intent> answer) throws Exception {
		// One-element array so the anonymous listener can hand the result back; the loop below
		// stops once it is set.
		final PayResult[] end = new PayResult[1];
		// Wraps the caller's listener. onPayEnd forwards before storing, so the loop ends only
		// after the caller's own onPayEnd has returned.
		api.pay(order, new OnPayListener<Order>() {
			public boolean onWillPay(String ticketId, Order order, MobPayAPI api) {
				return listener.onWillPay(ticketId, order, api);
			}

			public void onPayEnd(PayResult result, Order order, MobPayAPI api) {
				listener.onPayEnd(result, order, api);
				end[0] = result;
			}
		});
		Application app = RuntimeEnvironment.getApplication();
		ActivityController<MobUIShell> shell = null;
		// Overall 30-second limit; once past it, the method returns null.
		long deadline = System.currentTimeMillis() + 30000;
		while (null == end[0] && System.currentTimeMillis() < deadline) {
			// Runs tasks posted to the main looper on each pass, such as callbacks the library
			// delivers on the UI thread.
			shadowOf(Looper.getMainLooper()).idle();
			// Robolectric only queues started activities without launching them, so each one is
			// taken here and then built or answered.
			Intent started = shadowOf(app).getNextStartedActivity();
			if (null == started) {
				// A short sleep lets payment threads progress before the next idle pass.
				Thread.sleep(5);
				continue;
			}
			// Building the shell with its own intent runs its onCreate through onResume. The
			// controller is kept for answer, which gets null if another screen starts before any
			// MobUIShell.
			if (MobUIShell.class.getName().equals(started.getComponent().getClassName())) {
				shell = Robolectric.buildActivity(MobUIShell.class, started).setup();
			} else {
				answer.accept(shell, started);
			}
		}
		return end[0];
	}

}
