// Stand-in for xUtils 2 (com.lidroid.xutils.exception.HttpException), which no registry serves:
// only the members this project uses.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	public HttpException(String detailMessage) {
		super(detailMessage);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
