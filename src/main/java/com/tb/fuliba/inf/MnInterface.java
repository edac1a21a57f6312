/*
 * Declares one doPost method that receives an MnBo value from callers.
 */
package com.tb.fuliba.inf;

import com.tb.fuliba.bo.MnBo;

public interface MnInterface {

	public void doPost(MnBo bo);
}
