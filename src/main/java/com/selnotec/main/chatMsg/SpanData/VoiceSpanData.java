/*
 * Voice-message piece of a message holding an audio path and a duration. It serializes both,
 * attaches a ChatLinkSpan built from them through the base applySpan, and adds a voice icon
 * ImageSpan over the same range. Each applySpan call also recomputes the displayed duration text
 * from the play path.
 */
package com.selnotec.main.chatMsg.SpanData;

import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.yun.qiao.iminc.R;
import com.selnotec.main.chatMsg.span.ChatLinkSpan;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.BitmapUtils;
import com.selnotec.main.misc.SimpleBuffer;
import com.selnotec.main.misc.audio.AudioPlayer;
import com.selnotec.main.misc.audio.AudioPlayer2;

public class VoiceSpanData extends BaseSpanData{
	private String audioPath;
	private ImageSpan voiceIcon = null;
	private int duration = 0;
	private String spanText = null;
	public VoiceSpanData() {
		super(2);
	}

	public String getAudioPath(){
		return audioPath;
	}
	public void setAudioPath(String path){
		audioPath = path;
	}
	
	public void setDuration(int duration){
		this.duration = duration;
	}
	
	public int getDuration(){
		return duration;
	}
	public String getSpanText(){
		return spanText;
	}
	@Override
	protected void writeTo(SimpleBuffer buffer) {
		buffer.writeString(audioPath);
		// The duration is written as one byte, so only values from -128 to 127 survive a round
		// trip.
		buffer.writeByte((byte)duration);
	}

	@Override
	protected void readFrom(SimpleBuffer buffer) {
		audioPath = buffer.readString();
		duration = buffer.readByte();
	}

	@Override
	protected Object createSpanObject(MainApp app) {
		return new ChatLinkSpan(app, audioPath,duration );		
	}
	
	@Override
	public void applySpan(MainApp app, SpannableString span) {
		super.applySpan(app, span);
		app.getMiscCache();
		spanText = AudioPlayer.formatDuration( AudioPlayer2.toPlayPath(audioPath));
		// The icon is chosen from the selection state only the first time; later setSelected calls
		// do not replace an icon that already exists.
		if( null == voiceIcon ){
			if ( isSelected()){
				Bitmap bitmap = BitmapUtils.decodeResource(app, R.drawable.voice_send_default_3);
				voiceIcon = new ImageSpan(app, bitmap, ImageSpan.ALIGN_BOTTOM);
			} else {
				Bitmap bitmap = BitmapUtils.decodeResource(app, R.drawable.voice_receive_default_3);
				voiceIcon = new ImageSpan(app, bitmap, ImageSpan.ALIGN_BOTTOM);
			}
		}
		
		if (voiceIcon != null) {
			span.setSpan(voiceIcon, getSpanStart(), getSpanEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
}
