/*
 * Answers HSM requests on a loopback TCP port in place of the device. Each accepted connection
 * gets its own thread, which reads length-prefixed requests until the client closes, and answer
 * builds each reply with JDK crypto. RSA pairs from command 34 stay in memory by index, and every
 * instance draws its own random 24-byte local key.
 */
package stubs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the hardware security module (a device, not rebuilt here): a TCP server on loopback
 * that answers the commands HsmApi and HardwareEncAlgorithmImp send (34, EW, TK, E0, 30, 3D, 38, BA,
 * JG, MU, A0), computing each answer with the JDK's crypto. DES keys are taken as clear hex, RSA
 * private keys travel as the hex of their PKCS#8 form, public keys as the hex of their X.509 form.
 * Wire format: 2-byte big-endian length, header, 2-character command; the reply is the header, the
 * response code, a 2-digit error code (00 on success) and the fields.
 * Run by itself: java -cp stubs/target/classes stubs.HsmStandIn PORT [HEAD_LEN]
 */
public class HsmStandIn {
	private static final byte[] SHA1_DIGEST_INFO = hex("3021300906052b0e03021a05000414");
	private static final byte[] MD5_DIGEST_INFO = hex("3020300c06082a864886f70d020505000410");

	private final int headLen;
	private final Map<Integer, KeyPair> rsaKeys = new ConcurrentHashMap<>();
	/**
	 * A real device keeps its local master key across restarts. This one is new for each instance
	 * and never stored, so a PIN field produced by BA can be translated by JG only in the same
	 * instance.
	 */
	private final byte[] lmk = new byte[24];
	private ServerSocket server;

	public HsmStandIn(int headLen) {
		this.headLen = headLen;
		new SecureRandom().nextBytes(lmk);
	}

	public static void main(String[] args) throws IOException {
		HsmStandIn hsm = new HsmStandIn(args.length > 1 ? Integer.parseInt(args[1]) : 8);
		System.out.println("HSM stand-in on port " + hsm.start(Integer.parseInt(args[0])));
	}

	/** Listens on loopback (port 0 picks a free one) and returns the port. */
	public int start(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket socket = server.accept();
					new Thread(() -> serve(socket)).start();
				} catch (IOException e) {
					return;
				}
			}
		}, "hsm-stand-in");
		acceptor.setDaemon(true);
		acceptor.start();
		return server.getLocalPort();
	}

	public void stop() throws IOException {
		server.close();
	}

	private void serve(Socket socket) {
		try (Socket s = socket) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			while (true) {
				byte[] request = new byte[in.readUnsignedShort()];
				in.readFully(request);
				byte[] reply = answer(request);
				out.writeShort(reply.length);
				out.write(reply);
				out.flush();
			}
		} catch (IOException e) {
			// the client closed the connection
		}
	}

	byte[] answer(byte[] request) {
		String header = new String(request, 0, headLen, StandardCharsets.ISO_8859_1);
		String code = new String(request, headLen, 2, StandardCharsets.ISO_8859_1);
		Reader r = new Reader(Arrays.copyOfRange(request, headLen + 2, request.length));
		Writer w = new Writer();
		w.text(header).text(code.substring(0, 1) + (char) (code.charAt(1) + 1));
		String error = "00";
		Writer fields = new Writer();
		try {
			error = command(code, r, fields);
		} catch (Exception e) {
			error = "15";
		}
		w.text(error);
		if ("00".equals(error)) {
			w.bytes(fields.toBytes());
		}
		return w.toBytes();
	}

	private String command(String code, Reader r, Writer w) throws Exception {
		switch (code) {
		case "34": {
			int bits = r.num(4);
			int index = r.num(2);
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(bits);
			KeyPair pair = generator.generateKeyPair();
			if (index != 99) {
				rsaKeys.put(index, pair);
			}
			String vk = hex(pair.getPrivate().getEncoded());
			w.text(pad(vk.length(), 4)).text(vk).text(hex(pair.getPublic().getEncoded()));
			return "00";
		}
		case "EW": {
			r.text(6);
			byte[] data = r.bytes(r.num(4));
			r.expect(";");
			int index = r.num(2);
			PrivateKey key = index == 99 ? privateKey(r.text(r.num(4))) : keyPair(index).getPrivate();
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(key);
			signature.update(data);
			byte[] sig = signature.sign();
			w.text(pad(sig.length, 4)).bytes(sig);
			return "00";
		}
		case "TK": {
			r.text(1);
			PrivateKey key = privateKey(r.text(r.num(4)));
			byte[] digest = r.bytes(r.num(4));
			byte[] prefix = digest.length == 16 ? MD5_DIGEST_INFO : SHA1_DIGEST_INFO;
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] sig = cipher.doFinal(concat(prefix, digest));
			w.text(pad(sig.length, 4)).bytes(sig);
			return "00";
		}
		case "E0":
			return r.peek(2) == '2' ? encryptWithIv(r, w) : encryptEcb(r, w);
		case "30":
		case "3D": {
			r.text(1);
			KeyPair pair = keyPair(r.num(2));
			byte[] data = r.bytes(r.num(4));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, "30".equals(code) ? pair.getPublic() : pair.getPrivate());
			byte[] result = cipher.doFinal(data);
			w.text(pad(result.length, 4)).bytes(result);
			return "00";
		}
		case "38": {
			r.text(1);
			byte[] sign = hex(r.text(r.num(4)));
			r.expect(";");
			String rest = r.rest();
			int split = rest.lastIndexOf(';');
			byte[] data = rest.substring(0, split).getBytes(StandardCharsets.UTF_8);
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(hex(rest.substring(split + 1))));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, key);
			byte[] recovered = cipher.doFinal(sign);
			byte[] digestInfo = concat(SHA1_DIGEST_INFO, MessageDigest.getInstance("SHA-1").digest(data));
			return Arrays.equals(recovered, data) || Arrays.equals(recovered, digestInfo) ? "00" : "01";
		}
		case "BA": {
			String body = r.rest();
			String pinField = body.substring(0, body.length() - 12);
			w.text(hex(des(lmk, "ECB", null, Cipher.ENCRYPT_MODE, padRight(pinField, 16, 'F').getBytes(StandardCharsets.US_ASCII), "NoPadding")));
			return "00";
		}
		case "JG": {
			byte[] zpk = key(r);
			r.expect("01");
			String account = r.text(12);
			String pinField = new String(des(lmk, "ECB", null, Cipher.DECRYPT_MODE, hex(r.rest()), "NoPadding"), StandardCharsets.US_ASCII);
			String pin = pinField.substring(0, pinField.indexOf('F'));
			byte[] pinBlock = hex(padRight("0" + Integer.toHexString(pin.length()) + pin, 16, 'F'));
			byte[] accountBlock = hex("0000" + account);
			for (int i = 0; i < 8; i++) {
				pinBlock[i] ^= accountBlock[i];
			}
			w.text(hex(des(zpk, "ECB", null, Cipher.ENCRYPT_MODE, pinBlock, "NoPadding")));
			return "00";
		}
		case "MU": {
			r.text(4);
			byte[] zak = key(r);
			byte[] data = r.bytes(Integer.parseInt(r.text(4), 16));
			w.text(hex(retailMac(zak, data)));
			return "00";
		}
		case "A0": {
			r.text(1);
			r.text(3);
			byte[] key = new byte[16];
			new SecureRandom().nextBytes(key);
			// The new key goes back in clear after an X, where a device returns a generated key
			// only encrypted under its master key. The second field is this key's encryption of
			// eight zero bytes.
			w.text("X" + hex(key)).text(hex(des(key, "ECB", null, Cipher.ENCRYPT_MODE, new byte[8], "NoPadding")));
			return "00";
		}
		default:
			return "68";
		}
	}

	/** HsmApi's form: mode, key, formats (input, output: 0 binary, 1 hex), IV, hex length, data; CBC. */
	private String encryptWithIv(Reader r, Writer w) throws Exception {
		r.text(1);
		int mode = r.text(1).equals("0") ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
		r.text(2);
		byte[] key = key(r);
		String formats = r.text(8);
		byte[] iv = hex(r.text(16));
		int length = Integer.parseInt(r.text(3), 16);
		byte[] data = formats.charAt(0) == '1' ? hex(r.text(length * 2)) : r.bytes(length);
		byte[] result = des(key, "CBC", iv, mode, data, "PKCS5Padding");
		String out = formats.charAt(1) == '1' ? hex(result) : new String(result, StandardCharsets.UTF_8);
		w.text(pad(out.length(), 4)).bytes(out.getBytes(StandardCharsets.UTF_8));
		return "00";
	}

	/** HardwareEncAlgorithmImp's form: algorithm, mode, key format, key, IV flag, check flag, data type, hex length, data; ECB. */
	private String encryptEcb(Reader r, Writer w) throws Exception {
		r.text(1);
		int mode = r.text(1).equals("0") ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
		r.text(2);
		byte[] key = key(r);
		r.text(8);
		byte[] result = des(key, "ECB", null, mode, r.bytes(Integer.parseInt(r.text(3), 16)), "PKCS5Padding");
		w.text("0").text(pad(result.length % 1000, 3)).bytes(result);
		return "00";
	}

	private KeyPair keyPair(int index) {
		KeyPair pair = rsaKeys.get(index);
		if (pair == null) {
			throw new IllegalArgumentException("no key at index " + index);
		}
		return pair;
	}

	private static PrivateKey privateKey(String hex) throws Exception {
		return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(hex(hex)));
	}

	/** A DES key as the client sends it: 16 hex characters, or X and 32, or Y and 48. */
	private static byte[] key(Reader r) {
		char scheme = r.peek(0);
		return hex(scheme == 'X' ? r.text(33).substring(1) : scheme == 'Y' ? r.text(49).substring(1) : r.text(16));
	}

	private static byte[] des(byte[] key, String mode, byte[] iv, int direction, byte[] data, String padding) throws Exception {
		boolean single = key.length == 8;
		byte[] k = single ? key : key.length == 16 ? concat(key, Arrays.copyOf(key, 8)) : key;
		String algorithm = single ? "DES" : "DESede";
		Cipher cipher = Cipher.getInstance(algorithm + "/" + mode + "/" + padding);
		SecretKeySpec spec = new SecretKeySpec(k, algorithm);
		if (iv == null) {
			cipher.init(direction, spec);
		} else {
			cipher.init(direction, spec, new IvParameterSpec(iv));
		}
		return cipher.doFinal(data);
	}

	/** ANSI X9.19 retail MAC (X9.9 for a single-length key) over the data padded with zeros. */
	private static byte[] retailMac(byte[] key, byte[] data) throws Exception {
		byte[] padded = Arrays.copyOf(data, (data.length + 7) / 8 * 8);
		byte[] left = Arrays.copyOf(key, 8);
		byte[] chain = des(left, "CBC", new byte[8], Cipher.ENCRYPT_MODE, padded, "NoPadding");
		byte[] mac = Arrays.copyOfRange(chain, chain.length - 8, chain.length);
		if (key.length > 8) {
			byte[] right = Arrays.copyOfRange(key, 8, 16);
			mac = des(right, "ECB", null, Cipher.DECRYPT_MODE, mac, "NoPadding");
			mac = des(left, "ECB", null, Cipher.ENCRYPT_MODE, mac, "NoPadding");
		}
		return mac;
	}

	private static String pad(int value, int width) {
		return String.format("%0" + width + "d", value);
	}

	private static String padRight(String value, int width, char fill) {
		StringBuilder sb = new StringBuilder(value);
		while (sb.length() < width || sb.length() % 8 != 0) {
			sb.append(fill);
		}
		return sb.toString();
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] result = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, result, a.length, b.length);
		return result;
	}

	static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02X", b));
		}
		return sb.toString();
	}

	static byte[] hex(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}

	private static class Reader {
		private final byte[] data;
		private int offset;

		Reader(byte[] data) {
			this.data = data;
		}

		char peek(int ahead) {
			return (char) data[offset + ahead];
		}

		byte[] bytes(int length) {
			if (offset + length > data.length) {
				throw new IllegalArgumentException("request too short");
			}
			byte[] result = Arrays.copyOfRange(data, offset, offset + length);
			offset += length;
			return result;
		}

		String text(int length) {
			return new String(bytes(length), StandardCharsets.UTF_8);
		}

		int num(int length) {
			return Integer.parseInt(text(length));
		}

		void expect(String value) {
			if (!text(value.length()).equals(value)) {
				throw new IllegalArgumentException("expected " + value);
			}
		}

		String rest() {
			return text(data.length - offset);
		}
	}

	private static class Writer {
		private final java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();

		Writer text(String value) {
			return bytes(value.getBytes(StandardCharsets.UTF_8));
		}

		Writer bytes(byte[] value) {
			out.write(value, 0, value.length);
			return this;
		}

		byte[] toBytes() {
			return out.toByteArray();
		}
	}
}
