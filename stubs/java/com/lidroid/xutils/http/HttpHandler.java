// Stand-in for xUtils 2 (com.lidroid.xutils.http.HttpHandler), which no registry serves: only the
// members this project uses. The transfer itself is done by the subclass that runs it.
package com.lidroid.xutils.http;

import com.lidroid.xutils.http.callback.RequestCallBack;

public class HttpHandler<T> {

	public enum State {
		WAITING, STARTED, LOADING, CANCELLED, FAILURE, SUCCESS
	}

	private final RequestCallBack<T> callback;
	private volatile State state = State.WAITING;

	public HttpHandler(RequestCallBack<T> callback) {
		this.callback = callback;
	}

	public RequestCallBack<T> getRequestCallBack() {
		return callback;
	}

	public State getState() {
		return state;
	}

	protected void setState(State state) {
		this.state = state;
	}

	public boolean isCancelled() {
		return state == State.CANCELLED;
	}

	/**
	 * Marks the request cancelled and tells the callback at once, on the calling thread.
	 */
	public void cancel() {
		if (state == State.CANCELLED) {
			return;
		}
		state = State.CANCELLED;
		if (callback != null) {
			callback.onCancelled();
		}
	}
}
