/*
 * An ImageView that measures itself with the width spec in place of the height spec, so its height
 * follows its width.
 */
package com.selnotec.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView
{

	public SquareImageView(Context context, AttributeSet attrs, int defStyle)
	{
		
		super(context, attrs, defStyle);
	}

	public SquareImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public SquareImageView(Context context)
	{
		super(context);
	}
	
	// Use the width spec for both dimensions to keep the view square
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// For example, an exact 200 px width spec gives a 200 px height, whatever height spec the
		// parent passes.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
