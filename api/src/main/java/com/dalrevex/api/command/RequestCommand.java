/*
 * Collects a two-character command code and ordered items, lays them out in a frame, and exchanges
 * that frame over a new SocketIO connection. The frame is a length prefix, then the optional
 * header from Config, then the code, then each item's first getLength bytes.
 */
package com.dalrevex.api.command;

import com.dalrevex.api.Config;
import com.dalrevex.api.SocketIO;

import java.util.ArrayList;
import java.util.List;

/**
 * 请求指令
 */
public class RequestCommand {
	/**
	 *  请求指令
	 */
	private String code;
	private List<CommandItem> ciList = new ArrayList<CommandItem>();
	
	/**
	 * generate leaves offset at the end of the frame, and send passes it as the byte count, so
	 * generate must run first.
	 */
	private int offset = 0;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public List<CommandItem> getCiList() {
		return ciList;
	}

	public void setCiList(List<CommandItem> ciList) {
		this.ciList = ciList;
	}
	
	public RequestCommand(String code) {
		this.code = code;
	}
	
	public RequestCommand(String code, List<CommandItem> ciList) {
		this.code = code;
		this.ciList = ciList;
	}
	
	/**
	 * 组装指令字节数据，前两个字节为指令长度
	 */
	public byte[] generate() {
		// The buffer is fixed at 8 KiB; all items together must fit in it.
		byte[] cmdBytes = new byte[8*1024];
		offset = Config.LENGTH_DATA_LENGTH;
		if (Config.HEAD_LEN != 0) {
			System.arraycopy(Config.HEAD_8.substring(0, Config.HEAD_LEN).getBytes(), 0, cmdBytes, offset, Config.HEAD_LEN);
			offset += Config.HEAD_LEN;
		}
		// Only the first two bytes of the code are copied.
		System.arraycopy(code.getBytes(), 0, cmdBytes, offset, 2); offset += 2;
		for (CommandItem ci : ciList) {
			System.arraycopy(ci.getData(), 0, cmdBytes, offset, ci.getLength());
			offset += ci.getLength();
		}
		int commandLength = offset - Config.LENGTH_DATA_LENGTH;
		// The length excludes the prefix and is stored high byte first; for example, 300 gives 1
		// and 44.
		cmdBytes[0] = (byte) (commandLength/256);
		cmdBytes[1] = (byte) (commandLength%256);
		return cmdBytes;
	}
	
	/**
	 * 发送指令字节数据
	 */
	public byte[] send(String ip, int port) throws Exception {
		SocketIO sock = new SocketIO();
		try {
			sock.connectHSM(ip, port);
			byte[] data = generate();
			return sock.BytesHsmCmd(data, offset);
		} finally {
			// The socket is closed even when connect or the exchange throws.
			sock.allClose();
		}
	}
	
}
