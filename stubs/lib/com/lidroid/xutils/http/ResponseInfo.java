/* Stand-in for xUtils 2's ResponseInfo (xUtils 2 is not served by any registry): the result of a request, a String or the downloaded File. */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	public T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
