/* Stand-in for Umeng push's UMessage (a push service that cannot be had): a pushed message's extra key-value pairs. */
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

public class UMessage {

	public Map<String, String> extra = new HashMap<String, String>();
}
