/*
 * Rewrites memo text between its editor form and its clipboard form. packSpans and resolveSpans
 * walk a memo's span data and splice a packed fragment or a display string over each card
 * placeholder through replaceCardPlaceholder. The fragment comes from BaseMsgPacker or CopyMgrHub;
 * the display string comes from copy managers reached through MainApp. resolveImageTags and
 * resolveEmoticonTags rewrite inline "@!#...#!@" tokens through the image and emoticon copy
 * managers. stripImageTags and stripTextTags drop the space that follows such tokens. Every method
 * takes text and returns a new string.
 */
package com.selnotec.main.misc.memorandum;

import com.selnotec.main.chatMsg.EmoticonCopyMgr;
import com.selnotec.main.chatMsg.ImgCopyMgr;
import com.selnotec.main.chatMsg.MsgCopyMgr.CopyMgrHub;
import com.selnotec.main.chatMsg.SpanData.BaseSpanData;
import com.selnotec.main.chatMsg.SpanData.CardSpanData;
import com.selnotec.main.chatMsg.SpanData.CardSpanData2;
import com.selnotec.main.chatMsg.SpanData.SizedSpanData;
import com.selnotec.main.chatMsg.packer.BaseMsgPacker;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.objects.ChatTarget;

import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MemorandumCopyUtil 
{
    /**
     * Each tag method compiles its own pattern into this field before using it, so it only ever
     * holds the most recent one.
     */
    private static Pattern pattern;

	/**
	 * Handles span types 17, 7 and 19 in iteration order and leaves text unchanged for any other
	 * type; each step works on the text left by the previous one.
	 */
	public static String packSpans(String hashKey, String text, Iterator<BaseSpanData> iterator)
	{
		String packMemoCopySt = "CCMemorandumUtil, packMemoCopySt, hashKey= " + hashKey + ", text= " + text;
		
		if (null != iterator) {
			// Right edge of the last type-17 span handled; a following type-17 span with the same
			// right edge is skipped by the continue below.
			int lastRight = 0;
			while (iterator.hasNext()) {
				BaseSpanData baseSpanData = iterator.next();
                int type = baseSpanData.getType();

                packMemoCopySt += ", type= " + type;

                switch (type) {
                    case 17: {
						SizedSpanData sizedSpanData = (SizedSpanData) baseSpanData;
						int right = sizedSpanData.getRight();
						if (right == lastRight)
							continue;

						int height = sizedSpanData.getBottom() - sizedSpanData.getTop();
						String buffer = BaseMsgPacker.wrapMsg(19, String.valueOf(right));
						// Only the first occurrence of this literal marker is replaced, over
						// height + 16 characters. For example, marker at 10 and height 30 give end
						// 56; if the text is shorter, everything from the marker on is replaced.
						// When the marker is absent the text stays the same, but lastRight is
						// still updated.
						int start = text.indexOf("引用:");
						if (start >= 0) {
							int end = start + height + 16;
							if (end > text.length())
								text = text.substring(0, start) + buffer;
							else
								text = text.substring(0, start) + buffer + text.substring(end);
						}
						lastRight = right;
						break;
                    }

                    case 7:
						text = packSpanFragment(baseSpanData, 7, hashKey, text);
						break;

                    case 19:
						text = packSpanFragment(baseSpanData, 19, hashKey, text);
						break;
                }
			}
		}
		
		AppLogger.logFatal("richEditText", packMemoCopySt + ", text= " + text);
		return text;
	}

	/**
	 * Builds a header key, a tab and U+202C, then the card's fields joined by newlines, wraps the
	 * result with CopyMgrHub.buildTypedKey and splices it over the placeholder. The tag is the URL
	 * for type 7 and the card type number for type 19. Other types return the text unchanged.
	 */
	private static String packSpanFragment(BaseSpanData baseSpanData, int type, String hashKey, String text)
	{
		String ubbBuffer;
		String makePackedFragment = "CCMemorandumUtil, makePackedFragment, type= " + type + ", hashKey= " + hashKey;

		switch (type) {
		case 7: {
			CardSpanData2 cardSpanData2 = (CardSpanData2)baseSpanData;
			ubbBuffer = ChatTarget.makeHashKey(0, cardSpanData2.getId());
			// The field order is the record layout, so reordering changes the packed output.
			ubbBuffer += "\t\u202C" + ubbBuffer + '\n' + cardSpanData2.getType2() + '\n' + cardSpanData2.getId() + '\n'
					+ cardSpanData2.getTitle() + '\n' + cardSpanData2.getUrl() + '\n' + cardSpanData2.isComplete() + '\n'
					+ cardSpanData2.getImageUrl() + '\n' + cardSpanData2.getShareUrl() + '\n'
					+ cardSpanData2.getAppName() + '\n' + cardSpanData2.getAppId() + '\n' + cardSpanData2.getPriority();

			makePackedFragment += ", tmpFragment= " + ubbBuffer;

			ubbBuffer = CopyMgrHub.buildTypedKey(0, ubbBuffer);

			makePackedFragment += ", packFragment= " + ubbBuffer;

			text = replaceCardPlaceholder(type, text, cardSpanData2.getOffsetEnd() - cardSpanData2.getOffsetStart(),
					cardSpanData2.getUrl(), ubbBuffer);
			break;
		}

		case 19: {
			CardSpanData cardSpanData = (CardSpanData)baseSpanData;
			ubbBuffer = ChatTarget.makeHashKey(4, cardSpanData.getCardType());
			// Unlike type 7, this record embeds the caller's hashKey rather than the card's own
			// id.
			ubbBuffer += "\t\u202C" + hashKey + '\n' + cardSpanData.getCardType() + '\n' + cardSpanData.getContent() + '\n'
					+ cardSpanData.getTitle();

			makePackedFragment += ", tmpFragment= " + ubbBuffer;

			ubbBuffer = CopyMgrHub.buildTypedKey(4, ubbBuffer);

			makePackedFragment += ", packFragment= " + ubbBuffer;

			text = replaceCardPlaceholder(type, text, cardSpanData.getOffsetEnd() - cardSpanData.getOffsetStart(),
					"" + cardSpanData.getCardType(), ubbBuffer);
			break;
		}
		}

		AppLogger.logFatal("richEditText", makePackedFragment + ", text= " + text);
		return text;
	}

	/**
	 * Only types 7 and 19 are resolved; type-17 spans, which packSpans handles, pass through here
	 * untouched.
	 */
	public static String resolveSpans(MainApp app, String hashKey, String text, Iterator<BaseSpanData> iterator)
	{
		String resolveMemoCopySt = "CCMemorandumUtil, packMemoCopySt, hashKey= " + hashKey + ", text= " + text;

		if (null != iterator) {
			while (iterator.hasNext()) {
				BaseSpanData baseSpanData = iterator.next();
                int type = baseSpanData.getType();

				resolveMemoCopySt += ", type= " + type;

                switch (type) {
					case 7:
						text = resolveSpan(app, baseSpanData, type, hashKey, text);
						break;

					case 19:
						text = resolveSpan(app, baseSpanData, type, hashKey, text);
						break;
                }
			}
		}
		
		AppLogger.logFatal("richEditText", resolveMemoCopySt + ", text= " + text);
		return text;
	}

	/**
	 * ubbBuffer starts as the input text, so a type other than 7 or 19 returns it unchanged. Type
	 * 7 gets its replacement from the name-card copy manager and type 19 from the group name-card
	 * one.
	 */
	private static String resolveSpan(MainApp app, BaseSpanData baseSpanData, int type, String hashKey, String text)
	{
		String ubbBuffer = text;
		switch (type) {
		case 7: {
			CardSpanData2 cardSpanData2 = (CardSpanData2)baseSpanData;
			String tag = cardSpanData2.getUrl();

			ubbBuffer = app.getChatMessageManager().getCopyManager().getNameCardCopyMgr().buildCopyText(hashKey, cardSpanData2.getType2(),
					cardSpanData2.getId(), cardSpanData2.getTitle(),
					tag, cardSpanData2.isComplete(),
					cardSpanData2.getImageUrl(), cardSpanData2.getShareUrl(),
					cardSpanData2.getAppName(), cardSpanData2.getAppId(),
					cardSpanData2.getPriority());
			ubbBuffer = replaceCardPlaceholder(type, text, cardSpanData2.getOffsetEnd() - cardSpanData2.getOffsetStart(), tag, ubbBuffer);
			break;
		}

		case 19: {
			CardSpanData cardSpanData = (CardSpanData)baseSpanData;
			int cardType = cardSpanData.getCardType();
			String tag = "" + cardType;
			String value = app.getChatMessageManager().getCopyManager().getGroupNameCardCopyMgr().getDisplayForGroup(hashKey,
					cardSpanData.getCardType(), cardSpanData.getContent(),
					cardSpanData.getTitle());
			ubbBuffer = replaceCardPlaceholder(type, text, cardSpanData.getOffsetEnd() - cardSpanData.getOffsetStart(), tag, value);
			break;
		}
		}

		return ubbBuffer;
	}

    /**
     * Looks only at the first occurrence of the type's marker and takes spanLength characters from
     * there. The text between the first "(" and the first ")" in that slice must equal tag before
     * the whole slice is replaced by buffer. If that first marker doesn't match, later ones are
     * not tried, and a missing ")" leaves the text unchanged.
     */
    private static String replaceCardPlaceholder(int type, String text, int spanLength, String tag, String buffer)
	{
        int codeIndex;
        switch (type) {
            case 7:
                codeIndex = text.indexOf("[名片]");
                break;

            case 19:
                codeIndex = text.indexOf("[群名片]");
                break;

            default:
                codeIndex = -1;
                break;
        }

        if (codeIndex >= 0) {
            // Clamped so substring does not throw when the span runs past the end of the text.
            int end = Math.min(codeIndex + spanLength, text.length());
            String source = text.substring(codeIndex, end);
            int start = source.indexOf("(");
            end = source.indexOf(")");
            if (end > 0 && tag.equals(source.substring(start + 1, end)))
                text = text.substring(0, codeIndex) + buffer + text.substring(codeIndex + source.length());

        }

        return text;
    }

	public static String resolveImageTags(MainApp app, String hashKey, String text)
	{
		ImgCopyMgr imgCopyMgr = app.getChatMessageManager().getCopyManager().getImgCopyMgr();

		// The class [2] matches only the digit 2, so the prefix is exactly "@!#2&", the length cut
		// off below.
		pattern = Pattern.compile("@!#[2]&[\\w\\$\\#\\=\\-]+#!@");
		Matcher matcher = pattern.matcher(text);
		int start, end, split;

		while (matcher.find()) {
			start = matcher.start();
			end = matcher.end();
			String imgTag = matcher.group();
			split = imgTag.indexOf("#!@");
			String fileKey = imgTag.substring("@!#2&".length(), split);
			fileKey += ".jpg";
			imgTag = imgCopyMgr.wrapArg(hashKey, fileKey);
			text = text.substring(0, start) + imgTag + text.substring(end);

			matcher = pattern.matcher(text);
		}
		
		return text;
	}

	public static String resolveEmoticonTags(MainApp app, String hashKey, String text)
	{
		EmoticonCopyMgr emoticonCopyMgr = app.getChatMessageManager().getCopyManager().getEmoticonCopyMgr();

		// Same scheme as resolveImageTags with the "@!#21&" prefix; '%' is also allowed in the key
		// here.
		pattern = Pattern.compile("@!#21&[\\w\\$\\#\\=\\%\\-]+#!@");
		Matcher matcher = pattern.matcher(text);
		int start, end, split;

		while (matcher.find()) {
			start = matcher.start();
			end = matcher.end();
			String imgTag = matcher.group();
			split = imgTag.indexOf("#!@");
			String fileKey = imgTag.substring("@!#21&".length(), split);
			fileKey += ".jpg";
			imgTag = emoticonCopyMgr.wrapArg(hashKey, fileKey);
			text = text.substring(0, start) + imgTag + text.substring(end);

			matcher = pattern.matcher(text);
		}

		return text;
	}

	public static String stripImageTags(String text)
	{
		pattern = Pattern.compile("@!#1&([\\w\\$\\#\\=\\.\\-]+?)#!@ ");
		Matcher matcher = pattern.matcher(text);
		int start;

		while (matcher.find()) {
			start = matcher.end();
			if (start != text.length()) {
				text = text.substring(0, start - 1) + text.substring(start);
				matcher = pattern.matcher(text);
			}
		}

		return text;
	}

	/**
	 * Same as stripImageTags for "@!#12&0&" tags; the lazy body stops at the first "#!@ ".
	 */
	public static String stripTextTags(String text)
	{
		pattern = Pattern.compile("@!#12&0&([\\w\\W]+?)#!@ ");
		Matcher matcher = pattern.matcher(text);
		int start;

		while (matcher.find()) {
			start = matcher.end();
			if (start != text.length()) {
				text = text.substring(0, start - 1) + text.substring(start);
				matcher = pattern.matcher(text);
			}
		}

		return text;
	}
}
