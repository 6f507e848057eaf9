/*
 * TextView that recovers from an ArrayIndexOutOfBoundsException during measuring, gravity changes
 * or setText. It replaces the content with a plain String copy, dropping any spans, and retries
 * once. It also captures its padding at construction and, below API 21, re-applies it on top of a
 * new background's own padding whenever setBackgroundResource is called.
 */
package com.selnotec.main.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * @ClassName: CCPatchedTextView
 * @Description: TextView增强版本
 */
public class CCPatchedTextView extends TextView{

	public CCPatchedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		savePadding();
	}

	/**
	 * Null until savePadding runs at the end of construction; setBackgroundResource returns early
	 * in that case.
	 */
	private int[] savedPadding = null;
	
	private void savePadding(){
		savedPadding = new int[4];
		savedPadding[0] = getPaddingLeft();
		savedPadding[1] = getPaddingTop();
		savedPadding[2] = getPaddingRight();
		savedPadding[3] = getPaddingBottom();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		try {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} catch( ArrayIndexOutOfBoundsException  e ) {
			setText(getText().toString());
			// A second failure is not caught and propagates.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);	// 再试一次
		}
	}

	
	@Override
	public void setGravity(int gravity) {
		try {
			super.setGravity(gravity);
		} catch( ArrayIndexOutOfBoundsException  e ) {
			setText(getText().toString());
			super.setGravity(gravity);	// 再试一次
		}
	}
	
	@Override
	public void setText(CharSequence text, BufferType type) {
		try {
			super.setText(text, type);
		} catch( ArrayIndexOutOfBoundsException  e ) {
			// The one-argument setText re-enters this override with a plain String.
			setText(text.toString());
		}
	}
	
	@Override
	public void setBackgroundResource(int resid) {
		super.setBackgroundResource(resid);

		if(null == savedPadding){
			return;
		}
		
		// Below API 21, the padding captured at construction is added on top of the new
		// background's own padding.
		if(Build.VERSION.SDK_INT < 21){
			Rect bgPadding = new Rect();
			if(getBackground() != null){
				getBackground().getPadding(bgPadding);
			}
			super.setPadding( bgPadding.left + savedPadding[0],
						    bgPadding.top + savedPadding[1], 
						    bgPadding.right + savedPadding[2], 
						    bgPadding.bottom +savedPadding[3]);
		}
	}
}
