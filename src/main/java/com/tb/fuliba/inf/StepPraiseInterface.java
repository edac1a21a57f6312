/*
 * Declares one doPost method taking an integer mode and a position.
 */
package com.tb.fuliba.inf;

public interface StepPraiseInterface {

	public void doPost(int mode, int position);
}
