/*
 * Implements EncAlgorithm by delegating to in-process utilities: Enc3DESUtil for DES and triple
 * DES, the RSA helper class for encryption, signing and verification, PinUtil for PIN blocks and
 * MacUtil for MACs. The RSA methods log exceptions and return null or false instead of propagating
 * them.
 */
package com.mimevan.framework.baselib.util.encrypt.machine;

import com.mimevan.framework.baselib.util.encrypt.ChinaumsRsaImp;
import com.mimevan.framework.baselib.util.encrypt.Enc3DESUtil;
import com.mimevan.framework.baselib.util.encrypt.MacUtil;
import com.mimevan.framework.baselib.util.encrypt.PinUtil;

import org.apache.commons.codec.DecoderException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SoftwareEncAlgorithmImp implements EncAlgorithm {
	private static final Logger logger = LoggerFactory.getLogger(SoftwareEncAlgorithmImp.class);
	
	@Override
	public String getDesEncrypt(String plainText, String key) {
		return Enc3DESUtil.des_crypt(plainText, key);
	}

	@Override
	public String getDesDecrypt(String encStr, String key) {
		return Enc3DESUtil.des_decrypt(encStr, key);
	}

	@Override
	public String getRSAEncByPublicKey(String plainText, String key) {
		try {
			return ChinaumsRsaImp.encryptByRSA(key, plainText);
		} catch (DecoderException e) {
			logger.warn("String, String - DecoderException e={}",e);
			return null;
		}
	}

	/**
	 * Produces a hex-encoded SHA1withRSA signature of the text rather than raw RSA encryption.
	 */
	@Override
	public String getRSAEncByPrivateKey(String plainText, String key) {
		try {
			return ChinaumsRsaImp.sign(plainText, key);
		} catch (Exception e) {
			logger.warn("String, String - Exception e={}",e);
			return null;
		}
	}

	@Override
	public boolean verifyRSA(String plainText, String publicKey, String signText) {
		try {
			return ChinaumsRsaImp.verify(plainText, publicKey, signText);
		} catch (Exception e) {
			logger.warn("String, String, String - Exception e={}",e);
			return false;
		}
	}

	@Override
	public String get3DesEncrypt(String plainText, String key) {
		return Enc3DESUtil.trides_crypt(plainText, key);
	}

	@Override
	public String get3DesDecrypt(String encStr, String key) {
		return Enc3DESUtil.trides_decrypt(encStr, key);
	}

	/**
	 * PinUtil takes the password before the account, so the arguments are reordered here.
	 */
	@Override
	public String getPin(String account, String password, String pinKey) {
		return new PinUtil().three3desPan(password, account, pinKey);
	}

	/**
	 * MacUtil.MAC takes the key first and the data second.
	 */
	@Override
	public String getMac(String plain, String key) {
		return new MacUtil().MAC(key, plain);
	}

}
