/*
 * Runs single DES and triple DES in ECB mode with no cipher padding, after right-padding the data
 * with zero bytes to a multiple of 8. The byte-array methods do the work. The String overloads
 * decode their hex inputs, delegate to them, and re-encode the result as upper-case hex. Every
 * path ends in crypt, which wraps any cipher failure, such as a bad key length, in
 * IllegalArgumentException.
 */
package com.mimevan.framework.baselib.util.encrypt;

import com.mimevan.framework.baselib.util.base.ByteUtil;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 
 * 描述：DES 与 3DES（ECB，数据不足8字节整数倍时右补0x00）
 *
 */
public class Enc3DESUtil {

	/**
	 * DES加密
	 * @param key 8字节密钥
	 */
	public static byte[] des_crypt(byte[] key, byte[] data) {
		return crypt("DES", key, data, Cipher.ENCRYPT_MODE);
	}

	/**
	 * DES解密
	 * @param key 8字节密钥
	 */
	public static byte[] des_decrypt(byte[] key, byte[] data) {
		return crypt("DES", key, data, Cipher.DECRYPT_MODE);
	}

	/**
	 * 3DES加密
	 * @param key 16字节(K1K2，按K1K2K1使用)或24字节密钥
	 */
	public static byte[] trides_crypt(byte[] key, byte[] data) {
		return crypt("DESede", tripleKey(key), data, Cipher.ENCRYPT_MODE);
	}

	/**
	 * 3DES解密
	 */
	public static byte[] trides_decrypt(byte[] key, byte[] data) {
		return crypt("DESede", tripleKey(key), data, Cipher.DECRYPT_MODE);
	}

	/**
	 * DES加密，数据与密钥均为十六进制字符串，返回大写十六进制
	 */
	public static String des_crypt(String hexData, String hexKey) {
		// The hex overloads take the data first and the key second, the reverse of the byte-array
		// methods.
		return hex(des_crypt(ByteUtil.hexToBytes(hexKey), ByteUtil.hexToBytes(hexData)));
	}

	public static String des_decrypt(String hexData, String hexKey) {
		return hex(des_decrypt(ByteUtil.hexToBytes(hexKey), ByteUtil.hexToBytes(hexData)));
	}

	public static String trides_crypt(String hexData, String hexKey) {
		return hex(trides_crypt(ByteUtil.hexToBytes(hexKey), ByteUtil.hexToBytes(hexData)));
	}

	public static String trides_decrypt(String hexData, String hexKey) {
		return hex(trides_decrypt(ByteUtil.hexToBytes(hexKey), ByteUtil.hexToBytes(hexData)));
	}

	private static String hex(byte[] bytes) {
		return ByteUtil.byteArr2HexString(bytes).toUpperCase();
	}

	/**
	 * A 16-byte key K1K2 is stretched to the 24 bytes K1K2K1 by copying its first 8 bytes to
	 * offset 16. A key of any other length is passed through unchanged, and the cipher accepts or
	 * rejects it.
	 */
	private static byte[] tripleKey(byte[] key) {
		if (key.length != 16) {
			return key;
		}
		byte[] k = Arrays.copyOf(key, 24);
		System.arraycopy(key, 0, k, 16, 8);
		return k;
	}

	private static byte[] crypt(String algorithm, byte[] key, byte[] data, int mode) {
		try {
			Cipher cipher = Cipher.getInstance(algorithm + "/ECB/NoPadding");
			cipher.init(mode, new SecretKeySpec(key, algorithm));
			// Rounds the length up to the next multiple of 8: 13 bytes become 16, 16 stay 16, and
			// 0 stays 0. Arrays.copyOf fills the added bytes with zeros. Decryption also returns
			// the padded length, so trailing zeros are not stripped.
			return cipher.doFinal(Arrays.copyOf(data, (data.length + 7) / 8 * 8));
		} catch (Exception e) {
			throw new IllegalArgumentException(algorithm + " failed: " + e.getMessage(), e);
		}
	}
}
