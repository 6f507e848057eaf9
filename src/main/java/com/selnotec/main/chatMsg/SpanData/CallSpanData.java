/*
 * Call-record piece of a message that stores a single call status, serialized as an int. It
 * renders that status with a ChatTypeSpan over the base range, plus a phone or video icon at the
 * start of the text. The icon covers the prefix up to and including the first underscore, which
 * matches the status_text keys that buildSpanKey produces.
 */
package com.selnotec.main.chatMsg.SpanData;

import android.text.Spannable;
import android.text.SpannableString;

import com.yun.qiao.iminc.R;
import com.selnotec.main.chatMsg.span.BoundedImageSpan;
import com.selnotec.main.chatMsg.span.ChatTypeSpan;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.SimpleBuffer;

public class CallSpanData extends BaseSpanData {
	private int callStatus = -1;
	/**
	 * Texts indexed by call status from 0 to 29; applySpan draws statuses 19 to 29 with the video
	 * icon.
	 */
	public final static String[] callStatusTexts = {
			"未接听，点击回拨",                    //0
			"已拒绝，点击回拨",                    //1
			"未接听，点击回拨",                    //2
			"对方已拒绝，点击重拨",                //3
			"已取消，点击重拨",                    //4
			"对方未接听，点击重拨",                //5
			"通话时长 ",                           //6
			"通话时长 ",                           //7
			"未接听，点击回拨",                    //8
			"已拒绝，点击回拨",                    //9
			"未接听，点击回拨",                    //10
			"对方已拒绝，点击重拨",                //11
			"已取消，点击重拨",                    //12
			"对方未接听，点击重拨",                //13
			"通话时长 ",                           //14
			"通话时长 ",                           //15
			"无法连接，请稍后再拨",                //16
			"占线中，请稍后重试",                  //17
			"对方正在通话",                        //18
			"通话时长 ",                           //19
			"通话时长 ",                           //20
			"未接听，点击回拨",                    //21
			"已取消，点击重拨",                    //22
			"已拒绝，点击回拨",                    //23
			"对方拒绝接听，点击重拨",              //24
			"未接听，点击回拨",                    //25
			"对方未接听，点击重拨",                //26
			"无法连接，请稍后再拨",                //27
			"占线中，请稍后重试",                  //28
			"对方正在通话",                        //29
	};
	public CallSpanData() {
		super(5);
	}

	public void setCallStatus(int status){
		callStatus = status;
	}
	@Override
	protected void writeTo(SimpleBuffer buffer) {
		buffer.writeInt(callStatus);
	}

	@Override
	protected void readFrom(SimpleBuffer buffer) {
		callStatus = buffer.readInt();
	}

	@Override
	protected Object createSpanObject(MainApp app) {
		return new ChatTypeSpan(app,callStatus);
	}
	
	@Override
	public void applySpan(MainApp app, SpannableString span) {
		super.applySpan(app, span);
		int resomceId = R.drawable.ic_phone_chat;
		// Statuses 19 through 29 inclusive choose the video icon; every other value, including the
		// default -1, keeps the phone icon.
		if ( callStatus >= 19 && callStatus <= 29 ){
			resomceId = R.drawable.ic_video_chat;
		}
		//创建BoundedImageSpan对象
		BoundedImageSpan bis = new BoundedImageSpan(app, resomceId);
		//处理设置由实际组成的Span对象
		String[] value = span.toString().split("_");
        int range = 0;
        if ( null != value ){
        	  range = value[0].length();
        }
		// The range is the length of the first underscore-separated part plus one character for
		// the underscore. For "6_通话时长 ", value[0] is "6", so the icon covers characters 0 and 1; a
		// two-digit status such as 19 makes it cover three characters.
		range += 1;
		try {
			span.setSpan(bis, 0, range, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} catch (IndexOutOfBoundsException ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Builds the status_text form whose leading key applySpan covers with the icon; for example,
	 * 19 and "通话时长 " give "19_通话时长 ".
	 */
	public static String buildSpanKey(int callStatus, String text) {
		return callStatus + "_" + text;
	}
}
