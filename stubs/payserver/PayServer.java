// Stand-in for the library's payment server (a billing service, not rebuilt): plain HTTP on 127.0.0.1,
// tickets in memory, and every ticket unpaid until a test's own call to markPaid.
package payserver;

import com.mob.tools.utils.Hashon;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class PayServer {

	private static final Map<Integer, String> CHANNEL_NAMES = Map.of(50, "alipay", 22, "wx", 53, "unionpay");

	/** 服务器的一个错误回答：HTTP状态码及其说明 */
	private static class Refusal extends Exception {
		final int status;

		Refusal(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	private interface Endpoint {
		Object answer(HashMap<String, Object> params) throws Refusal;
	}

	private final Hashon hashon = new Hashon();
	private final ArrayList<Integer> channels = new ArrayList<Integer>();
	private final ConcurrentHashMap<String, HashMap<String, Object>> tickets = new ConcurrentHashMap<String, HashMap<String, Object>>();
	private final ConcurrentHashMap<String, Long> paidAt = new ConcurrentHashMap<String, Long>();
	private final AtomicLong ticketCount = new AtomicLong();
	private final SecureRandom random = new SecureRandom();
	private final HttpServer server;

	/** 在本机空闲端口启动；channels为应用可用的渠道代码 */
	public PayServer(int... channels) throws IOException {
		for (int channel : channels) {
			this.channels.add(channel);
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		serve("/conf", this::conf);
		serve("/ticket", this::createTicket);
		serve("/ticket/tid", this::ticket);
		serve("/result", this::result);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** 标记票据已付款；只由测试调用 */
	public void markPaid(String ticketId) {
		paidAt.put(ticketId, System.currentTimeMillis());
	}

	private void serve(final String path, final Endpoint endpoint) {
		server.createContext(path, exchange -> {
			HashMap<String, Object> body = new HashMap<String, Object>();
			int status = 200;
			try {
				if (!path.equals(exchange.getRequestURI().getPath())) {
					throw new Refusal(404, "no such path");
				}
				HashMap<String, Object> params = hashon.fromJson(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				if (null == params || text(params, "appkey").isEmpty()) {
					throw new Refusal(400, "appkey is missing");
				}
				body.put("res", endpoint.answer(params));
			} catch (Refusal r) {
				status = r.status;
				body.put("error", r.getMessage());
			} catch (RuntimeException e) {
				status = 400;
				body.put("error", "bad request: " + e.getMessage());
			}
			body.put("status", status);
			reply(exchange, status, hashon.fromHashMap(body));
		});
	}

	private static void reply(HttpExchange exchange, int status, String json) throws IOException {
		byte[] data = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, data.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(data);
		}
	}

	private Object conf(HashMap<String, Object> params) {
		ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int code : channels) {
			String name = CHANNEL_NAMES.getOrDefault(code, String.valueOf(code));
			list.add(Map.of("code", code, "name", name, "id", name));
		}
		Map<String, Object> host = Map.of("host", "127.0.0.1", "port", server.getAddress().getPort());
		return Map.of("timestamp", System.currentTimeMillis(), "channel", list,
				"server", Map.of("conf", host, "api", host));
	}

	private Object createTicket(HashMap<String, Object> params) throws Refusal {
		int channel = ((Number) params.get("channel")).intValue();
		String orderId = text(params, "orderId");
		String amount = text(params, "amount");
		if (!channels.contains(channel)) {
			throw new Refusal(403, "channel " + channel + " is not open to this app");
		}
		if (!amount.matches("[0-9]{1,12}") || 0 == Long.parseLong(amount)) {
			throw new Refusal(400, "amount must be a positive whole number: " + amount);
		}
		if (orderId.isEmpty()) {
			throw new Refusal(400, "orderId is missing");
		}
		String id = String.format("%d%06d", System.currentTimeMillis(), ticketCount.incrementAndGet());
		HashMap<String, Object> ticket = new HashMap<String, Object>();
		ticket.put("id", id);
		ticket.put("channel", channel);
		if (50 == channel) {
			ticket.put("alipay", Map.of("orderStr", "out_trade_no=" + orderId + "&total_amount=" + amount
					+ "&subject=" + text(params, "subject") + "&ticket=" + id));
		} else if (22 == channel) {
			TreeMap<String, Object> wx = new TreeMap<String, Object>();
			wx.put("appid", "wx" + digest(text(params, "appkey")).substring(0, 16));
			wx.put("partnerid", digest(orderId).substring(0, 10));
			wx.put("prepayid", "wx" + id);
			wx.put("package", "Sign=WXPay");
			wx.put("noncestr", Long.toHexString(random.nextLong()));
			wx.put("timestamp", System.currentTimeMillis() / 1000);
			wx.put("sign", digest(wx.toString() + amount).substring(0, 32).toUpperCase());
			ticket.put("wx", wx);
		} else if (53 == channel) {
			ticket.put("unionpay", Map.of("tn", id));
		}
		tickets.put(id, ticket);
		return ticket;
	}

	private HashMap<String, Object> ticket(HashMap<String, Object> params) throws Refusal {
		String ticketId = text(params, "ticketId");
		HashMap<String, Object> ticket = tickets.get(ticketId);
		if (null == ticket) {
			throw new Refusal(404, "unknown ticket: " + ticketId);
		}
		return ticket;
	}

	private Object result(HashMap<String, Object> params) throws Refusal {
		String ticketId = (String) ticket(params).get("id");
		Long payAt = paidAt.get(ticketId);
		return Map.of("ticketId", ticketId, "result", null != payAt ? 2 : 1, "payAt", null != payAt ? payAt : 0L);
	}

	private static String text(HashMap<String, Object> params, String key) {
		Object value = params.get(key);
		return null == value ? "" : String.valueOf(value);
	}

	private static String digest(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

}
