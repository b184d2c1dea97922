/*
 * Declares string-in, string-out DES, triple-DES, RSA, PIN-block and MAC operations, with
 * verifyRSA alone returning a boolean. SoftwareEncAlgorithmImp implements it in-process.
 */
package com.mimevan.framework.baselib.util.encrypt.machine;

public interface EncAlgorithm {
	String getDesEncrypt(String plainText,String key);
	String getDesDecrypt(String encStr,String key);
	String get3DesEncrypt(String plainText,String key);
	String get3DesDecrypt(String encStr,String key);
	String getRSAEncByPublicKey(String plainText,String key);
	String getRSAEncByPrivateKey(String plainText,String key);
	boolean verifyRSA(String plainText,String publicKey,String signText);
	String getPin(String account,String password,String pinKey);
	String getMac(String plain,String key);
	
}
