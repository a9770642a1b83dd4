/*
 * HTTP GET helper plus a background queue for reports. pushData adds {url, data} pairs to an
 * unbounded queue. The one daemon thread started by startThread takes them in order and sends each
 * as a GET with a single data parameter. Pairs pushed before the thread starts wait in the queue.
 */
package com.u8.sdk.utils;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class U8HttpUtils {

	private static final String TAG = "U8SDK";
	/**待发送的上报：{url, data}**/
	private static final BlockingQueue<String[]> reports = new LinkedBlockingQueue<String[]>();
	private static Thread sendThread;

	/**GET请求，参数URL编码后放在查询串中；返回响应内容，失败时返回null**/
	public static String httpGet(String url, Map<String, String> params) {
		StringBuilder query = new StringBuilder(url);
		for (Map.Entry<String, String> param : params.entrySet()) {
			query.append(query.length() == url.length() ? '?' : '&')
				 .append(URLEncoder.encode(param.getKey(), StandardCharsets.UTF_8)).append('=')
				 .append(URLEncoder.encode(param.getValue(), StandardCharsets.UTF_8));
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(query.toString()).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			// A status of 400 or more makes getInputStream throw, so both failed connections and
			// error responses end as null.
			try (InputStream in = conn.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			Log.e(TAG, "http get failed: " + url, e);
			return null;
		}
	}

	/**加入一条上报，由startThread启动的线程按顺序发送**/
	public static void pushData(String url, String data) {
		reports.add(new String[] {url, data});
	}

	/**启动发送线程，只启动一次**/
	public static synchronized void startThread() {
		// Together with synchronized, this check means only the first call creates the thread.
		if (sendThread != null) {
			return;
		}
		sendThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					try {
						String[] report = reports.take();
						// The response is ignored; a failed report is logged by httpGet and
						// dropped, not retried.
						httpGet(report[0], Collections.singletonMap("data", report[1]));
					} catch (InterruptedException e) {
						// An interrupt ends the loop, but sendThread stays set, so startThread
						// will not start another thread.
						return;
					}
				}
			}
		}, "U8HttpUtils");
		// As a daemon, a thread blocked in take never keeps the process alive.
		sendThread.setDaemon(true);
		sendThread.start();
	}
}
