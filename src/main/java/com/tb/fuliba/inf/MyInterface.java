/*
 * Declares one doPost method that receives a ContentBo value from callers.
 */
package com.tb.fuliba.inf;

import com.tb.fuliba.bo.ContentBo;

public interface MyInterface {

	public void doPost(ContentBo bo);
}
