/*
 * Provides RSA public-key encryption, plus SHA1withRSA signing and verification, over the UTF-8
 * bytes of strings. Binary results travel as hex strings through ByteUtil. Keys arrive as strings
 * and the package's key utility turns them into key objects on every call, so nothing is cached
 * between calls.
 */
package com.mimevan.framework.baselib.util.encrypt;

import com.mimevan.framework.baselib.util.base.ByteUtil;

import java.io.UnsupportedEncodingException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;

import javax.crypto.Cipher;

import org.apache.commons.codec.DecoderException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChinaumsRsaImp {

	private static final Logger logger = LoggerFactory.getLogger(ChinaumsRsaImp.class);

	public static String encryptByRSA(String pubKey, String data) throws DecoderException{
		byte[] b = null;
		try {
			b = encryptByRSA(pubKey, data.getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
			logger.warn("String, String - UnsupportedEncodingException e={}",e);
		}

		return ByteUtil.byteArr2HexString(b);
	}

	private static byte[] encryptByRSA(String pubKeyInByte, byte[] data) {
		try {
			PublicKey publicKey =ChinaumsKeyUtil.generatePublicKeyFromDer(pubKeyInByte);
			// PKCS#1 v1.5 padding limits the input to the key size in bytes minus 11, e.g. 245
			// bytes for a 2048-bit key. Longer input makes doFinal throw, and the catch below
			// turns that into a null return.
			Cipher cp = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cp.init(Cipher.ENCRYPT_MODE, publicKey);
			return cp.doFinal(data);
		} catch (Exception e) {
			logger.warn("String, byte[] - Exception e={}",e);
		}
		return null;
	}
	
	/**
	 * 签名
	 * @param plainText
	 * @param key
	 * @throws Exception
	 */
	public static String sign(String plainText,String key) throws Exception {
		// The signature covers the UTF-8 bytes and comes back hex-encoded, so verify must get the
		// same text and that same hex string.
		byte[] dataBytes = plainText.getBytes("UTF-8");
		java.security.Signature s = java.security.Signature.getInstance("SHA1withRSA");  
		PrivateKey pk = ChinaumsKeyUtil.getPrivateKey(key);
		s.initSign(pk);
		s.update(dataBytes);  
		byte[] signatureBytes = s.sign(); 
		String sign = ByteUtil.byteArr2HexString(signatureBytes);
		logger.debug("sign is :{} ", sign);
		return sign;
	}

	/**
	 * 验签
	 * @param plainText 原串
	 * @param pubKey	公钥
	 * @param sign	签名	
	 * @throws Exception
	 */
	public static boolean verify(String plainText,String pubKey,String sign) throws Exception {
		byte[] dataBytes =plainText.getBytes("UTF-8");
		java.security.Signature s = java.security.Signature.getInstance("SHA1withRSA");  
		s.initVerify(ChinaumsKeyUtil.generatePublicKeyFromDer(pubKey));
		s.update(dataBytes);  
		// The signature is hex-decoded before checking, and a mismatch returns false rather than
		// throwing.
		boolean b = s.verify(ByteUtil.hexString2ByteArray(sign));
		logger.debug("verify result is : {}", b);
		return b;
	}

}
