/*
 * Rebuilds RSA keys from hex strings. The hex is decoded to bytes and handed to the JDK KeyFactory
 * as an X.509 public-key spec or a PKCS#8 private-key spec. Bytes that do not form a valid
 * encoding make the KeyFactory throw a GeneralSecurityException to the caller.
 */
package com.mimevan.framework.baselib.util.encrypt;

import com.mimevan.framework.baselib.util.base.ByteUtil;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * 描述：RSA 密钥还原，密钥以十六进制 DER 编码传入
 */
public class ChinaumsKeyUtil {

	/**
	 * @param hexDer 公钥 X.509 DER 编码的十六进制
	 */
	public static PublicKey generatePublicKeyFromDer(String hexDer) throws GeneralSecurityException {
		return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(ByteUtil.hexToBytes(hexDer)));
	}

	/**
	 * @param key 私钥 PKCS#8 DER 编码的十六进制
	 */
	public static PrivateKey getPrivateKey(String key) throws GeneralSecurityException {
		return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(ByteUtil.hexToBytes(key)));
	}
}
