/*
 * Turns an image segment, a JSON array of entries, into placeholder text plus spans. In mode 0,
 * names under the emotion folder or with the emotion prefix become GIF emoticon spans. When the
 * emotion is not found locally, they become picture spans instead. Other mode 0 names become
 * picture spans keyed by the name without its extension. Mode 1 becomes a file span. nameLen
 * tracks the running text offset, so each span range points at its own placeholder.
 */
package com.selnotec.main.chatMsg.segment;

import com.selnotec.main.chatMsg.SpanData.FileSpanData;
import com.selnotec.main.chatMsg.SpanData.GifSpanData;
import com.selnotec.main.chatMsg.SpanData.ImageSpanData;

import com.selnotec.main.chatMsg.ChatMessage;
import com.selnotec.main.chatMsg.packer.BaseMsgPacker;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.AssetListUtil;
import com.selnotec.main.net.ReadBuffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片段落解析器
 */

class ImageSegParser extends MsgParserBase {
	/**
	 * Shared by all calls and reset with each payload.
	 */
	private static ReadBuffer decoder = null;

	public static void parseImages(MsgBuffer mBuffer, MsgData msgData, int nameLen, ChatMessage message, boolean isLastTag) {
		if(decoder == null) {
			decoder = new ReadBuffer(null);
		}
		decoder.setData(mBuffer.getPayload());
		String jsonStr = decoder.readUtf8String();
		try {
			JSONArray imgArray = new JSONArray(jsonStr);
			String outStr = "";
			for(int i = 0; i < imgArray.length(); ++i) {
				JSONObject imageItem = imgArray.getJSONObject(i);
				imageItem.optInt("version");
				int imgSize = imageItem.optInt("imageSize", 0);
				String imgName = imageItem.optString("name");
				int imgMode = imageItem.optInt("imageMode", 0);
				if(imgMode == 0) {
					if(imgName.startsWith("image\\EMOTION\\")) {
						// 这种就按原始的处理，和普通表情无区别
						int folderlen = imgName.lastIndexOf('\\');
						++folderlen;
						// After the increment, 0 means no backslash was found, so the name is kept
						// whole.
						if(folderlen != 0) {
							imgName = imgName.substring(folderlen);
						}
						outStr = BaseMsgPacker.wrapMsg(1, imgName);
						GifSpanData targetSpan = new GifSpanData(false);
						// The range covers the wrapped placeholder, not the raw name.
						targetSpan.setRange(nameLen, nameLen + outStr.length()); // 文字链接
						targetSpan.setImageUrl(imgName);
						msgData.addSpan(targetSpan);
					}
					else if(imgName.startsWith("image-emotion-")) {
						if(AssetListUtil.isBqEmoticon(imgName)) {
							// 这种就按照普通表情来处理
							outStr = BaseMsgPacker.wrapMsg(1, imgName);
							GifSpanData targetSpan = new GifSpanData(false);
							targetSpan.setRange(nameLen, nameLen + outStr.length()); // 文字链接
							targetSpan.setImageUrl(imgName);
							msgData.addSpan(targetSpan);
						}
						else {
							// 本地没有该表情，按图片处理
							AppLogger.logVerbose("ExImageSegParser", "face not exist fn=" + imgName);
							int index = imgName.lastIndexOf(".");
							if(index != -1) {
								// The base name without extension becomes the picture id.
								String fn = imgName.substring(0, index);
								outStr = BaseMsgPacker.wrapMsg(2, fn);
								// 去掉扩展名的文件名作为图片id
								ImageSpanData pictureSpan = new ImageSpanData();
								pictureSpan.setText(imgName);
								pictureSpan.setType(message.getPriority());
								pictureSpan.setLocalPath(message.getSessionKey());
								pictureSpan.setRange(nameLen, nameLen + outStr.length()); // 文字链接
								msgData.addSpan(pictureSpan);
								// The extension, dot included, is stored under the base name; e.g.
								// a.png stores ".png" under key a.
								msgData.putExtra(fn, imgName.substring(index));
								imgName = fn;
							}
						}
						// Both emotion branches register the name as an id; in the picture
						// fallback it was already cut to the base name.
						msgData.addAtId(imgName);
					}
					else {
						// A trailing "_impic" marker (6 characters) is stripped before the
						// extension is split off.
						if(imgName.endsWith("_impic")) {
							imgName = imgName.substring(0, imgName.length() - 6);
						}
						int index = imgName.lastIndexOf(".");
						if(index != -1) {
							String fn = imgName.substring(0, index);
							outStr = BaseMsgPacker.wrapMsg(2, fn);
							// 去掉扩展名的文件名作为图片id
							ImageSpanData pictureSpan = new ImageSpanData();
							pictureSpan.setText(imgName);
							pictureSpan.setType(message.getPriority());
							pictureSpan.setLocalPath(message.getSessionKey());
							pictureSpan.setSize(imgSize);
							pictureSpan.setRange(nameLen, nameLen + outStr.length()); // 文字链接
							msgData.addSpan(pictureSpan);
							msgData.addAtId(fn);
							msgData.putExtra(fn, imgName.substring(index));
						}
						else {
							// A name without an extension produces no placeholder and no span.
							outStr = "";
						}
					}
				}
				else if(imgMode == 1) {
					int findex = imgName.lastIndexOf(".");
					if(findex != -1) {
						String fn = imgName.substring(0, findex);
						// Files are keyed by base name just like pictures, with the extension
						// stored as an extra.
						outStr = BaseMsgPacker.wrapMsg(21, fn); // 需要用文件名作为id
						FileSpanData fileSpanData = new FileSpanData();
						fileSpanData.setText(imgName);
						fileSpanData.setType(message.getPriority());
						fileSpanData.setLocalPath(message.getSessionKey());
						fileSpanData.setSize(imgSize);
						fileSpanData.setRange(nameLen, nameLen + outStr.length());
						msgData.addSpan(fileSpanData);
						msgData.addAtId(fn);
						msgData.putExtra(fn, imgName.substring(findex));
					}
				}
				// Advancing by the placeholder length keeps the next entry aligned; e.g. start 0
				// and a 12-character placeholder plus a space give the next start 13.
				nameLen += outStr.length();
				appendText(outStr, msgData);
				if(i != imgArray.length() - 1 || isLastTag == false) {
					// 除消息最后一段外，每段后追加一个空格
					++nameLen;
					appendText(" ", msgData);
				}
			}
		} catch(JSONException e) {
			// A parse error stops mid-array; entries already appended stay in the message data.
			AppLogger.logError("ExImageSegParser parse json error json = " + jsonStr);
		}
	}
}
