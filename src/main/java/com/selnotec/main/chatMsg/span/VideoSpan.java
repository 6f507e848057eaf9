/*
 * Draws a chat video message as one inline replacement span. The span shows a rounded thumbnail,
 * or a black rounded box when no bitmap was given, sized 192x108 dp or 108x192 dp, with a bottom
 * gradient shadow and a centered play button. Over the button it draws either a progress sector or
 * a play hint, then the file size and duration along the bottom. The constructor stores the video
 * data and calls initLayout, which fixes thumbRect, the half sizes and playRadius; getSize reports
 * that box to the text layout and draw reuses the same values. Each draw also looks up the
 * ShortVideoManager state for msgId and requests video info when that state is not yet marked
 * loaded.
 */
package com.selnotec.main.chatMsg.span;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.style.ReplacementSpan;
import android.util.TypedValue;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.ScreenInfo;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.objmgr.list.ShortVideoManager;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class VideoSpan extends ReplacementSpan {
	private int videoWidth;
	private int videoHeight;
	private long duration;
	private long fileSize;
	private int msgId;
	
	/**
	 * Radius in pixels of the play button and the base for the hint and progress sector sizes; set
	 * only in initLayout.
	 */
	private int playRadius;
	/**
	 * Half the laid-out width and height in pixels; draw centers its elements at these offsets and
	 * doubles them to get the bottom and right edges.
	 */
	private int halfWidth;
	private int halfHeight;
	
	private RectF thumbRect;
	private Bitmap thumbnail;
	private Drawable playButton;
	private Drawable playHint;
	private int cornerRadius;
	private Context context;
	
	private TextPaint textPaint;
	
	public VideoSpan(Context context, Bitmap fullPathBmp,long duration, long fileSize,int msgId,int videoWidth,int videoHeight) {
		// These -1 and null defaults are overwritten below for every field except halfWidth and
		// halfHeight, which initLayout sets.
		this.videoWidth = -1;
		this.videoHeight= -1;
		this.duration = -1;
		this.fileSize = -1;
		this.msgId = -1;
		this.halfWidth = -1;
		this.halfHeight = -1;
		this.thumbnail = null;
		this.playButton = null;
		this.playHint = null;
		
		this.thumbnail = fullPathBmp;
		this.msgId = msgId;
		this.fileSize = fileSize;
		this.context = context;
		this.videoWidth = videoWidth;
		this.videoHeight= videoHeight;
		this.duration = duration;
		this.playButton = context.getResources().getDrawable(R.drawable.short_video_play_button_bg);
		this.playHint = context.getResources().getDrawable(R.drawable.short_video_play_hint);
		// Corner radius of 3 dp; the placeholder box and the shadow are drawn with twice this
		// value.
		cornerRadius = ScreenInfo.dpToPx(3, context);
		// Must run after thumbnail, videoWidth, videoHeight and cornerRadius are assigned, because
		// initLayout reads all four.
		initLayout();
	}
	
	private void initLayout(){
		// 视频切圆角
		if (thumbnail != null)	thumbnail = MainApp.roundBitmapCorners(thumbnail, cornerRadius);
		int width, height;
		// Only a strictly wider video takes the landscape box; equal sizes fall to portrait.
		// playRadius is a quarter of the short side minus one: if 108 dp converts to 216 px,
		// playRadius is 216/4 - 1 = 53.
		if (videoWidth > videoHeight) {
			width = ScreenInfo.dpToPx(192, this.context);
			height = ScreenInfo.dpToPx(108, this.context);
			this.playRadius = height / 4 - 1;;
		} else {
			width = ScreenInfo.dpToPx(108, this.context);
			height = ScreenInfo.dpToPx(192, this.context);
			this.playRadius = width / 4 - 1;
		}
		halfWidth = width / 2;
		halfHeight = height / 2;
		
		// Kept at the origin; draw copies it and moves the copy, so this rectangle is never
		// shifted.
		this.thumbRect = new RectF(0, 0, width, height);
	}
	
	@Override
	public int getSize(
			@NonNull Paint paint, 
			CharSequence text,
            int start, 
            int end,
            Paint.FontMetricsInt fm) {
		// An ascent and top of minus the box height, with zero descent and bottom, make the line
		// tall enough for the box with its bottom on the baseline; the returned advance is the box
		// width.
		if (fm != null) {
			fm.ascent = -(int)(thumbRect.bottom);
            fm.descent = 0;
            fm.top = fm.ascent;
            fm.bottom = 0;
		}
		return (int)(thumbRect.right);
	}

	@Override
	public void draw(
			@NonNull Canvas canvas, 
			CharSequence text,
			int start, 
			int end, 
			float x, 
			int top, 
			int y,
			int bottom, 
			@NonNull Paint paint) {
		// =============绘制成以x,top为左上角，宽width，高height的矩形
		RectF rect = new RectF(thumbRect);
		rect.offsetTo(x, top);
		if (thumbnail == null) {// 缩略图还未获取成功情况下
			paint.setColor(Color.BLACK);
			canvas.drawRoundRect(rect, this.cornerRadius * 2, this.cornerRadius * 2, paint);
		}else{
			paint.setColor(Color.BLACK);
			canvas.drawBitmap(thumbnail, null, rect, paint);
		}
		
		// ==========draw_shadow==========
		RectF shadowRect = new RectF(rect);
		// The shadow covers the last 44 px of the box (halfHeight*2 is the height, rounded down to
		// even), shading from 0x88000000 at the bottom to transparent at the top; the shader is
		// removed right after so later drawing with the shared paint is unaffected.
		shadowRect.top = halfHeight * 2 + top - 24 - 20;
		Shader shader = new LinearGradient(
				shadowRect.left,
				shadowRect.bottom,
				shadowRect.left,
				shadowRect.top,
				0x88000000,
				0x00000000,
				Shader.TileMode.CLAMP);
		paint.setShader(shader);					
		canvas.drawRoundRect(shadowRect, this.cornerRadius*2, this.cornerRadius*2, paint);
		paint.setShader(null);
		
		// ==========draw_play_button==========
		int intX = (int) x;
		// A square of side 2*playRadius centered in the box.
		playButton.setBounds(
				intX + halfWidth - playRadius, 
				top + halfHeight - playRadius, 
				intX + halfWidth + playRadius, 
				top + halfHeight + playRadius
		);
		playButton.draw(canvas);
		
		// ==========状态画笔==========
		ShortVideoManager.VideoState vdoState = 
				MainApp.getInstance().getShortVideoManager().getOrCreateState(msgId);
		BaseActivity bAty = MainApp.getInstance().getActivityStackManager().getTopActivity();
		// The state is marked loaded before the request so later redraws do not request again;
		// with no top activity nothing is sent and the state stays unloaded, so the next draw
		// tries again.
		if (!vdoState.isLoaded() && bAty != null) {
			// 状态还未加载时，发起拉取请求
			vdoState.setLoaded(true);
			MainApp.getInstance().getShortVideoManager().requestVideoInfo(bAty, vdoState.getVideoId());
		}
		int state = vdoState.getLikes();
		// ==========更改状态==========
		if (state == 2 || state == 6){
			// 按百分比绘制扇形进度
			float arcSweep = 360.0f * vdoState.getReplyCount()/100;
			int arcRadius = playRadius-10;
			RectF arcRect = new RectF(
					x + halfWidth - arcRadius,
					top + halfHeight - arcRadius,
					x + halfWidth + arcRadius,
					top + halfHeight + arcRadius);
			paint.setColor(0xCCFFFFFF);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawArc(arcRect, 270, arcSweep, true, paint);
		}else{
			// The hint is a square of side about playRadius, shifted right by a tenth of
			// playRadius; with playRadius 53 that gives radius 26 and offset 5.
			int radius = (int)(playRadius * 0.5f);
			int offset = (int)(playRadius * 0.1f);
			playHint.setBounds(
					intX + halfWidth - radius + offset,
					top + halfHeight - radius,
					intX + halfWidth + radius + offset,
					top + halfHeight + radius
			);
			playHint.draw(canvas);
		}
		// ==========draw_text_bottom==========
		textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(ContextCompat.getColor(this.context, R.color.whitesmoke));
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, this.context.getResources().getDisplayMetrics()));
		
		// The y argument is replaced: text baselines sit 12 px above the box bottom, the size 12
		// px from the left edge and the duration right-aligned 12 px from the right edge using its
		// measured width.
		y = halfHeight * 2 - 12;
		canvas.drawText(formatSize(fileSize), 12 + x, y + top, textPaint);
		// The stored duration is multiplied by 1000 before being formatted.
		String dur = TimeUtil.formatDuration(duration * 1000L);
		int durDxm = (int)(textPaint.measureText(dur));
		canvas.drawText(dur, halfWidth * 2 - 12 - durDxm + x, halfHeight * 2 - 12 + top, textPaint);
	}
	
	/**
	 * 格式化文件大小
	 */
	private String formatSize(long size){
		// Divides down through 1024^3, 1024^2 and 1024 and returns the first unit where the value
		// is at least 1; GB and MB keep two decimals rounded half up, KB and B none. For 1,572,864
		// bytes the GB step gives about 0.0015, so the result is 1.50MB; 2048 gives 2KB and 0
		// gives 0B.
		DecimalFormat s2D = new DecimalFormat("0.00");
		DecimalFormat s2I = new DecimalFormat("0");
		s2D.setRoundingMode(RoundingMode.HALF_UP);
		double realSize = size;
		double divider = 1024 * 1024 * 1024;
		
		realSize /= divider;
		if (realSize >= 1) return s2D.format(realSize)+"GB";
		
		// Multiplying back restores the byte count before dividing by the next smaller unit.
		realSize *= divider;
		divider = 1024 * 1024;
		realSize /= divider;
		if (realSize >= 1) return s2D.format(realSize)+"MB";
		
		realSize *= divider;
		divider = 1024;
		realSize /= divider;
		if (realSize >= 1) return s2I.format(realSize)+"KB";
		
		realSize *= divider;
		return s2I.format(realSize)+"B";
	}
}
