/*
 * Declares one close method, with no arguments, for implementers to supply.
 */
package com.tb.fuliba.inf;

/** 
 * @Description  关闭接口
 */
public interface CloseInf {

	public void close();
}
