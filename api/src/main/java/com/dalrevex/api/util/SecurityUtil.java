/*
 * Static helpers that compute a SHA-1 digest, prefix a key string by its length (none for 16
 * characters, X for 32, Y for 48), and trim an account to at most 12 characters before its last
 * one.
 */
package com.dalrevex.api.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SecurityUtil {
	/**
	 * sha1加密
	 * 
	 * @param in
	 *            需要加密的byte数组
	 * @return 加密后的byte数组
	 * @throws NoSuchAlgorithmException
	 */
	public static byte[] sha1(byte[] in) throws NoSuchAlgorithmException {
		MessageDigest algorithm = MessageDigest.getInstance("SHA1");
		algorithm.update(in);
		return algorithm.digest();
	}
	
	
	public static String getRacalKeyString(String key)
			throws Exception {
		// Passing the key's own length always satisfies the length check, so only the switch can
		// reject the key.
		return getRacalKeyString(key.length(), key);
	}
	
	/**
	 * 解析racal秘钥为可传输格式
	 */
	public static String getRacalKeyString(int keyLength, String key)
			throws Exception {
		if (keyLength < 0 || keyLength != key.length()) {
			throw new Exception("getRacalKeyString error");
		}
		switch (keyLength) {
		case 16:
			return key;
		case 32:
			return "X" + key;
		case 48:
			return "Y" + key;
		default:
			throw new Exception("key length is not right");
		}
	}
	
	/**
	 * 取账号去掉最后一位后的最右12位（不足时取去掉最后一位后的全部）
	 */
	public static String purifyAccount(String account){
		int len = account.length();
		int end = len - 1;
		// For a 15-character account, end is 14 and begin is 2, which yields 12 characters. The
		// account must be non-empty.
		int begin = len <= 13 ? 0 : end - 12;
		return account.substring(begin, end);
	}
}
