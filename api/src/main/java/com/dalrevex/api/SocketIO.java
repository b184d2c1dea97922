/*
 * Holds one TCP connection to the device. connectHSM opens the socket and keeps its input and
 * output streams. BytesHsmCmd writes a command and reads back one reply framed by a two-byte
 * big-endian length. allClose closes the socket. connectHSM must run before BytesHsmCmd, or the
 * stream fields are still null.
 */
package com.dalrevex.api;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * 与加密机的socket通讯
 */
public class SocketIO {
	private Socket socket;
	private DataInputStream in;
	private OutputStream out;

	public void connectHSM(String ip, int port) throws IOException {
		socket = new Socket(ip, port);
		in = new DataInputStream(socket.getInputStream());
		out = socket.getOutputStream();
	}

	/**
	 * 发送指令的前len个字节，返回去掉两字节长度前缀的响应
	 */
	public byte[] BytesHsmCmd(byte[] cmd, int len) throws IOException {
		// Only the first len bytes go out, so the caller may pass a larger reusable buffer.
		out.write(cmd, 0, len);
		out.flush();
		// readUnsignedShort takes two bytes, high byte first, giving 0 to 65535; for example 0x00
		// 0x0A means ten reply bytes follow. readFully blocks until all of them arrive, or throws
		// EOFException if the stream ends first.
		int respLen = in.readUnsignedShort();
		byte[] resp = new byte[respLen];
		in.readFully(resp);
		return resp;
	}

	public void allClose() {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			// 关闭失败无需处理
		}
	}
}
