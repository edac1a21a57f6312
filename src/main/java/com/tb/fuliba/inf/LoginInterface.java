/*
 * Declares one login method that receives a UserInfo object from callers.
 */
package com.tb.fuliba.inf;

import com.tb.fuliba.bo.UserInfo;

public interface LoginInterface {

	public void login(UserInfo info);
}
