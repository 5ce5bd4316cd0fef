// Stand-in for the maker's server client: POSTs the params as plain JSON over HTTP and returns the answer's "res".
package com.mob;

import com.mob.tools.utils.Hashon;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

public class MobCommunicator {

	/** 服务器返回非200状态时抛出，message为服务器返回的JSON */
	public static class NetworkError extends Exception {
		public NetworkError(String message) {
			super(message);
		}
	}

	private final Hashon hashon = new Hashon();

	// 真实客户端用这些参数加密通信；替身以明文JSON通信，不使用它们
	public MobCommunicator(int keySize, String modulus, String exponent) {}

	/**
	 * 设置了系统属性mob.server（如http://127.0.0.1:PORT）时，以它替换url的协议、主机和端口。
	 * 最后一个参数替身不使用。
	 */
	public Object requestSynchronized(HashMap<String, Object> params, String url, boolean unused) throws Throwable {
		String server = System.getProperty("mob.server");
		if (null != server && !server.isEmpty()) {
			url = server + new URL(url).getFile();
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		try (OutputStream out = conn.getOutputStream()) {
			out.write(hashon.fromHashMap(params).getBytes(StandardCharsets.UTF_8));
		}
		int code = conn.getResponseCode();
		String body;
		try (InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream()) {
			body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			conn.disconnect();
		}
		if (200 != code) {
			throw new NetworkError(body);
		}
		return hashon.fromJson(body).get("res");
	}

}
