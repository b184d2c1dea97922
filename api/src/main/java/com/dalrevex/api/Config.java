package com.dalrevex.api;

/**
 * 指令格式配置
 */
public class Config {
	/**
	 * 消息头长度，由HsmApi构造时设置
	 */
	public static int HEAD_LEN = 8;
	/**
	 * 消息头内容，取前HEAD_LEN个字符
	 */
	public static String HEAD_8 = "00000000";
	/**
	 * 指令长度前缀字节数（高位在前）
	 */
	public static final int LENGTH_DATA_LENGTH = 2;
	/**
	 * 响应代码长度
	 */
	public static final int RESPONSE_CODE_LENGTH = 2;
	/**
	 * 错误代码长度
	 */
	public static final int ERROR_CODE_LENGTH = 2;
}
