/*
 * List-style piece of a message holding ids, flags, a title, a description and parallel arrays of
 * codes and labels, rendered with a plain ActionSpan. The payload is serialized as three ints, two
 * strings, a short count, and then that many code and label pairs.
 */
package com.selnotec.main.chatMsg.SpanData;

import android.text.SpannableString;

import com.selnotec.main.chatMsg.span.ActionSpan;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.SimpleBuffer;

public class ListSpanData extends BaseSpanData {
	private int typeId;
	private int subId;
	private int flags;
	private String titleText;
	private String desc;
	private int[] codes;
	private String[] labels;
	
	public ListSpanData() {
		super(21);
	}
	
	@Override
	protected void writeTo(SimpleBuffer buffer) {
		buffer.writeInt(typeId);
		buffer.writeInt(subId);
		buffer.writeInt(flags);
		buffer.writeString(titleText);
		buffer.writeString(desc);
		// Null codes write a count of zero. Otherwise labels must have at least as many entries as
		// codes, or the loop throws ArrayIndexOutOfBoundsException.
		int count = codes == null?0:codes.length;
		buffer.writeShort(count);
		for (int i=0;i<count;i++){
			buffer.writeInt(codes[i]);
			buffer.writeString(labels[i]);
		}
	}

	@Override
	protected void readFrom(SimpleBuffer buffer) {
		typeId = buffer.readInt();
		subId = buffer.readInt();
		flags = buffer.readInt();
		titleText = buffer.readString();
		desc = buffer.readString();
		int count = buffer.readShort();
		// A count of zero leaves codes and labels untouched, which for a freshly constructed
		// instance means null rather than empty arrays.
		if (count > 0){
			codes = new int[count];
			labels = new String[count];
			for (int i=0;i<count;i++){
				codes[i] = buffer.readInt();
				labels[i] = buffer.readString();
			}
		}
	}

	@Override
	protected Object createSpanObject(MainApp app) {
		return new ActionSpan( app );		
	}

	@Override
	public void applySpan(MainApp app, SpannableString span) {
		super.applySpan( app, span );
	}

	public int getTypeId() {
		return typeId;
	}


	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}


	public int getSubId() {
		return subId;
	}


	public void setSubId(int subId) {
		this.subId = subId;
	}


	public int getFlags() {
		return flags;
	}


	public void setFlags(int flags) {
		this.flags = flags;
	}


	public String getTitleText() {
		return titleText;
	}


	public void setTitleText(String titleText) {
		this.titleText = titleText;
	}


	public int[] getCodes() {
		return codes;
	}


	public void setCodes(int[] codes) {
		this.codes = codes;
	}


	public String[] getLabels() {
		return labels;
	}


	public void setLabels(String[] labels) {
		this.labels = labels;
	}

	public void setDesc(String str){
		this.desc = str;
	}

	public String getDesc(){
	    return desc;
    }
}
