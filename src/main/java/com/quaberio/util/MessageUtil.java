package com.quaberio.util;

import com.quaberio.dto.Message;

public class MessageUtil {

	// 消息的完整帧: 长度 + 命令 + 内容
	public static byte[] getAllByte(Message message) {
		return message.sendContent();
	}
}
