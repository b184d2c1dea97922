/*
 * Checks SoftwareEncAlgorithmImp through EncAlgorithm against independently computed results: a
 * known DES vector, JDK-generated RSA keys and ciphers, and PIN block and MAC values rebuilt with
 * JDK ciphers. Keys and data are hex text. Bad inputs must give null or false, not exceptions.
 */
package com.mimevan.framework.baselib.util.encrypt.machine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.common.base.Strings;
import com.google.common.io.BaseEncoding;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class SoftwareEncAlgorithmImpTest {
	private static final BaseEncoding HEX = BaseEncoding.base16();
	private final EncAlgorithm enc = new SoftwareEncAlgorithmImp();

	@Test
	public void desAndTripleDesKnownVector() {
		// FIPS 46 worked example: key 133457799BBCDFF1, plain 0123456789ABCDEF
		assertEquals("85E813540F0AB405", enc.getDesEncrypt("0123456789ABCDEF", "133457799BBCDFF1"));
		assertEquals("0123456789ABCDEF", enc.getDesDecrypt("85E813540F0AB405", "133457799BBCDFF1"));
		// K1 = K2 makes 3DES collapse to DES
		assertEquals("85E813540F0AB405", enc.get3DesEncrypt("0123456789ABCDEF", "133457799BBCDFF1133457799BBCDFF1"));
		String key = "0123456789ABCDEFFEDCBA9876543210";
		// 20 hex digits are 10 bytes, not a whole number of 8-byte blocks, so only the first 20
		// characters of the decrypted text are compared.
		assertEquals("0123456789ABCDEF1122", enc.get3DesDecrypt(enc.get3DesEncrypt("0123456789ABCDEF1122", key), key).substring(0, 20));
	}

	@Test
	public void rsaEncryptSignAndVerify() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair pair = generator.generateKeyPair();
		String publicKey = HEX.encode(pair.getPublic().getEncoded());
		String privateKey = HEX.encode(pair.getPrivate().getEncoded());

		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
		String enc1 = enc.getRSAEncByPublicKey("公钥加密", publicKey);
		// Output is uppercased before decoding because Guava's base16 accepts only upper-case
		// digits. A successful JDK PKCS#1 decryption shows the padding used.
		assertEquals("公钥加密", new String(cipher.doFinal(HEX.decode(enc1.toUpperCase())), "UTF-8"));
		// The key 00 is not a parsable public key. 200 three-byte UTF-8 characters make 600 bytes,
		// more than the 117 that one 1024-bit PKCS#1 block can hold. Both cases give null.
		assertNull(enc.getRSAEncByPublicKey("公钥加密", "00"));
		assertNull(enc.getRSAEncByPublicKey(Strings.repeat("长", 200), publicKey));

		String sign = enc.getRSAEncByPrivateKey("签名原文", privateKey);
		assertTrue(enc.verifyRSA("签名原文", publicKey, sign));
		assertFalse(enc.verifyRSA("签名原文。", publicKey, sign));
		// An unparsable key makes verification return false rather than throw.
		assertFalse(enc.verifyRSA("签名原文", "00", sign));
	}

	@Test
	public void pinBlockIsAnsiX98() throws Exception {
		// PIN 123456 -> 06123456FFFFFFFF; account 6225880112345678 -> 0000588011234567; XOR below
		String key = "0123456789ABCDEFFEDCBA9876543210";
		Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
		// The double-length key becomes 24 bytes (K1 K2 K1) for the JDK DESede cipher.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(HEX.decode(key + key.substring(0, 16)), "DESede"));
		String expected = HEX.encode(cipher.doFinal(HEX.decode("06126CD6EEDCBA98")));
		assertEquals(expected, enc.getPin("6225880112345678", "123456", key));
	}

	@Test
	public void macIsAnsiX919() throws Exception {
		String key = "0123456789ABCDEFFEDCBA9876543210";
		// 32 and 16 hex digits are two blocks and one block, both whole 8-byte multiples, so no
		// padding is involved.
		for (String data : new String[] { "0123456789ABCDEF1122334455667788", "0123456789ABCDEF" }) {
			Cipher cbc = Cipher.getInstance("DES/CBC/NoPadding");
			// The expected MAC is built as follows: DES-CBC with the left key half and a zero IV
			// over all blocks. The last block is then decrypted with the right half and encrypted
			// again with the left half.
			cbc.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(HEX.decode(key.substring(0, 16)), "DES"), new IvParameterSpec(new byte[8]));
			byte[] chain = cbc.doFinal(HEX.decode(data));
			Cipher des = Cipher.getInstance("DES/ECB/NoPadding");
			des.init(Cipher.DECRYPT_MODE, new SecretKeySpec(HEX.decode(key.substring(16)), "DES"));
			byte[] mac = des.doFinal(chain, chain.length - 8, 8);
			des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(HEX.decode(key.substring(0, 16)), "DES"));
			assertEquals(HEX.encode(des.doFinal(mac)), enc.getMac(data, key));
		}
	}
}
