/*
 * Reads a device reply in order, using one cursor that each read advances. The constructor moves
 * the cursor past the header and response code and parses the error code at once. Callers must
 * therefore read fields in the order they appear in the reply.
 */
package com.dalrevex.api.command;

import com.dalrevex.api.Config;

import java.nio.charset.Charset;

/**
 *  返回指令处理
 */
public class ResponseCommand {
	private int error;
	private int offset;
	private byte[] bytes;

	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}

	public int getOffset() {
		return offset;
	}

	public ResponseCommand(byte[] bytes) {
		this.bytes = bytes;
		// The reply skips the same HEAD_LEN used for requests, because both read the shared Config
		// value.
		this.offset = Config.HEAD_LEN;
		this.offset += Config.RESPONSE_CODE_LENGTH;
		// The error field is parsed as decimal text, for example "00" gives 0.
		this.error = readInt(Config.ERROR_CODE_LENGTH);
	}
	
	public int readInt(int length) {
		// The field is parsed as ASCII decimal, so non-digit text throws NumberFormatException.
		int val = Integer.parseInt(new String(bytes, offset, length));
		offset += length;
		return val;
	}
	
	public void readBytes(byte[] dest, int length) {
		System.arraycopy(bytes, offset, dest, 0, length);
		offset += length;
	}
	
	public byte[] readBytes(int length) {
		byte[] dest = new byte[length];
		System.arraycopy(bytes, offset, dest, 0, length);
		offset += length;
		return dest;
	}
	
	public byte[] readBytesToEnd() {
		return readBytes(bytes.length - offset);
	}
	
	public String readString(int length, Charset cs) {
		String result = new String(bytes, offset, length, cs);
		offset += length;
		return result;
	}
	
	public String readString(int length) {
		return readString(length, Charset.forName("utf-8"));
	}
	
	public String readStringToEnd() {
		return readString(bytes.length - offset);
	}
	
}
