/*
 * Colored clickable piece holding a text and an inner start and end index pair, serialized as a
 * string and two ints. The indices go to ColorSizeClickSpan; they are separate from the base range
 * that applySpan uses.
 */
package com.selnotec.main.chatMsg.SpanData;

import android.text.SpannableString;

import com.selnotec.main.chatMsg.span.ColorSizeClickSpan;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.SimpleBuffer;

public class PairSpanData extends BaseSpanData {
	private String text = "";
	private int startIndex = 0;
	private int endIndex = 0;
	public PairSpanData() {
		super(11);
	}

	public void setText(String text){
		this.text = text;
	}
	
	public void setStartIndex(int index){
		startIndex = index;
	}
	
	public void setEndIndex(int index){
		endIndex = index;
	}
	@Override
	protected void writeTo(SimpleBuffer buffer) {
		buffer.writeString(text);
		buffer.writeInt( startIndex);
		buffer.writeInt(endIndex);
	}

	@Override
	protected void readFrom(SimpleBuffer buffer) {
		text = buffer.readString();
		startIndex = buffer.readInt();
		endIndex = buffer.readInt();
	}

	/**
	 * The span receives only the index pair; the text field is stored and serialized but is not
	 * passed here.
	 */
	@Override
	protected Object createSpanObject(MainApp app) {
		return new ColorSizeClickSpan( app, startIndex, endIndex);		
	}
	
	@Override
	public void applySpan(MainApp app, SpannableString span) {
		super.applySpan(app, span);
	}
}
