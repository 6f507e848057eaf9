/*
 * Masks the image to the shape of a drawable and then draws an outline drawable on top. Without a
 * shape mask it draws as a plain ImageView.
 */
package com.selnotec.main.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ShapeMaskView extends ImageView
{
	public ShapeMaskView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	private static Paint createMaskPaint()
	{
		Paint paint = new Paint();
		paint.setAlpha(0xff);
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		return paint;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if(shapeMask!=null)
		{
			final int w = getWidth(), h = getHeight();
			// The first layer receives the shape. The second layer is composited onto it with
			// SRC_IN, so image pixels survive only where the shape is opaque. The two restores
			// unwind the layers in reverse order.
			canvas.saveLayer(0, 0, w, h, null, Canvas.ALL_SAVE_FLAG);
			shapeMask.setBounds(0, 0, w, h);
			shapeMask.draw(canvas);
			canvas.saveLayer(0, 0, w, h, maskPaint, Canvas.ALL_SAVE_FLAG);
			super.onDraw(canvas);
			canvas.restore();
			canvas.restore();
			// Drawn after both restores, so the outline is not clipped by the shape. Whenever a
			// shape mask is set, a stroke mask must be set too, or this line throws
			// NullPointerException.
			strokeMask.setBounds(0, 0, w, h);
			strokeMask.draw(canvas);
		}
		else super.onDraw(canvas);
	}

	@Override
	public boolean isOpaque()
	{
		// Reports non-opaque because the masked corners are transparent.
		return false;
	}

	public void setShapeMask(Drawable shapeMask)
	{
		this.shapeMask = shapeMask;
	}

	public void setStrokeMask(Drawable strokeMask)
	{
		this.strokeMask = strokeMask;
	}

	/**
	 * A single static paint shared by every instance.
	 */
	private static final Paint maskPaint = createMaskPaint();
	private Drawable shapeMask;
	private Drawable strokeMask;
}
