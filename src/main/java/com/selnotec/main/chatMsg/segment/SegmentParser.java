/*
 * Decodes a binary chat message into display text and spans in two stages. splitTags walks the
 * bytes with readTag, which reads a type byte, a length prefix, the length value and the payload.
 * It merges adjacent tags of the same mergeable type into one. buildSegments then either hands the
 * whole list to the mixed-text parser, when a 0x12 tag follows the last 0x64 tag, or dispatches
 * each tag by type in order. Each handler gets the current text length as its span offset, and a
 * per-type value is recorded with setMaxLength. A tag that fails the framing checks makes parse
 * return an empty MsgData.
 */
package com.selnotec.main.chatMsg.segment;

import com.selnotec.main.chatMsg.ChatMessage;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.widget.ccenum.BooleanExtended;

import java.util.ArrayList;

// **************************************************
// 片段消息解析器
//   负责把单条消息的原始字节拆分为标记，并逐个交给对应的解析器
// **************************************************

/**
 * 消息分段解析工具类，负责将原始消息字节数组解析为文本内容和样式段信息。
 */
public class SegmentParser {

	// 扫描指定字节数组中的消息标记，解析以后，如果存在同类型的相邻标记，则合并到一起
	// 如果这个标记类型不属于合并范围，则不合并标记type
	public static ArrayList<MsgBuffer> splitTags(byte[] data) {
		ArrayList<MsgBuffer> segs = new ArrayList<MsgBuffer>();

		int tagIdx = 0;
		// At least two bytes must remain, so a single trailing byte is ignored.
		while(tagIdx < data.length - 1) { // 起码有一个字节
			ParseStep step = readTag(data, tagIdx); // 解析一个标记
			// One bad tag discards all tags read so far.
			if(step == null) {
				segs.clear();
				AppLogger.logError("");
				return null;
			}

			MsgBuffer curTag = step.tag;
			boolean needJoin = false; // 如果要和前一标记合并，在本轮循环中不加入列表

			// 如果列表不为空，则和列表末尾元素的类型比较是否为相同类型
			// 如果为相同类型，则不加入这个元素，只把这个元素的负载和它的级联数据加到末尾元素
			// 以下类型的标记，不拼合相邻标记
			if(segs.size() > 0) {
				MsgBuffer lastTag = segs.get(segs.size() - 1);
				// Only the last list entry is compared; e.g. types A A B A merge the first two A
				// tags and keep the final A separate.
				if(lastTag.getType() == curTag.getType()) {
					int noMergeTypes[] = {
							0x1a, // 26   @属性标记
							0x98, // -104 文件标记
							0x9B, // -101 条目标记
							0x10, // 16   引用消息头
							0xcb, // -53  位置
							0xcc, // -52  撤回
							0xd1, // -47  群名片
							0xd2, // -46  群操作
							0x48, // 72   图片
							0xAD, // -83  视频
					};
					boolean canMerge = true;
					for(int typeId : noMergeTypes) {
						// Tag types are signed bytes, so each constant is cast; 0x98 matches a
						// type of -104.
						if(curTag.getType() == (byte)typeId) {
							canMerge = false;
							break;
						}
					}
					if(canMerge) {
						needJoin = true;
						int tagLen = curTag.getPayloadLength();
						int lastLen = lastTag.getPayloadLength();
						// The merged payload is the earlier payload followed by the current one;
						// e.g. 3 bytes plus 4 bytes give a 7-byte payload on the earlier tag.
						byte lastPayload[] = new byte[lastLen + tagLen];
						System.arraycopy(lastTag.getPayload(), 0, lastPayload, 0, lastLen);
						System.arraycopy(curTag.getPayload(), 0, lastPayload, lastLen, tagLen);
						lastTag.setPayload(lastPayload);
						lastTag.merge(curTag.getData());
					}
				}
			}

			// The index advances for merged tags too, because their bytes have been consumed.
			tagIdx = step.nextIndex;
			if(!needJoin) {
				segs.add(curTag);
			}
		}

		return segs;
	}

	// 从消息数据的一个指定偏移量，读取一个合法的标记
	// 返回的信息包含：标记（类型、长度字段、负载）；下一个标记的起始位置
	// 如果一个合法的标记被解析，那么结果中包含的信息是有效的，返回结果非空
	// 如果不是一个合法标记，那么返回结果为null
	// tagStartIdx：标记在待解析数组中的起始位置，这里是从0开始
	private static ParseStep readTag(byte[] data, int tagStartIdx) {
		MsgBuffer output = new MsgBuffer();

		// 标记类型由1字节值描述
		int curIdx = tagStartIdx;
		output.setType(data[curIdx]);
		curIdx++;
		// Each check keeps the next read inside the array; a failed check returns null.
		if(curIdx >= data.length) {
			AppLogger.logError("" + (curIdx) + "" + data.length);
			return null;
		}

		byte lenPrefix = data[curIdx]; // 指示了后续标记负载长度值的编码类型和是否为动态长度
		curIdx++;
		if(curIdx >= data.length) {
			AppLogger.logError("");
			return null;
		}

		byte lenData[] = null;
		int lenV = 0;
		// Low nibble 2 means one length byte follows, allowing payloads of 0 to 255 bytes.
		if((lenPrefix & 0x0F) == 2) { // 2(单字节长度值)
			// 此时动态标记可以忽略
			// 读取负载长度
			lenV = data[curIdx] & 0xFF;
			lenData = new byte[2];
			lenData[0] = lenPrefix;
			lenData[1] = data[curIdx];

			// 下面的moveNext动作只是为了后置检查是否超出范围，该值在此处不再使用
			curIdx++;
			if(curIdx >= data.length) {
				// A zero-length tag ending exactly at the array end is accepted with an empty
				// payload; any other overrun is rejected.
				if(curIdx == data.length && lenV == 0) {
					// 特殊的空标记
					// {type,Encode|Count,lHchar}
					// {  0a,  02,      00,     00}
					AppLogger.logError("");
				}
				else {
					AppLogger.logError("");
					return null;
				}
			}
		}
		else if((lenPrefix & 0x0F) == 1) { // 1(双字节长度数据)
			// When bit 0x40 is clear, the two length bytes are read low byte first; otherwise they
			// are read high byte first.
			boolean isDyn = (lenPrefix & 0x40) == 0; // 静态(定长)=0;动态=1
			if(isDyn) {
				// 定长度标记，长度值低字节在前
				byte lenBuf[] = { 0, 0 };
				lenBuf[1] = data[curIdx++];
				if(curIdx >= data.length) {
					AppLogger.logError("");
					return null;
				}
				lenBuf[0] = data[curIdx++];
				// Unlike the one-byte case, a two-byte length must be followed by at least one
				// byte, so an empty tag at the very end is rejected.
				if(curIdx >= data.length) {
					AppLogger.logError("");
					return null;
				}

				// Example: wire bytes 0x10, 0x02 give lenBuf {0x02, 0x10}, so lenV = 0x0210 = 528.
				lenV = ((lenBuf[0] & 0xFF) << 8) + (lenBuf[1] & 0xFF);
				lenData = new byte[3];
				lenData[0] = lenPrefix;
				// The length field keeps the prefix and the raw length bytes in wire order.
				lenData[1] = data[curIdx - 2];
				lenData[2] = data[curIdx - 1];
			}
			else {
				// 长度值高字节在前
				byte dl = data[curIdx++];
				if(curIdx >= data.length) {
					AppLogger.logError("");
					return null;
				}

				// Example: wire bytes 0x01, 0x2C give 300.
				lenV = ((dl & 0xFF) << 8) + (data[curIdx++] & 0xFF);
				if(curIdx >= data.length) {
					AppLogger.logError("");
					return null;
				}
				lenData = new byte[3]; // 标记的长度字段由标记前缀和2字节的数据长度构成
				lenData[0] = lenPrefix;
				lenData[1] = data[curIdx - 2];
				lenData[2] = data[curIdx - 1];
			}
		}

		// If the low nibble is neither 1 nor 2, lenData is null and lenV is 0, so the tag has an
		// empty payload and the next tag starts right after the prefix byte.
		output.setData(lenData);

		int endIdx = curIdx + lenV;
		// A declared length that runs past the array end rejects the tag.
		if(endIdx > data.length) {
			AppLogger.logError("" + (curIdx) + "" + lenV + ""
					+ data.length);
			return null;
		}

		// 取得标记负载
		byte message[] = new byte[lenV];
		System.arraycopy(data, curIdx, message, 0, lenV);
		output.setPayload(message);

		ParseStep result = new ParseStep();
		result.nextIndex = endIdx;
		result.tag = output;
		return result;
	}

	// 消息解析入口点
	// byteDefMsg是需要解析的消息，返回值是带解析结果的对象
	// 消息编码，标签/值(tag/value)分离样式的数据打包格式
	// 最基本的协议元素就是一个标记
	// 协议包由多个标记构成
	public static MsgData parse(byte[] byteDefMsg, ChatMessage msg, int nickLen) {
		ArrayList<MsgBuffer> segs = splitTags(byteDefMsg);
		// A framing failure yields an empty MsgData, not null, so callers always get an object.
		if(segs == null) {
			MsgData segged = new MsgData();
			return segged;
		}

		return buildSegments(segs, msg, nickLen);
	}

	private static MsgData buildSegments(ArrayList<MsgBuffer> segs, ChatMessage msg, int nickLen) {
		MsgData segged = new MsgData();

		// 逐个标记交给对应的解析器，按前后顺序追加到结果中
		int count = segs.size();

		// 0x64标记之后出现文本标记时，整条消息按混合文本处理
		BooleanExtended mixedText = BooleanExtended.UNDEFINE;

		// This pass only chooses the mode. It ends TRUE only when a 0x12 tag follows the last 0x64
		// tag; e.g. 64,12 gives TRUE, while 64,12,64 and 12,64 do not.
		for(int i = 0; i < count; i++) {
			if(segs.get(i).getType() == (byte)0x64)
			{
				mixedText = BooleanExtended.FALSE;
			}

			if(mixedText == BooleanExtended.FALSE && segs.get(i).getType() == (byte)0x12) // 再遇到文字消息认为是混合类消息
			{
				mixedText = BooleanExtended.TRUE;
			}
		}
		for(int i = 0; i < count; i++) {
			// 最后一个段标记
			boolean lastSegmentTag = i == count - 1;

			try {
				// In mixed mode this holds on the first iteration, so the mixed-text parser
				// handles the whole list once and the switch never runs.
				if(mixedText == BooleanExtended.TRUE) {
					MixedTextParser.parseAll(segs, segged, msg);
					segged.setMaxLength(15);
					return segged;
				}

				// Each handler receives the current text length, so its spans start where the text
				// appended so far ends.
				switch(segs.get(i).getType()) {
				case (byte)0xCA:
					CardMsgParser.appendCard(segs.get(i), segged, segged.getText().length(), msg);
					break;
				case (byte)0xCB: // 位置
					LocationParser.parse(segs.get(i),segged,segged.getText().length(),msg);
					break;
				case (byte)0xCC: // 信息撤回
					RecalledMsgParser.appendRecalled(segs.get(i),segged,segged.getText().length(),msg);
					break;
				case (byte)0xCD:
					CallStateParser.parse(segs.get(i),segged,segged.getText().length(),msg,0);
					break;
				case (byte)0xD1: // 群名片
					GroupNameCardParser.parseNameCard(segs.get(i), segged, segged.getText().length());
					break;
				case (byte)0xD2: // 群操作
					GroupOperationParser.parseGroupOperation(segs.get(i),segged,segged.getText().length(),msg);
					break;
				case (byte)0xEB: // 加群通知
					GroupAddMemberParser.parseAddMembers(segs.get(i),segged,msg);
					break;
				case (byte)0xEC:
					CallStateParser.parse(segs.get(i),segged,segged.getText().length(),msg,2);
					break;
				case (byte)0xED: // 会话解散
					// Only sets a flag; no text is appended.
					segged.setIsGroupDismiss(true);
					break;
				case (byte)0x02:
					ImageSegParser2.parse(segs.get(i), segged, segged.getText().length(), msg, lastSegmentTag);
					break;
				case (byte)0x03: // 网址信息
					UrlMsgParser.appendUrls(segs.get(i),segged,segged.getText().length(),msg);
					break;
				case (byte)0x04:
				case (byte)0x05:
				case (byte)0x06:
				case (byte)0x07:
				case (byte)0x08:
				case (byte)0x09:
				case (byte)0x0A:
					// 忽略这些标记类型
					break;
				case (byte)0x18:
					SilentParser.parse(segs.get(i),segged,segged.getText().length(),msg);
					break;
				case (byte)0x19:
					PcLoginParser.parse(segs.get(i),segged,segged.getText().length(),msg);
					break;
				case (byte)0x1A: // @属性标记
					MentionParser.parseMentions(segs.get(i),segged,segged.getText().length(),msg,nickLen);
					break;
				case (byte)0x1B: // 语音通话
					VoiceCallParser.parse(segs.get(i),segged,segged.getText().length(),msg);
					break;
				case (byte)0x1C:
					EmptyParser.parse(segs.get(i),segged,segged.getText().length(),msg);
					break;
				case (byte)0x1D:
					// 忽略这个标记类型
					break;
				case (byte)0x63:
					OfficeAssistantSegParser.parse(segs.get(i), segged, segged.getText().length(), msg);
					break;
				case (byte)0x64: // 语音消息
					AmrSegParser.parse(segs.get(i), segged, segged.getText().length(), msg);
					break;
				case (byte)0x98: // 文件信息数据
					FileMsgParser.appendFile(segs.get(i),segged,segged.getText().length(),msg);
					break;
				case (byte)0x9B: // 条目标记
					ItemListParser.parseItems(segs.get(i),segged,segged.getText().length());
					break;
				case (byte)0x9F:
					WebFileParser.parse(segs.get(i),segged,segged.getText().length(),msg);
					break;
				case (byte)0xAD: // 视频消息
					VideoMsgParser.appendVideo(segs.get(i),segged,segged.getText().length(),msg);
					break;
				case (byte)0x00:
				case (byte)0x14:
					// 忽略这些标记类型
					break;
				case (byte)0x10: // 引用消息头
					QuoteSegParser.parseQuote(segs.get(i),segged,segged.getText().length(),msg,lastSegmentTag,nickLen);
					break;
				case (byte)0x12: // 文本消息段
					TextParser.parse(segs.get(i), segged, segged.getText().length(), msg);
					break;
				case (byte)0x24: // 秘信
					HighlightMsgParser.appendHighlight(segs.get(i),segged,segged.getText().length(),msg);
					break;
				case (byte)0x48: // 图片
				    ImageSegParser.parseImages(segs.get(i), segged, segged.getText().length(), msg, lastSegmentTag);
					break;
				default:
					// 未知类型按类型名称显示
					String segTypeName = null;
					// Maps the signed type byte to 0–255 for the name lookup; e.g. -47 becomes
					// 209.
					int index = (segs.get(i).getType() < 0) ? (segs.get(i).getType() + 256) : segs.get(i).getType();
					segTypeName = msg.getService().getChatMsgManager().getTypeName(index);
					AppLogger.logError("" + index + "" + segTypeName);

					MsgParserBase.appendText(segTypeName, segged);
					break;
				}
				// Runs after every handled tag, ignored types included, so the last such tag's
				// value wins; a tag whose handler throws skips this call.
				setSegmentKind(segs.get(i).getType(), segged);
			} catch(Exception e) {
				// An exception from one tag is logged and the loop continues with the next tag.
				e.printStackTrace();
				AppLogger.logError("" + e.getMessage());
			}
		}

		return segged;
	}

	// **************************************************
	// 工具函数
	private static void setSegmentKind(int type, MsgData segged) {
		// 按标记类型设定消息的分段类型
		switch(type) {
		// Types arrive as sign-extended bytes, so the byte-cast labels match; 0x98 arrives as
		// -104.
		case (byte)0x98: // 文件
			segged.setMaxLength(2);
			break;
		case (byte)0x9B: // 条目标记
		case (byte)0x1A: // @属性标记
			segged.setMaxLength(1);
			break;
		case (byte)0x9F:
			segged.setMaxLength(5);
			break;
		case (byte)0xCA:
			segged.setMaxLength(8);
			break;
		case (byte)0xCB: // 地址
			segged.setMaxLength(9);
			break;
		case (byte)0xCC: // 信息撤回
			segged.setMaxLength(10);
			break;
		case (byte)0xCD:
		case (byte)0xEC:
		case (byte)0x1B: // 语音通话
			segged.setMaxLength(7);
			break;
		case (byte)0xD1: // 群名片
			segged.setMaxLength(1);
			break;
		case (byte)0xD2: // 群操作
			segged.setMaxLength(12);
			break;
		case (byte)0xEB: // 加群通知
			segged.setMaxLength(14);
			break;
		case (byte)0x02:
			segged.setMaxLength(3);
			break;
		case (byte)0x03: // 网址信息
		case (byte)0x12: // 文本消息段
			segged.setMaxLength(0);
			break;
		case (byte)0x10: // 引用消息头
			segged.setMaxLength(2);
			break;
		case (byte)0x19:
			segged.setMaxLength(6);
			break;
		case (byte)0x48: // 图片
			segged.setMaxLength(3);
			break;
		case (byte)0x63:
			segged.setMaxLength(11);
			break;
		case (byte)0x64: // 语音消息
			segged.setMaxLength(4);
			break;
		default:
			break;
		}
	}

	/**
	 * 文本片段记录类，用于保存单个文本片段的索引和文本内容。
	 */
	public static class TextSpan {
		int index = 0; // 片段索引
		public String text = null; // 片段的文本内容

		/**
		 * 构造函数，创建一个文本片段记录对象。
		 * 
		 * @param index 片段索引
		 * @param text 片段的文本内容
		 */
		public TextSpan(int index, String text) {
			super();
			this.index = index;
			this.text = text;
		}
	}

	// 单次标记读取的结果
	// 标记内的数据，另行分析
	private static class ParseStep {
		int nextIndex = 0; // 下一个待解析数据的起始地址
		MsgBuffer tag = null; // 标记
	}

}
