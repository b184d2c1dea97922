package com.swetake.util;

import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;

import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for the Qrcode class of the swetake QR code library, which no registry serves: only the
 * members QRCodeUtil calls, handing the encoding to ZXing.
 */
public class Qrcode {
	private char errorCorrect = 'M';
	private char encodeMode = 'B';
	private int version = 0;

	/** 'L', 'M', 'Q' or 'H'. */
	public void setQrcodeErrorCorrect(char errorCorrect) {
		this.errorCorrect = errorCorrect;
	}

	/** 'B' (byte), 'N', 'A' or 'K'; ZXing picks the mode from the data, so this is only kept. */
	public void setQrcodeEncodeMode(char encodeMode) {
		this.encodeMode = encodeMode;
	}

	/** 1 to 40, or 0 for the smallest version that holds the data. */
	public void setQrcodeVersion(int version) {
		this.version = version;
	}

	/**
	 * Encodes the bytes as they are (byte mode, ISO-8859-1 carries each byte unchanged, no ECI) and
	 * returns the modules as [x][y], true for dark.
	 */
	public boolean[][] calQrcode(byte[] data) {
		Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
		if (version > 0) {
			hints.put(EncodeHintType.QR_VERSION, version);
		}
		ByteMatrix matrix;
		try {
			matrix = Encoder.encode(new String(data, StandardCharsets.ISO_8859_1),
					ErrorCorrectionLevel.valueOf(String.valueOf(errorCorrect)), hints).getMatrix();
		} catch (WriterException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
		boolean[][] modules = new boolean[matrix.getWidth()][matrix.getHeight()];
		for (int x = 0; x < matrix.getWidth(); x++) {
			for (int y = 0; y < matrix.getHeight(); y++) {
				modules[x][y] = matrix.get(x, y) == 1;
			}
		}
		return modules;
	}
}
