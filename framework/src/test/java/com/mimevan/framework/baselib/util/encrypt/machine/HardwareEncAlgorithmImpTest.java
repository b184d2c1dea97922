/*
 * Tests HardwareEncAlgorithmImp against an HsmStandIn server started once for the class and
 * stopped after all tests. The result of its start(0) is passed as the port. The tests cover DES
 * and triple-DES round trips, generated keys, RSA keys held under numeric indexes, a PIN block
 * recomputed locally with the JDK cipher, and MAC stability.
 */
package com.mimevan.framework.baselib.util.encrypt.machine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.dalrevex.api.HSMException;
import com.google.common.io.BaseEncoding;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.HsmStandIn;

public class HardwareEncAlgorithmImpTest {
	private static final BaseEncoding HEX = BaseEncoding.base16();
	private static HsmStandIn hsm;
	private static HardwareEncAlgorithmImp imp;

	@BeforeClass
	public static void start() throws Exception {
		hsm = new HsmStandIn(4);
		imp = new HardwareEncAlgorithmImp("127.0.0.1", hsm.start(0), 10000, 4, "ABCD");
	}

	@AfterClass
	public static void stop() throws Exception {
		hsm.stop();
	}

	@Test
	public void desAndTripleDesRoundTrip() throws Exception {
		String cipher = imp.desEncrypt("0123456789ABCDEF", "hello 加密");
		// Results are hex text, so the ciphertext is hex-decoded before desDecrypt, and its result
		// is hex-decoded again before being read as UTF-8.
		assertEquals("hello 加密", new String(HEX.decode(imp.desDecrypt("0123456789ABCDEF", HEX.decode(cipher))), "utf-8"));

		String zek = imp.generateZEK();
		assertEquals(33, zek.length());
		assertTrue(zek.startsWith("X"));
		// A generated key is 33 characters starting with X, and the X is cut off before use.
		String key = zek.substring(1);
		cipher = imp.TripleDesEncrypt(key, "triple");
		assertEquals("triple", new String(HEX.decode(imp.TripleDesDecrypt(key, HEX.decode(cipher))), "utf-8"));
		// The same plaintext under another generated key must give different ciphertext.
		assertNotEquals(cipher, imp.TripleDesEncrypt(imp.generateZAK().substring(1), "triple"));
	}

	@Test(expected = HSMException.class)
	public void keyOfWrongLengthThrows() throws Exception {
		// A 16-character key is too short for TripleDesEncrypt, which throws HSMException.
		imp.TripleDesEncrypt("0123456789ABCDEF", "plain");
	}

	@Test
	public void rsaByIndexAndVerify() {
		String publicKey = imp.generateRSA(3, 1024);
		// A 1024-bit RSA block is 128 bytes, which is 256 hex characters.
		assertEquals(256, imp.rsaEncryptByPublicKey(3, "data").length());
		String sign = imp.rsaEncryptByPrivateKey(3, "签名原文");
		assertTrue(imp.verifyRSA(publicKey, "签名原文", sign));
		assertFalse(imp.verifyRSA(publicKey, "签名原文!", sign));
		// Index 17 holds no generated key, so the call returns null.
		assertEquals(null, imp.rsaEncryptByPrivateKey(17, "no key here"));
	}

	@Test
	public void pinUnderZpkIsIso9564Format0() throws Exception {
		String zpk = imp.generateZPK().substring(1);
		byte[] block = HEX.decode("06123456FFFFFFFF");
		// The account field is 0000 followed by the twelve account digits before the last one
		// (588011234567), and it is XORed into the PIN field for 123456.
		byte[] account = HEX.decode("0000588011234567");
		for (int i = 0; i < 8; i++) {
			block[i] ^= account[i];
		}
		// The 16-byte key is extended to 24 bytes by repeating its first half, giving the K1 K2 K1
		// layout that the JDK DESede cipher takes.
		byte[] k = HEX.decode(zpk + zpk.substring(0, 16));
		Cipher des = Cipher.getInstance("DESede/ECB/NoPadding");
		des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DESede"));
		assertEquals(HEX.encode(des.doFinal(block)), imp.pinEncrypt(zpk, "6225880112345678", "123456"));
	}

	@Test
	public void macIsStablePerKey() {
		String zak = imp.generateZAK().substring(1);
		String mac = imp.macEncrypt(zak, "0123456789abcdefXYZ");
		assertTrue(mac.matches("[0-9A-F]{16}"));
		assertEquals(mac, imp.macEncrypt(zak, "0123456789abcdefXYZ"));
		assertNotEquals(mac, imp.macEncrypt(zak, "0123456789abcdefXYz"));
		// A 4-character key makes macEncrypt return an empty string instead of throwing.
		assertEquals("", imp.macEncrypt("0123", "data"));
	}
}
