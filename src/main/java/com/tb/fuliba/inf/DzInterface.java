/*
 * Declares three doPost overloads, one each for DzBo, DzImgBo and DzTextBo values.
 */
package com.tb.fuliba.inf;

import com.tb.fuliba.bo.DzBo;
import com.tb.fuliba.bo.DzImgBo;
import com.tb.fuliba.bo.DzTextBo;

public interface DzInterface {

	public void doPost(DzBo bo);
	public void doPost(DzImgBo bo);
	public void doPost(DzTextBo bo);
}
