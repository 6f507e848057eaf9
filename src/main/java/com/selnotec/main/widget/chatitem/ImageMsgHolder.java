/*
 * Shows an image message inside a row. A type of 0 or 1 chooses one of two sets of mask, stroke
 * and corner image, while any other type leaves the image unmasked with no corner image. bind
 * reads the first span and, when it is an image span, shows its drawable and stores the values
 * that a tap passes to MessageSpan.openMessage.
 */
package com.selnotec.main.widget.chatitem;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.chatMsg.SpanData.BaseSpanData;
import com.selnotec.main.chatMsg.SpanData.ImageSpanData;
import com.selnotec.main.chatMsg.span.MessageSpan;
import com.selnotec.main.viewData.ChatMsgViewData;
import com.selnotec.main.widget.ShapeMaskView;

public class ImageMsgHolder extends MsgItemHolder
{

	private int type = -1;
	
	private LinearLayout container = null;
	
	private ShapeMaskView imageView = null;
	
	private ImageView cornerImage = null;
	
	private String imageUrl = null;
	
	private String imageKey = null;
	
	private int msgId = 0;
	
	private int isGif = 0;
	
	public ImageMsgHolder(BaseActivity activity, View root, int type)
	{
		// The constructor's type parameter picks the layout variant. The base class always
		// receives 7.
		super(activity, root, 7);
		this.type = type;
		this.findViews();
		this.setListeners();
	}

	private void findViews()
	{
		this.container = (LinearLayout)this.rootView;
		this.imageView = (ShapeMaskView)this.rootView.findViewById(R.id.iv);
		int contentRes = 0;
		int strokeRes = 0;
		// For any other type, contentRes stays 0, so no mask is applied and cornerImage stays
		// null.
		switch(this.type)
		{
			case 0:
				contentRes = R.drawable.chatrec_image_content;
				strokeRes = R.drawable.chatrec_image_stroke;
				this.cornerImage = (ImageView)this.container.findViewById(R.id.chatRecCornerImageView);
				break;
			case 1:
				contentRes = R.drawable.chatto_image_content;
				strokeRes = R.drawable.chatto_image_stroke;
				this.cornerImage = (ImageView)this.container.findViewById(R.id.chatToCornerImageView);
				break;
		}
		if (contentRes != 0)
		{
			this.imageView.setShapeMask(this.activity.getDrawableRes(contentRes));
			this.imageView.setStrokeMask(this.activity.getDrawableRes(strokeRes));
			this.cornerImage.setVisibility(View.VISIBLE);
		}
	}

    private void setListeners()
    {
        this.imageView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Uses the values stored by the last bind: msgId comes from getPendingCount and
                // imageUrl from getMsgId. Before any bind they are 0 and null.
                MessageSpan.openMessage(activity.getMainApp(), v, msgId, imageUrl, 0, false);
            }
        });
        this.imageView.setOnLongClickListener(new View.OnLongClickListener()
        {

            @Override
            public boolean onLongClick(View v)
            {
                // Returning false leaves the long press unconsumed, so it is not handled here.
                return false;
            }
        });
    }

    public void setVisible(boolean visible)
    {
        this.container.setVisibility(visible == true ? View.VISIBLE : View.GONE);
    }

	@Override
	public void bind(ChatMsgViewData msg)
	{
		if (msg == null)
		{
			return;
		}
		// Precondition: the span list has at least one element, and only that first span is
		// examined.
		BaseSpanData span = msg.getSpanList().get(0);
		if (span instanceof ImageSpanData)
		{
			ImageSpanData imageSpan = (ImageSpanData)span;
			String filePath = imageSpan.getText();
			if (filePath.toLowerCase().endsWith("gif"))
			{
				this.isGif = 1;
			}
			Drawable drawable = imageSpan.getDrawable();
			// When the span has no drawable yet, getSpannedText() is called for its side effect
			// and the drawable is read again. A null result leaves the view with no image.
			if (drawable == null)
			{
				msg.getSpannedText();
				drawable = imageSpan.getDrawable();
			}
			this.imageView.setImageDrawable(drawable);
			this.imageUrl = msg.getMsgId();
			this.imageKey = imageSpan.getLocalPath();
			this.msgId = msg.getPendingCount();
		}
	}
}
