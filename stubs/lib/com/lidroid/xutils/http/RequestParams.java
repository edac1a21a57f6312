/* Stand-in for xUtils 2's RequestParams (xUtils 2 is not served by any registry): headers, and body parameters sent form-urlencoded,
 * or as multipart/form-data when any of them is a file. */
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

	/** name, value pairs in the order added; read by HttpHandler. */
	final List<String[]> headers = new ArrayList<String[]>();
	/** name, then a String or a File, in the order added. */
	final List<Object[]> body = new ArrayList<Object[]>();

	public void addHeader(String name, String value) {
		headers.add(new String[] { name, value });
	}

	public void addBodyParameter(String name, String value) {
		body.add(new Object[] { name, value == null ? "" : value });
	}

	public void addBodyParameter(String name, File file) {
		body.add(new Object[] { name, file });
	}
}
