package com.mimevan.framework.baselib.util.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.common.base.Charsets;
import com.google.common.collect.Lists;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpStatistics;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.Test;

public class FTPUtilTest {

	@Test
	public void uploadListDownloadDelete() throws Exception {
		File root = Files.createTempDir();
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		// Port 0 asks for a free port; the actual port is read back from the listener after the
		// server starts.
		listener.setPort(0);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("ftpuser");
		user.setPassword("ftppass");
		user.setHomeDirectory(root.getPath());
		user.setAuthorities(Lists.<Authority>newArrayList(new WritePermission()));
		factory.getUserManager().save(user);
		FtpServer server = factory.createServer();
		server.start();
		try {
			FTPConfiger config = new FTPConfiger();
			config.setFTP_HOST_NAME("127.0.0.1");
			config.setFTP_HOST_PORT(factory.getListener("default").getPort());
			config.setFTP_USER_NAME("ftpuser");
			config.setFTP_PASSWORD("ftppass");
			config.setFTP_SERVER_DIR("/");
			config.setFTP_SERVER_DOC_DIR("docs");
			config.setFTP_IMAGE_FILE_EXT(new String[] { "png" });

			File src = File.createTempFile("report", ".txt");
			Files.write("ftp 内容\r\n", src, Charsets.UTF_8);
			// The name given to this FTPUtil becomes the remote base name, and the local file's
			// .txt extension is appended.
			String name = new FTPUtil("report1", config).upload(src, "docs");
			assertEquals("report1.txt", name);
			assertArrayEquals(Files.toByteArray(src), Files.toByteArray(new File(root, "docs/report1.txt")));

			assertEquals(Lists.newArrayList("report1.txt"), new FTPUtil(config).getFtpFiles("/docs"));
			FtpStatistics statistics = ((DefaultFtpServer) server).getServerContext().getFtpStatistics();
			// The server may register a client disconnect a little late, so the test waits up to
			// 50 times 100 ms (five seconds) before requiring zero open connections.
			for (int i = 0; i < 50 && statistics.getCurrentConnectionNumber() > 0; i++) {
				Thread.sleep(100);
			}
			assertEquals(0, statistics.getCurrentConnectionNumber());
			InputStream failing = new InputStream() {
				@Override
				public int read() throws IOException {
					throw new IOException("source unreadable");
				}
			};
			// A source stream that throws on read makes upload return an empty string instead of
			// propagating the IOException.
			assertEquals("", new FTPUtil("broken.txt", config).upload(failing, "docs"));

			File local = Files.createTempDir();
			assertTrue(new FTPUtil(config).downFile("/docs", "report1.txt", local.getPath()));
			assertEquals("ftp 内容\r\n", Files.toString(new File(local, "report1.txt"), Charsets.UTF_8));
			// A missing remote file gives false.
			assertFalse(new FTPUtil(config).downFile("/docs", "missing.txt", local.getPath()));

			// Deleting by bare name removes the file stored under docs on disk.
			assertTrue(new FTPUtil(config).deleteFile("report1.txt"));
			assertFalse(new File(root, "docs/report1.txt").exists());

			// Once the password is wrong, login fails and upload returns an empty string.
			config.setFTP_PASSWORD("wrong");
			assertEquals("", new FTPUtil(config).upload(src, "docs"));
		} finally {
			server.stop();
		}
	}
}
