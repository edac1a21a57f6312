/*
 * Declares one doPost method that receives one String from callers.
 */
package com.tb.fuliba.inf;

public interface StringInf {

	public void doPost(String str);
}
