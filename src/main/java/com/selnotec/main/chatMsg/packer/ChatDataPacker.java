/*
 * Turns an edited chat text into the packed byte form of a message. packChatData splits the input
 * into plain-text runs and segments enclosed in "@!#" and "#!@", reads each segment's type and
 * content with BaseMsgPacker.splitMsg, and hands every piece in input order to dispatchSegment,
 * which picks the packer for that type. All packers append to one SimpleBuffer whose bytes are
 * returned. packSegment instead packs one of types 5 or 8 directly into a fresh buffer.
 */
package com.selnotec.main.chatMsg.packer;

import com.yun.qiao.iminc.R;
import com.selnotec.main.chatMsg.ChatMessage;
import com.selnotec.main.chatMsg.MsgCopyMgr.CopyMgrHub;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.SimpleBuffer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatDataPacker {

	private static Pattern segmentPattern; // 消息段正则表达式

	/**
	 * 打包聊天消息
	 */
	public static byte[] packChatData(String inputText, ChatMessage chatMessage) {
		// 初始化正则表达式
		if (segmentPattern == null) {
			// The lazy quantifier ends each match at the first "#!@" after its start, and [\s\S]
			// lets a segment span line breaks.
			segmentPattern = Pattern.compile("@!#([\\s\\S]+?)#!@");
		}

		SimpleBuffer out = new SimpleBuffer(1024 * 16);
		Matcher matcher = segmentPattern.matcher(inputText);
		String segment;
		int bodyStart;
		int bodyEnd;
		int lastMatchEnd = 0;
		while (matcher.find()) {
			bodyStart = matcher.start();
			bodyEnd = matcher.end();
			segment = matcher.group(1);

			// 处理普通文本段
			if (lastMatchEnd != bodyStart) {
				// Text between the previous match end and this match goes out as type 0; when two
				// segments touch there is none and nothing is dispatched.
				String plainText = inputText.substring(lastMatchEnd, bodyStart);
				dispatchSegment(0, plainText, out,
						chatMessage);
			}

			// 处理特殊段落
			int innerStart = -1;
			// Finds the last "@!#" inside the group. For input "@!#ab@!#X#!@" the group is
			// "ab@!#X", innerStart ends at 2, "@!#ab" goes out as plain text and "X" is parsed as
			// the segment.
			int pos = segment.indexOf("@!#");
			while (pos >= 0 && segment.length() > 3) {
				innerStart = pos;
				pos = segment.indexOf("@!#", innerStart + 3);
			}

			String content;
			if (innerStart >= 0) {
				// 处理嵌套段落
				String outerContent = "@!#" + segment.substring(0, innerStart);
				dispatchSegment(0, outerContent, out,
						chatMessage);

				// 处理内部段落
				segment = segment.substring(innerStart + 3);
			}

			// 处理标准消息段落
			String[] parts = BaseMsgPacker.splitMsg(segment);
			Integer msgType = null;
			// msgType stays null when splitMsg returns null or parts[0] is not an integer.
			if (parts != null) {
				try {
					msgType = Integer.valueOf(parts[0]);
				} catch (NumberFormatException e) {
					msgType = null;
				}
			}
			// A segment that splitMsg rejects, or whose type is not a number, is wrapped back in
			// its markers and sent as plain text, so it survives verbatim.
			if (msgType != null) {
				content = parts[1];
				dispatchSegment(msgType, content, out, chatMessage);
			} else {
				// 无效段落作为普通文本处理
				content = "@!#" + segment + "#!@";
				dispatchSegment(0, content, out,
						chatMessage);
			}

			lastMatchEnd = bodyEnd;
		}

		// 处理剩余文本
		if (lastMatchEnd != inputText.length()) {
			// Text after the last match, or the whole input when nothing matched, is packed as
			// type 0; an empty input dispatches nothing.
			String plainText = inputText.substring(lastMatchEnd);
			dispatchSegment(0, plainText, out,
					chatMessage);
		}

		return out.toByteArray();
	}

	/**
	 * 打包特殊消息段
	 */
	public static byte[] packSegment(int msgType, String content,
			ChatMessage chatMessage) {
		SimpleBuffer out = new SimpleBuffer(1024 * 16);

		// Any msgType other than 5 and 8 writes nothing to out.
		switch (msgType) {
		case 5:
			// For "ab[k]cd" this packs "ab" as text, "k" as tag 1 and "cd" as text; when either
			// bracket is missing or "]" comes first, the whole content is packed as text.
			int startIdx = content.indexOf("[");
			int endIdx = content.indexOf("]");
			// 方括号中的内容作为标签打包
			if (startIdx == -1 || endIdx == -1 || startIdx > endIdx) {
				dispatchSegment(0, content, out,
						chatMessage);
				break;
			} else {
				String _preStr1 = content.substring(0, startIdx);
				String _key = content.substring(startIdx + 1, endIdx);
				String _oriStr = content.substring(endIdx + 1);
				dispatchSegment(0, _preStr1, out,
						chatMessage);
				TagStringPacker.packTagString(1, _key, out);
				dispatchSegment(0, _oriStr, out,
						chatMessage);
			}
			break;
		case 8: // 密码设置提示
			String[] arrs = content.split(chatMessage.getService()
					.getResources().getString(R.string.go_to_set_pasword));
			AppLogger
					.logInfo("messageLogin, ChatDataPacker, oriStr= " + content);
			if (arrs.length < 1) {
				dispatchSegment(0, content, out,
						chatMessage);
			} else {
				// Only the text before the first occurrence of the resource string is kept,
				// followed by that string as tag 2; with resource string "X" and content "AXB" the
				// result is "A" then tag "X", and "B" is not written.
				dispatchSegment(0, arrs[0], out,
						chatMessage);
				TagStringPacker.packTagString(2, chatMessage.getService()
						.getResources().getString(R.string.go_to_set_pasword),
						out);
			}
			break;
		}

		return out.toByteArray();
	}

	/**
	 * 根据消息类型分发给对应的处理器
	 */
	private static void dispatchSegment(int msgType, String content,
			SimpleBuffer out, ChatMessage chatMessage) {
		// Unknown types fall to default and write nothing, so their content is dropped from the
		// message.
		switch (msgType) {
		case 0:
			TextPacker.packText(content, out);
			break;

		case 1:
			FaceSegPacker.packFace(content, out, chatMessage);
			break;

		case 6:
			CodeSegPacker.packCode(content, out);
			break;

		case 7:
			WebFilePacker.packWebFile(content, out);
			break;

		case 9:
			QuotePacker.packQuote(content, out, chatMessage);
			break;

		case 2:
			// Types 2, 21 and 20 all go to JsonSegPacker, with imageMode 0, 1 and 2 respectively.
			JsonSegPacker.packJson(content, out);
			break;
		case 21:
			JsonSegPacker.packJsonWithMode(content,out,1);
			break;
		case 8:
			LocationSegPacker.packLocation(content, out);
			break;

		case 10:
			SendInfoMsgPacker.packSendInfo(content, out);
			break;

		case 3: // a person's name card (GetNameCardView, ShareFriendItem): the card list, 0x9B
			NameCardSegPacker.packNameCard(content, out);
			break;

		case 12:
			OfficeAssistantSegPacker.packOfficeAssistant(content, out);
			break;

		case 16:
			CardSegPacker.packJsonArray(content, out);
			break;

		case 11:
			CopyMgrHub.dispatchMessage(content, out, chatMessage);
			break;

		case 13:
			Utf8TextSegPacker.packUtf8Text(content, out);
			break;

		case 5:
			ExtSegPacker.packSpanSeg(content, out);
			break;
		case 14:
			ShortVideoSegPacker.packWebFile(content, out);
			break;

		case 15:
			GroupSysMsgPacker.packText(content, out);
			break;

		case 4:
			TextSegPacker.packText(content, out);
			break;

		case 17:
			GroupSysMsgPacker.packText(content, out);
			break;

		case 20:
			JsonSegPacker.packJsonWithMode(content, out, 2);
			break;

		// 默认不处理未知类型
		default:
			break;
		}
	}
}
