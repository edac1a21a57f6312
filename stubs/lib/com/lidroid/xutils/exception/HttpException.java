/* Stand-in for xUtils 2's HttpException (xUtils 2 is not served by any registry): a failed request, by HTTP status or by I/O error. */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	/** A reply with a status other than 2xx; nothing reads the code back, so only the message is kept. */
	public HttpException(int exceptionCode, String detailMessage) {
		super(detailMessage);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
