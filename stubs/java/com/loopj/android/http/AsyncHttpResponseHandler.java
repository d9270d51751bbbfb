// Stand-in for the modified android-async-http (loopj 1.4.3) AsyncHttpResponseHandler that
// DownloadHttpResponseHandler extends; no registry serves this version. Only the members used here.
package com.loopj.android.http;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.util.EntityUtils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Results are delivered through a Handler on the looper of the thread that created the handler
 * (the main looper when that thread has none).
 */
public class AsyncHttpResponseHandler {

	protected static final int SUCCESS_MESSAGE = 0;
	protected static final int FAILURE_MESSAGE = 1;

	private final Handler handler;

	public AsyncHttpResponseHandler() {
		Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
		handler = new Handler(looper) {
			@Override
			public void handleMessage(Message msg) {
				AsyncHttpResponseHandler.this.handleMessage(msg);
			}
		};
	}

	/**
	 * @param headers the response headers, one "Name: value" a line
	 */
	public void onSuccess(int statusCode, String headers, String content) {
	}

	public void onFailure(Throwable error, String content) {
	}

	protected void sendSuccessMessage(int statusCode, Header[] headers, String responseBody) {
		sendMessage(obtainMessage(SUCCESS_MESSAGE, new Object[]{statusCode, headers, responseBody}));
	}

	protected void sendFailureMessage(Throwable e, String responseBody) {
		sendMessage(obtainMessage(FAILURE_MESSAGE, new Object[]{e, responseBody}));
	}

	protected void sendFailureMessage(Throwable e, byte[] responseBody) {
		sendMessage(obtainMessage(FAILURE_MESSAGE, new Object[]{e, responseBody}));
	}

	protected void sendMessage(Message msg) {
		handler.sendMessage(msg);
	}

	protected Message obtainMessage(int responseMessage, Object response) {
		return handler.obtainMessage(responseMessage, response);
	}

	protected void handleMessage(Message msg) {
		Object[] response = (Object[]) msg.obj;
		switch (msg.what) {
		case SUCCESS_MESSAGE:
			StringBuilder headers = new StringBuilder();
			if (response[1] != null) {
				for (Header header : (Header[]) response[1]) {
					headers.append(header.getName()).append(": ").append(header.getValue()).append('\n');
				}
			}
			onSuccess((Integer) response[0], headers.toString(), (String) response[2]);
			break;
		case FAILURE_MESSAGE:
			Object body = response[1];
			onFailure((Throwable) response[0], body instanceof byte[] ? new String((byte[]) body) : (String) body);
			break;
		default:
			break;
		}
	}

	/**
	 * Called on the request thread with the whole response: reads the body as text.
	 */
	void sendResponseMessage(HttpResponse response) {
		StatusLine status = response.getStatusLine();
		String responseBody = null;
		try {
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				responseBody = EntityUtils.toString(entity, "UTF-8");
			}
		} catch (IOException e) {
			sendFailureMessage(e, (String) null);
			return;
		}
		if (status.getStatusCode() >= 300) {
			sendFailureMessage(new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()), responseBody);
		} else {
			sendSuccessMessage(status.getStatusCode(), response.getAllHeaders(), responseBody);
		}
	}
}
