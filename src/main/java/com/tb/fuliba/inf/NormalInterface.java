/*
 * Declares one doPost method that receives an integer data index.
 */
package com.tb.fuliba.inf;

public interface NormalInterface {

	public void doPost(int dataIndex);
}
