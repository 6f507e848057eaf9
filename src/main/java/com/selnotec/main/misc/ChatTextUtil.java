/*
 * Text helpers for chat: spotting voice-call notices, turning links to known server hosts into
 * inline markers framed by "@!#" and "#!@", rewriting image markers by whether a face gif is
 * cached, and building a chat request from view data. Link markers open with "@!#12&", which the
 * image search for "@!#1&" never matches, so fixImageMarkers leaves them alone.
 */
package com.selnotec.main.misc;

import android.text.TextUtils;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.chatMsg.MessageQueue;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.processPM.ChatRequest;
import com.selnotec.main.viewData.ChatMsgViewData;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatTextUtil {

	public static boolean isVoiceCallMessage(String text) {
		return !TextUtils.isEmpty(text) && (text.endsWith("向您发起语音请求")
				|| text.endsWith("发起了免费电话"));
	}

	public static String wrapLinks(String text) {
		StringBuffer strBuf = new StringBuffer();
		Pattern pattern = Pattern.compile("((http:)|(https:)|(ftp:)|(www\\.)|(ftp\\.)|(im\\.example:))[a-z0-9A-Z_,\\.\\/:\\?=&\\-\\+#@%!\\$\\*,]*", Pattern
				.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(text);
		// Matches that do not start with a server base URL are left as they are, since appendTail
		// copies all text after the last replacement.
		while (matcher.find()) {
			String s = matcher.group();
			for (int i = 0; i < ServerUrls.serverBaseUrls.length; ++i) {
				if (s.startsWith(ServerUrls.serverBaseUrls[i])) {
					matcher.appendReplacement(strBuf, Matcher.quoteReplacement(buildLinkMarker(0, text, s, ServerUrls.serverBaseUrls[i].length(), 12)));
				}
			}
		}
		matcher.appendTail(strBuf);
		return strBuf.toString();
	}

	private static String buildLinkMarker(int type, String text, String matchedUrl, int baseUrlLen, int textOffset) {
		// There is no newline when the link opens the whole text. With a 9-character base and a
		// 20-character URL, the marker keeps the URL's last 11 characters.
		String prevNewLine = (type == 0 && text.startsWith(matchedUrl)) ? "" : "\n";
		return prevNewLine + matchedUrl + "@!#" + textOffset + "&" + matchedUrl.substring(baseUrlLen) + "#!@";
	}

	/**
	 * Rewrites each image marker: markers of cached faces switch from png to gif,
	 * the end marker of the others is broken up.
	 */
	public static String fixImageMarkers(String org) {
		if (org.length() <= 0) return "";
		String markerBegin = "@!#1&", markerEnd = "#!@";
		int strLen = markerBegin.length();
		int tagPos = 0, endPos = 0, start = 0;
		StringBuilder builder = new StringBuilder();
		while (true) {
			tagPos = org.indexOf(markerBegin, tagPos);
			endPos = org.indexOf(markerEnd, endPos);
			if (tagPos == -1 || endPos == -1) {
				builder.append(org.substring(start));
				break;
			}
			// An end marker before the current opening belongs to no tag, so the end search
			// restarts just past this opening.
			if (endPos < tagPos) {
				endPos = tagPos + strLen + 1;
				continue;
			}
			// Example: for "a@!#1&x.png#!@b", tagPos is 1 and endPos is 11. No later opening
			// exists, so "a" and the 13-character tag are appended and start becomes 14. The next
			// pass finds no opening and appends "b".
			int nextPos = tagPos + strLen + 1;
			int nextTagPos = org.indexOf(markerBegin, nextPos);
			if (nextTagPos == -1 || nextTagPos > endPos) {
				if (start < tagPos) {
					builder.append(org.substring(start, tagPos));
				}
				endPos += 3;
				String tag = org.substring(tagPos, endPos);
				// U+202C inside the end marker keeps the rewritten tag from containing a literal
				// "#!@".
				builder.append(isCachedImageTag(tag) ? tag.replace("png", "gif") : tag.replace("#!@", "#!\u202C@"));
				start = endPos;
				++endPos;
				tagPos = nextPos;
			} else if (nextTagPos < endPos) {
				// When a second opening comes before the end marker, the later one wins and the
				// earlier one is copied through as plain text.
				tagPos = nextTagPos;
			}
			if (start == org.length()) break;
		}
		return builder.toString();
	}

	private static boolean isCachedImageTag(String tag) {
		int begin = tag.indexOf("@!#1&");
		int end = tag.indexOf("#!@");
		if (begin < 0 || end < 0) {
			return false;
		}
		// The face path is built from the text between "@!#1&" and the first "#!@", with png
		// swapped for gif. A non-null result from loadGif counts as cached.
		String url = ServerUrls.defaultFacePath(tag.substring(begin + "@!#1&".length(), end).replace("png", "gif"));
		return MainApp.getInstance().getGifManager().loadGif(url) != null;
	}

	public static ChatRequest buildChatMessage(BaseActivity activity, ChatMsgViewData data) {
		if (data == null) {
			return null;
		}
		String hashKey = activity.getMainApp().getChatMessageManager().getSessionKey();
		if (TextUtils.isEmpty(hashKey)) {
			AppLogger.logError("debugTest", "CCEditText,sendChatMsgPM,chat obj hashKey is null");
			return null;
		}
		ChatRequest packet = ChatRequest.newType9Request();
		String date = TimeUtil.formatSeconds(data.getMsgTime(), "yyyy.MM.dd");
		packet.addIndexedInt(0, MessageQueue.parseDigits(date));
		packet.fillFromViewData(0, data);
		packet.setPlainText(hashKey);
		packet.setGroupMsgNum(1);
		packet.resetIndex();
		return packet;
	}

}
