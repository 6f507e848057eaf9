/*
 * Renders one quoted segment into the outer MsgData. It adds a quote span, a bold header line, and
 * then the quoted payload parsed recursively one level deeper. The forwarded flag is held on
 * during the nested merge, so the outer content is kept and "[引用]" is appended once parsing
 * returns. Once the next level reaches the limit, nested quote tags of type 16 are rewritten as
 * packed marker text instead of being parsed.
 */
package com.selnotec.main.chatMsg.segment;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.selnotec.main.chatMsg.ChatMessage;
import com.selnotec.main.chatMsg.SpanData.BaseSpanData;
import com.selnotec.main.chatMsg.SpanData.BoldSpanData;
import com.selnotec.main.chatMsg.SpanData.SizedSpanData;
import com.selnotec.main.chatMsg.packer.TextPacker;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.SimpleBuffer;
import com.selnotec.main.misc.StringUtils;

import java.util.ArrayList;

public class QuoteSegParser extends MsgParserBase
{
	/*
		multiple level quoting, each level quoting is added a prefix
		and the color of the vertical bar of the prefix depends on the
		quoting level.
	*/
	private static int maxQuoteLevel = 3;

	public static void parseQuote(MsgBuffer msgbuf, MsgData md, int start,
		ChatMessage cmsg, boolean forceNewLine, int level)
	{
		md.setForwarded(true);
		SizedSpanData qds = new SizedSpanData();
		qds.setLeft(level);
		// Each quote span gets its level and a per-message sequence number from the shared
		// counter.
		qds.setRight(md.getCounter().next());
		int color = quoteColor(level);
		qds.setColor(color);
		md.addSpan(qds);
		//
		String content = null;
		Context ctx = cmsg.getService().getApplicationContext();
		String prefix = md.getText();
		// A separating newline is added only when earlier text exists and does not already end in
		// one.
		if (!TextUtils.isEmpty(prefix) && !prefix.endsWith("\n"))
			content = "\n";
		else
			content = "";
		content += "　\n";
		content += "引用: ";
		// Pad width shrinks as nesting deepens. For example, a display type of 6 at level 0 gives
		// 3 full-width spaces.
		content += StringUtils.repeatString("　", BaseSpanData.getDisplayType(ctx) - level - 3);
		content += "\n";
		BoldSpanData bds = new BoldSpanData(color);
		int base = start;
		int pos = start + content.length();
		//the quoting prefix
		bds.setRange(start, pos);
		md.addSpan(bds);
		appendText(content, md);
		//
		start = pos;
		++level;
		byte[] bytes = msgbuf.payload;
		// at the deepest level, nested quotes are replaced by a plain "[引用]" marker
		if (level  >= maxQuoteLevel)
		{
			ArrayList<MsgBuffer> parts = SegmentParser.splitTags(msgbuf.payload);
			byte[] packed = null;
			SimpleBuffer sb = new SimpleBuffer();
			if(parts!=null&&parts.size()!=0)
			{
				for(int i=0;i<parts.size();i++)
				{
					if(parts.get(i).type==16)
					{
						if (packed == null)
						{
							SimpleBuffer tsb = new SimpleBuffer();
							TextPacker.packText("[引用]",tsb);
							packed=tsb.toByteArray();
						}
						sb.writeBytes(packed);
					}
					else
					{
						sb.writeByte((byte)parts.get(i).getType());
						sb.writeBytes(parts.get(i).getData());
						sb.writeBytes(parts.get(i).getPayload());
					}
				}
			}
			bytes = sb.toByteArray();
		}
		// The nested result is merged with its spans shifted past the header text.
		md.append(SegmentParser.parse(bytes, cmsg, level));
		appendText("\n　", md);
		if (!forceNewLine)
			appendText("\n", md);
		md.setForwarded(false);
		md.setContent(md.getContent() + "[引用]");
		//quoted range
		pos = md.getText().length();
		// The quote span covers the header through the trailing text, and the vertical offsets
		// cover only the quoted body after the header.
		qds.setRange(base, pos);
		//quoted content
		qds.setVerticalOffsets(start, pos);
		AppLogger.logInfo("QuoteSegParser, parse, contentRange=" + start + "," + pos);
	}

	/**
	 * Starts from the light grey components 0xF6, 0xF8 and 0xF7 and subtracts 0x0f per level,
	 * clamping at 0. Level 1 gives 0xE7, 0xE9 and 0xE8, and level 0 leaves the colour unchanged.
	 */
	private static int quoteColor(int level)
	{
		int R = Color.red(0xFFF6F8F7);
		int G = Color.green(0xFFF6F8F7);
		int B = Color.blue(0xFFF6F8F7);
		//the graduate is 0x0f;
		for (int i = 0; i < level; ++i)
		{
			if (R > 0x0f)
				R -= 0x0f;
			else R = 0;
			if (G > 0x0f)
				G -= 0x0f;
			else G = 0;
			if (B > 0x0f)
				B -= 0x0f;
			else B = 0;
		}
		return Color.rgb(R, G, B);
	}
}
