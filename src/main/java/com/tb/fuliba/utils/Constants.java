package com.tb.fuliba.utils;

/**
 * 常量
 */
public class Constants {
	// 复制段子时加在后面的尾巴
	public static final String TAIL_STR = "\n——来自福利吧";
}
