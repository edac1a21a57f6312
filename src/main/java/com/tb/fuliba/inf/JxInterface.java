/*
 * Declares one doPost method that receives a JxBo value from callers.
 */
package com.tb.fuliba.inf;

import com.tb.fuliba.bo.JxBo;

public interface JxInterface {

	public void doPost(JxBo bo);
}
