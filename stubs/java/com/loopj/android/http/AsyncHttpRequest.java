// Stand-in for android-async-http (loopj 1.4.3) AsyncHttpRequest, which no registry serves in the
// modified form this project uses: runs one request and hands the response to the handler.
package com.loopj.android.http;

import java.io.Closeable;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

public class AsyncHttpRequest implements Runnable {

	private final HttpClient client;
	private final HttpUriRequest request;
	private final AsyncHttpResponseHandler responseHandler;

	public AsyncHttpRequest(HttpClient client, HttpUriRequest request, AsyncHttpResponseHandler responseHandler) {
		this.client = client;
		this.request = request;
		this.responseHandler = responseHandler;
	}

	@Override
	public void run() {
		HttpResponse response = null;
		try {
			response = client.execute(request);
			responseHandler.sendResponseMessage(response);
		} catch (IOException e) {
			responseHandler.sendFailureMessage(e, (byte[]) null);
		} finally {
			// Closing drops the connection when the handler stopped before the end of the body.
			if (response instanceof Closeable) {
				try {
					((Closeable) response).close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
