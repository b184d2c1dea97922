/*
 * Runs HsmApi end to end against an HsmStandIn server that is started once for the whole class. It
 * covers RSA key generation, signing with a key blob or with a stored index, and symmetric
 * encrypt/decrypt round trips. It also checks the return codes for bad arguments and for an
 * unreachable host. Signatures are checked with the JDK's own SHA1withRSA verifier against the
 * public key the API returned. vk and vklen are shared static buffers that genKey overwrites, so
 * each test reads them right after its own genKey call.
 */
package com.dalrevex.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.HsmStandIn;

public class HsmApiTest {
	private static HsmStandIn hsm;
	private static HsmApi api;

	@BeforeClass
	public static void start() throws Exception {
		hsm = new HsmStandIn(8);
		// The port that start(0) returns is used here. The header length 8 matches the eight
		// characters of "HSMHEAD1".
		api = new HsmApi("127.0.0.1", hsm.start(0), 10000, 8, "HSMHEAD1");
	}

	@AfterClass
	public static void stop() throws Exception {
		hsm.stop();
	}

	/**
	 * Shared by every test and refilled by each genKey call, so their contents depend on which
	 * test ran last.
	 */
	private static byte[] vk = new byte[4096];
	private static int[] vklen = new int[1];

	private static PublicKey genKey(int index) throws Exception {
		byte[] pk = new byte[4096];
		int[] pklen = new int[1];
		assertEquals(0, api.UnionGenRSA(index, 1024, vk, vklen, pk, pklen));
		// The public key comes back as ASCII hex of a DER X.509 key. It is decoded to bytes before
		// KeyFactory parses it.
		byte[] der = hex(new String(pk, 0, pklen[0], StandardCharsets.US_ASCII));
		return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
	}

	private static boolean verifies(PublicKey key, byte[] data, byte[] sig, int siglen) throws Exception {
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initVerify(key);
		signature.update(data);
		return signature.verify(Arrays.copyOf(sig, siglen));
	}

	@Test
	public void genRsaAndRejectBadArguments() throws Exception {
		PublicKey key = genKey(99);
		assertEquals("RSA", key.getAlgorithm());
		assertEquals(1024, ((java.security.interfaces.RSAPublicKey) key).getModulus().bitLength());
		assertTrue(vklen[0] > 0);
		// A 1000-bit size and index 21 both give -1. A 10-byte public-key buffer gives -5.
		assertEquals(-1, api.UnionGenRSA(1, 1000, vk, vklen, new byte[10], new int[1]));
		assertEquals(-1, api.UnionGenRSA(21, 1024, vk, vklen, new byte[10], new int[1]));
		assertEquals(-5, api.UnionGenRSA(1, 1024, vk, vklen, new byte[10], new int[1]));
	}

	@Test
	public void signByKeyByIndexAndOverDigest() throws Exception {
		byte[] data = "签名数据 sign me".getBytes(StandardCharsets.UTF_8);
		byte[] sig = new byte[512];
		int[] siglen = new int[1];

		PublicKey key = genKey(99);
		assertEquals(0, api.UnionSignData(vk, vklen[0], data, data.length, sig, siglen));
		assertTrue(verifies(key, data, sig, siglen[0]));
		assertEquals(0, api.UnionSignDataTK(vk, vklen[0], data, data.length, sig, siglen));
		assertTrue(verifies(key, data, sig, siglen[0]));
		// The array carries eight extra bytes but the length stays data.length. The signature must
		// still verify over the original data, so only the first len bytes are signed.
		assertEquals(0, api.UnionSignDataTK(vk, vklen[0], Arrays.copyOf(data, data.length + 8), data.length, sig, siglen));
		assertTrue(verifies(key, data, sig, siglen[0]));

		PublicKey indexed = genKey(5);
		assertEquals(0, api.UnionSignData(5, data, data.length, sig, siglen));
		assertTrue(verifies(indexed, data, sig, siglen[0]));
		// Index 6 is never generated in this class, and signing with it gives a positive return.
		assertTrue(api.UnionSignData(6, data, data.length, sig, siglen) > 0);
		assertEquals(-1, api.UnionSignData(vk, vklen[0], data, 0, sig, siglen));
	}

	@Test
	public void encryptThenDecrypt() {
		byte[] plain = "明文 plain text".getBytes(StandardCharsets.UTF_8);
		String iv = "0102030405060708";
		// Both a 16-hex-digit key and a 32-hex-digit key must round-trip. The cipher string is
		// passed back to decrypt as its ASCII bytes.
		for (String key : new String[] { "0123456789ABCDEF", "0123456789ABCDEFFEDCBA9876543210" }) {
			String cipher = api.UnionEncryptData(plain, plain.length, key, iv);
			assertNotEquals("", cipher);
			byte[] cipherBytes = cipher.getBytes(StandardCharsets.US_ASCII);
			assertEquals("明文 plain text", api.UnionDecryptData(cipherBytes, cipherBytes.length, key, iv));
		}
		// A short IV or a short key gives an empty string, not null.
		assertEquals("", api.UnionEncryptData(plain, plain.length, "0123456789ABCDEF", "0102"));
		assertEquals("", api.UnionEncryptData(plain, plain.length, "0123", "0102030405060708"));
	}

	@Test
	public void unreachableHsmGivesTransportError() {
		// Nothing listens on port 1. The transport failure shows as -2 from UnionGenRSA and as
		// null from UnionEncryptData, which is distinct from the "" returned for bad arguments.
		HsmApi closed = new HsmApi("127.0.0.1", 1);
		assertEquals(-2, closed.UnionGenRSA(1, 1024, vk, vklen, new byte[10], new int[1]));
		assertEquals(null, closed.UnionEncryptData(new byte[] { 1 }, 1, "0123456789ABCDEF", "0102030405060708"));
	}

	/**
	 * Expects an even number of hex digits. An odd last digit is dropped, because the length is
	 * halved.
	 */
	static byte[] hex(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}
}
