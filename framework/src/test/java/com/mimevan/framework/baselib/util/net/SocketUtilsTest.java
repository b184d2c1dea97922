/*
 * Checks the socket client against a peer on the loopback interface that serves one connection. A
 * background thread accepts one connection, reads one ASCII line and writes a GBK-encoded reply.
 * The test connects, sends, disconnects and then expects a send after the disconnect to return
 * null.
 */
package com.mimevan.framework.baselib.util.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class SocketUtilsTest {

	@Test
	public void sendsALineAndReadsTheReply() throws Exception {
		// Port 0 lets the system pick a free port, and a backlog of 1 is enough because only one
		// client connects.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Thread peer = new Thread(() -> {
				try (Socket s = server.accept()) {
					String line = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII)).readLine();
					OutputStream out = s.getOutputStream();
					// The reply has no line terminator and is GBK-encoded, so the equality check
					// below requires the client to decode GBK.
					out.write(("应答 " + line).getBytes("GBK"));
					out.flush();
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
			peer.start();
			SocketUtils socket = new SocketUtils();
			socket.connect("127.0.0.1", String.valueOf(server.getLocalPort()));
			assertEquals("应答 0001HELLO", socket.sendMessage("0001HELLO"));
			socket.disconnect();
			peer.join(5000);
			assertNull(socket.sendMessage("0002AGAIN"));
		}
	}
}
