/*
 * Line-oriented TCP client over one plain Socket. connect opens the socket; sendMessage or
 * sendMessageUTF writes one request ending in CRLF and then blocks for one reply; disconnect
 * closes the socket and clears the writer. The socket and writer are shared across calls, so
 * connect must succeed before a send. Every send failure calls disconnect, after which connect is
 * needed again.
 */
package com.mimevan.framework.baselib.util.net;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Socket的发送端
 */

public class SocketUtils {

	/* 换行标识 */
	private final String NEW_LINE = "\r\n";
	private Socket socket;
	private PrintWriter out;
	private BufferedInputStream in;
	/**
	 * Starts false and nothing in this class sets it; the secure branch creates no socket.
	 */
	private boolean isSecure = false;

	private static Logger logger = LoggerFactory.getLogger(Socket.class);

	/**
	 * 服务器通信
	 *
	 */
	public void connect(String ip, String port) {
		// A call on an open instance closes it and returns without reconnecting, so a fresh
		// connection needs a second call.
		if (socket != null) { // 企图重复获取连接
			disconnect();
			return;
		}

		int portNo = 0;
		try {
			portNo = Integer.parseInt(port);

		} catch (Exception e) {
			logger.info("port is not correct.port = {},{}", port, e);
			return;
		}
		try {
			if (!isSecure) { // 正常连接
				logger.debug("Connectig in normal mode : {}:{}", ip,portNo);
				socket = new Socket(ip, portNo);
			} else { // 加密连接
				logger.debug("Connectig in secure mode : {}:{}", ip,
						portNo);
				/* 该功能未扩展，需要用到该功能时，自行实现 */
			}

		} catch (Exception e) {
			logger.info("new socket failure{}", e);
			e.printStackTrace();
			return;
		}

	}


	/**
	 * 发送信息
	 *
	 */
	public String sendMessage(String s) {
		String got = null;
		try {
			// Built once per connection and reused until disconnect clears it. It encodes with the
			// platform default charset, while replies are decoded as GBK. A null socket raises
			// NullPointerException here, which is caught and returns null.
			if (out == null)
				out = new PrintWriter(new BufferedWriter(
						new OutputStreamWriter(socket.getOutputStream())), true);
			logger.info("SMS send message {}", s);
			out.print(s + NEW_LINE);
			out.flush();
		} catch (Exception e) {
			disconnect();
			return null;
		}
		InputStream is = null;
		try {
			is = socket.getInputStream();
			in = new BufferedInputStream(is);
		} catch (IOException e) {
			try {
				socket.close();
			} catch (IOException e2) {
				logger.error("Socket not closed :{}", e2);
			}
			logger.info("Could not open socket :{}", e);
			disconnect();
			return null;
		}

		try {
			got = readInputStream(in);
			if (got == null) { // 返回为null时通常BufferedReader
				// stream 终点,这时socket已经结束
				logger.debug("Connection closed by client");
				disconnect();
			}
			logger.info("got response message: {}", got);
		} catch (IOException e) {
			logger.error("Connection lost {}", e);

			if (socket != null) {
				disconnect();
			}
		}

		return got;
	}

	public String sendMessageUTF(String s) {
		String got = null;
		try {
			// writeUTF sends a two-byte length followed by modified UTF-8, so the peer must read
			// that framing. A null socket throws NullPointerException, which this catch does not
			// cover.
			DataOutputStream os = new DataOutputStream(socket.getOutputStream());
			os.writeUTF(s + NEW_LINE);
			os.flush();
		} catch (IOException e) {

			logger.error("socket send error :{}", e);
			disconnect();
			return null;
		}

		InputStream is = null;
		try {
			is = socket.getInputStream();
			in = new BufferedInputStream(is);
		} catch (IOException e) {
			try {
				socket.close();
			} catch (IOException e2) {
				logger.error("Socket not closed :{}", e2);
			}
			logger.info("Could not open socket :{}" + e);
			disconnect();
			return null;
		}

		try {
			got = readInputStream(in);
			if (got == null) { // 返回为null时通常BufferedReader
				// stream 终点,这时socket已经结束
				logger.debug("Connection closed by client");
				disconnect();
			}
			logger.info("got response message: " + got);
		} catch (IOException e) {
			logger.error("Connection lost{}", e);
			if (socket != null) {
				disconnect();
			}
		}

		return got;
	}

	/**
	 * 与通道断开,释放资源
	 *
	 */
	public synchronized void disconnect() {
		try {
			socket.close();
		} catch (Exception e) {
			logger.warn("Error closing client : {}", e);
		}
		socket = null;
		out = null;
		// 如果将in置为null,超时后readInputStream无法返回会导致线程无法结束
	}

	private static String readInputStream(BufferedInputStream in)
			throws IOException {
		String data = "";
		// Blocks until one byte arrives, then takes only what available() reports at that moment,
		// so a reply split across packets comes back in parts. For example, a first byte plus 4
		// available gives a 5-byte array.
		int s = in.read();
		if (s == -1) // 首个包长为-1，认为是流结束的标志
			return null;
		// The first byte is decoded as GBK together with the rest, so a double-byte character
		// at the start stays whole.
		int len = in.available();
		byte[] byteData = new byte[len + 1];
		byteData[0] = (byte) s;
		if (len > 0) {
			in.read(byteData, 1, len);
		}
		data += new String(byteData, "GBK");
		return data;
	}

	/**
	 * 取得字符长度
	 *
	 *
	 */
	public static int getWordCount(String s) {
		// Each char above 0xFF counts as two: "ab中" becomes "ab**", length 4.
		s = s.replaceAll("[^\\x00-\\xff]", "**");
		return s.length();
	}
}
