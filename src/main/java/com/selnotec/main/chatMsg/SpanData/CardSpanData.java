/*
 * Card piece of a message holding a card type, content, title and a pair of offsets. Rendering
 * layers two spans over the same base range: the RetryClickSpan from createSpanObject, and a
 * GroupCardSpan built from content and title on every applySpan call.
 */
package com.selnotec.main.chatMsg.SpanData;

import android.text.Spannable;
import android.text.SpannableString;

import com.selnotec.main.chatMsg.span.GroupCardSpan;
import com.selnotec.main.chatMsg.span.RetryClickSpan;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.SimpleBuffer;

public class CardSpanData extends BaseSpanData {
	private int cardType = 0;
	private String content = "";
	private String title = "";
	private int offsetStart = 0;
	private int offsetEnd = 0;
	public CardSpanData() {
		super(19);
	}
	
	public String getTitle(){
		return title;
	}
	
	public void setTitle(String title){
		this.title = title;
	}
	
	public String getContent(){
		return content;
	}
	
	public void setContent(String content){
		this.content = content;
	}
	
	public void setCardType(int type){
		this.cardType = type;
	}
	
	public int getCardType(){
		return cardType;
	}
	/**
	 * This field order is the serialized layout; readFrom reads the same five values in the same
	 * order.
	 */
	@Override
	protected void writeTo(SimpleBuffer buffer) {
		buffer.writeInt( cardType );
		buffer.writeString( content);
		buffer.writeString( title);
		buffer.writeInt(offsetStart);
		buffer.writeInt(offsetEnd);
	}

	@Override
	protected void readFrom(SimpleBuffer buffer) {
		cardType = buffer.readInt();
		content = buffer.readString();
		title = buffer.readString();
		offsetStart = buffer.readInt();
		offsetEnd = buffer.readInt();
	}

	public void setOffsets(int start, int end){
		offsetStart = start;
		offsetEnd = end;
	}
	
	public int getOffsetStart(){
		return offsetStart;
	}
	
	public int getOffsetEnd(){
		return offsetEnd;
	}

	@Override
	protected Object createSpanObject(MainApp app) {
		return new RetryClickSpan(app, cardType, content, title);		
	}
	
	/**
	 * Reaches the base applySpan, which creates the RetryClickSpan lazily and catches range
	 * errors.
	 */
	private void applyBaseSpan( MainApp app, SpannableString span ){
		super.applySpan(app, span);
	}
	
	@Override
	public void applySpan(MainApp app, SpannableString span) {
		applyBaseSpan( app, span );
		GroupCardSpan cs = new GroupCardSpan( app, content, title);
		// This second setSpan has no catch, so an out-of-range span here throws even though the
		// base call swallowed the same error.
		span.setSpan(cs, getSpanStart(), getSpanEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
}
