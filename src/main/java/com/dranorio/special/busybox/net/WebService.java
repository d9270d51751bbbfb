package com.dranorio.special.busybox.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * GET requests whose responses go to a loopj handler (e.g. a DownloadHttpResponseHandler that writes
 * the body to a file).
 */
public class WebService {

	/**
	 * In ms, used for both connecting and waiting for data.
	 */
	private static final int TIMEOUT = 15000;

	/**
	 * Plain http only: the TLS socket factory of httpclient 4.5 clashes with the old
	 * org.apache.http.conn.ssl classes that Android itself carries.
	 */
	private static final HttpClient sClient = HttpClients.custom()
			.setConnectionManager(new PoolingHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
					.register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
			.setDefaultRequestConfig(RequestConfig.custom().setConnectTimeout(TIMEOUT).setSocketTimeout(TIMEOUT).build())
			.build();
	/**
	 * One daemon thread per running request, reused when idle.
	 */
	private static final ExecutorService sExecutor = Executors.newCachedThreadPool(r -> {
		Thread thread = new Thread(r, "WebService");
		thread.setDaemon(true);
		return thread;
	});

	/**
	 * Returns at once; the result arrives through responseHandler. An https url cannot connect, as
	 * only the http scheme is registered.
	 */
	public static void requestGet(String url, AsyncHttpResponseHandler responseHandler) {
		sExecutor.execute(new AsyncHttpRequest(sClient, new HttpGet(url), responseHandler));
	}
}
