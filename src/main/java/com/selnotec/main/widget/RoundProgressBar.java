/*
 * Draws a circular progress indicator. It paints a background disc and a ring-shaped track, then
 * an optional centre glyph chosen by `state`, and finally a progress arc that starts at twelve
 * o'clock and runs clockwise. Colours and sizes start from built-in defaults, and XML attributes
 * then override them. On every draw, `onDraw` works out the radius from the view width.
 * `updateGeometry` caches the arc bounds and the play triangle and rebuilds them only when the
 * centre or radius changes. `setProgress` and `setState` trigger the redraws.
 */
package com.selnotec.main.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.yun.qiao.iminc.R;
import com.selnotec.iminc.AttrIds;
import com.selnotec.main.activity.BaseActivity;

public class RoundProgressBar extends View
{
	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		// The context must be a BaseActivity, because every colour is resolved through it; any
		// other context throws ClassCastException here.
		activity = (BaseActivity)context;

		// Defaults must be set first, because readAttributes uses each current value as the
		// fallback for an absent attribute.
		initDefaults();
		readAttributes(attrs);
	}

	public RoundProgressBar(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	private void initDefaults()
	{
		state = 0;
		paint = new Paint();
		backgroundColor = activity.getColorRes(R.color.transpant);
		trackColor = activity.getColorRes(R.color.gray);
		progressColor = activity.getColorRes(R.color.dodgerblue);
		strokeWidth = 10f;
		filled = false;
		textColor = activity.getColorRes(R.color.dodgerblue);
		textSize = 15f;
		max = 100;
		progress = 0;
	}

	private void readAttributes(AttributeSet attrs)
	{
		if(attrs==null) return;

		// Attributes are read by index, so each index must match its position in the styleable
		// array; index 2 is the stroke width and index 3 is the progress colour.
		final TypedArray a = activity.obtainStyledAttributes(attrs, AttrIds.Styleable.roundProgressBar);
		if(a==null) return;
		backgroundColor = a.getColor(0, backgroundColor);
		trackColor = a.getColor(1, trackColor);
		progressColor = a.getColor(3, progressColor);
		strokeWidth = a.getDimension(2, strokeWidth);
		filled = a.getBoolean(4, filled);
		textColor = a.getColor(5, textColor);
		textSize = a.getDimension(6, textSize);
		state = a.getInt(7, state);
		a.recycle();
	}

	/**
	 * Neither redraws nor re-clamps the stored progress, so the new maximum only shows after the
	 * next draw or setProgress call.
	 */
	public void setMax(int max)
	{
		this.max = max;
	}

	public int getMax()
	{
		return max;
	}

	/**
	 * Clamps into the range 0 to max. With max 100, setProgress(150) stores 100 and
	 * setProgress(-5) stores 0. An unchanged value returns without a redraw, and postInvalidate
	 * allows calls from any thread.
	 */
	public void setProgress(int progress)
	{
		if(progress<0)
		{
			progress = 0;
		}
		if(progress>max)
		{
			progress = max;
		}
		if(this.progress==progress) return;
		this.progress = progress;
		postInvalidate();
	}

	public void setState(int state)
	{
		this.state = state;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		final int width = getWidth();
		// The radius is inset by half the stroke so the stroked ring stays inside the view; for
		// example, width 200 and stroke 10 give radius 95. Only the width is used, so the circle
		// assumes a square view.
		final int radius = (int)(width/2-strokeWidth/2);

		updateGeometry(width/2, radius);

		paint.setColor(backgroundColor);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setStrokeWidth(0f);
		canvas.drawCircle(width/2, width/2, radius, paint);

		paint.setColor(trackColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		paint.setAntiAlias(true);
		canvas.drawCircle(width/2, width/2, radius, paint);

		switch(state)
		{
			case 1: //输出文本
			{
				paint.setStrokeWidth(0);
				paint.setColor(textColor);
				paint.setTextSize(textSize);
				paint.setTypeface(Typeface.DEFAULT_BOLD);
				// Uses integer arithmetic: progress 37 with max 120 gives 3700/120 = 30, shown as
				// "30%". Adding textSize/2 to the baseline roughly centres the text vertically.
				final String text = progress*100/max+"%";
				final float textWidth = paint.measureText(text);
				if(!filled)
				{
					canvas.drawText(text, width/2-textWidth/2, width/2+textSize/2, paint);
				}
				break;
			}

			case 2: //暂停
			{
				// Two vertical bars sit a quarter radius either side of centre and extend half a
				// radius up and down; radius 95 gives offsets 23 and 47.
				final int pauseWidth = radius/4;
				final int pauseHeight = radius/2;
				paint.setColor(textColor);
				paint.setStrokeWidth(4);
				paint.setStyle(Paint.Style.STROKE);
				paint.setAntiAlias(true);
				if(!filled)
				{
					canvas.drawLine(width/2-pauseWidth, width/2+pauseHeight, width/2-pauseWidth, width/2-pauseHeight, paint);
					canvas.drawLine(width/2+pauseWidth, width/2+pauseHeight, width/2+pauseWidth, width/2-pauseHeight, paint);
				}
				break;
			}

			case 3: //播放
			{
				paint.setColor(textColor);
				paint.setStrokeWidth(0);
				paint.setStyle(Paint.Style.FILL);
				paint.setAntiAlias(true);
				if(!filled)
				{
					canvas.drawPath(playPath, paint);
				}
				break;
			}

			// Only prepares the paint and draws no glyph.
			case 4:
			{
				paint.setColor(activity.getColorRes(R.color.gray));
				paint.setTextSize(textSize);
				paint.setTypeface(Typeface.DEFAULT_BOLD);
				break;
			}
		}

		paint.setStrokeWidth(strokeWidth);
		paint.setColor(progressColor);
		final RectF oval = bounds;
		if(progress!=0)
		{
			// The sweep is in whole degrees: progress 25 of 100 gives 90. In filled mode a pie
			// wedge through the centre is drawn, and the glyphs above are skipped.
			final int percent = progress*360/max;
			if(filled)
			{
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				canvas.drawArc(oval, -90f, percent, true, paint);
			}
			else
			{
				paint.setStyle(Paint.Style.STROKE);
				canvas.drawArc(oval, -90, percent, false, paint);
			}
		}
	}

	private void updateGeometry(final int width, final int radius)
	{
		// The parameter named width is actually the centre coordinate.
		if(cachedCenter==width && cachedRadius==radius) return;
		cachedCenter = width;
		cachedRadius = radius;
		bounds = new RectF(width-radius, width-radius, width+radius, width+radius);
		playPath = new Path();
		// The triangle is shifted right by radius/8 to balance it visually. With centre 100 and
		// radius 96, its points are (80,164), (80,36) and (144,100).
		int triangleRadius = radius/8;
		playPath.moveTo(width-radius/3+triangleRadius, width+radius*2/3);
		playPath.lineTo(width-radius/3+triangleRadius, width-radius*2/3);
		playPath.lineTo(width+radius/3+triangleRadius, width);
		playPath.close();
	}

	private BaseActivity activity = null;

	private int state = 0;

	private Paint paint = null;
	private int backgroundColor = 0;
	private int trackColor = 0;
	private int progressColor = 0;
	private float strokeWidth = 0f;
	private boolean filled = false;
	private int textColor = 0;
	private float textSize = 0f;

	private int max = 0;
	private int progress = 0;

	private int cachedCenter = -1;
	private int cachedRadius = -1;
	private RectF bounds = null;
	private Path playPath = null;
}
