/*
 * Reference piece of a message holding display text, a reference type, a numeric id parsed from a
 * user name, and a local flag. toTag wraps id, separator and text with BaseMsgPacker code 5, and
 * splitParts undoes that join. Rendering uses a ColorClickSpan keyed by the reference type.
 */
package com.selnotec.main.chatMsg.SpanData;

import com.jallenia.videolib.util.StringUtil;
import com.selnotec.main.chatMsg.packer.BaseMsgPacker;
import com.selnotec.main.chatMsg.span.ColorClickSpan;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.SimpleBuffer;
import com.selnotec.main.objects.ChatTarget;

public class ReferenceSpanData extends BaseSpanData {
	private String text = "";
	private int refType = 0;
	private int refId = -1;
	private boolean localFlag = false;
	private static String separator = "()%^"; // id与文本之间的分隔符
	public ReferenceSpanData() {
		super(4);
	}

	public void setText(String text){
		this.text = text;
	}
	
	public void setRefType(int type){
		this.refType = type;
	}

	public void setRefId(String refUserName){
		this.refId = ChatTarget.parseId(refUserName);
	}
	
	public void setLocalFlag(boolean keflag){
		localFlag = keflag;
	}
	@Override
	protected void writeTo(SimpleBuffer buffer) {
		buffer.writeString(text);
		buffer.writeInt(refType);
		buffer.writeInt(refId);
		buffer.writeByte( localFlag?(byte)(1):(byte)(0));
	}

	@Override
	protected void readFrom(SimpleBuffer buffer) {
		text = buffer.readString();
		refType = buffer.readInt();
		refId = buffer.readInt();
		// The flag is written as byte 1 or 0; any byte other than 1 reads back as false.
		localFlag = (1 == buffer.readByte());
	}
	
	public String toTag(){
		return BaseMsgPacker.wrapMsg(5, joinParts());
	}
	
	private String joinParts(){
		StringBuilder sb = new StringBuilder();
		sb.append(refId);
		sb.append(separator);
		sb.append(text);
		return sb.toString();
	}
	
	/**
	 * Splits at the first separator, so "42()%^hello" gives {"42", "hello"}. A tag without the
	 * separator makes indexOf return -1, and substring then throws.
	 */
	public static String[] splitParts(String tag){
		int pos = tag.indexOf(separator);
		String[] arr = new String[]{
			tag.substring(0, pos),
			tag.substring(pos + separator.length()),
		};
		return arr;
	}
	
	@Override
	protected Object createSpanObject(MainApp app) {
		return new ColorClickSpan( app, refType);		
	}

	@Override
	public boolean isSpecial(){
		return StringUtil.isEmpty(text);
	}
}
