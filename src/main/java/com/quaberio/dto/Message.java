/*
 * Holds one protocol frame and turns it into bytes for sending. sendContent writes a length
 * header, then a 4-byte command, then the UTF content bytes. The length field is set only by
 * callers such as a decoder, and sendContent ignores it.
 */
package com.quaberio.dto;

import com.quaberio.util.ByteUtils;

public class Message {
	private int length;
	private int command;
	private String content;

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getCommand() {
		return command;
	}

	public void setCommand(int command) {
		this.command = command;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public byte[] sendContent() {
		byte[] command = ByteUtils.int2Bytes(this.command);
		if (command.length != 4) {
			throw new RuntimeException("command error.");
		}
		byte[] content = ByteUtils.utf2Bytes(this.content);
		// The header counts the command and content bytes but not its own four bytes. For example,
		// a 4-byte command plus 10 content bytes gives a header of 14, and the result array is 18
		// bytes long.
		byte[] head = ByteUtils.int2Bytes(command.length + content.length);
		
		byte result[] = new byte[command.length + content.length + 4];
		System.arraycopy(head, 0, result, 0, head.length);
		System.arraycopy(command, 0, result, head.length, command.length);
		System.arraycopy(content, 0, result, head.length + command.length,
				content.length);
		
		return result;
	}

	@Override
	public String toString() {
		return "Message [command=" + command + ", content=" + content
				+ ", length=" + length + "]";
	}
	
}
