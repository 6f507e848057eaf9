/*
 * Renders a system-notice chat card from the first span returned by the message's findFirstXSpan,
 * showing the subtitle, a short time, optional text and an image. bind() stores that span for the
 * click listener, which opens its URL in the web browser. The image is loaded from the span's
 * title value and scaled to a width shared by every instance of this card.
 */
package com.selnotec.main.widget.chatitem;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.adapter.ChatMsgAdapter;
import com.selnotec.main.chatMsg.SpanData.CardSpanData3;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.misc.ChatParams;
import com.selnotec.main.viewData.ChatMsgViewData;

public class MsgItemSysNoticeLayout extends MsgItemHolder {

    private RelativeLayout rootLayout = null;
    private TextView titleView = null;
    private TextView timeView = null;
    private ImageView imageView = null;
    private TextView contentView = null;
    private TextView readMoreView = null;

    private BitmapUtils bitmapUtils;
    private BitmapDisplayConfig bitmapConfig;
    /**
     * Span from the last bind that found one, read by the click listener.
     */
    private CardSpanData3 sysNotice = null;
    private ChatMsgAdapter adapter = null;

    /**
     * Static, so one width is shared by every card of this type.
     */
    private static int sharedImageWidth = 0;

    public MsgItemSysNoticeLayout(BaseActivity activity, ChatMsgAdapter adapter, View itemView) {
        super(activity, itemView, 4);

        this.adapter = adapter;

        bitmapUtils = activity.getMainApp().getBitmapUtils();
        bitmapConfig = activity.getMainApp().getBitmapConfig();

        findViews();
        bindListeners();
    }

    private void findViews() {

        rootLayout = (RelativeLayout) rootView;
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        timeView = (TextView) rootView.findViewById(R.id.tv_time);
        imageView = (ImageView) rootView.findViewById(R.id.iv_image);
        contentView = (TextView) rootView.findViewById(R.id.tv_content);
        readMoreView = (TextView) rootView.findViewById(R.id.tv_read_more);
        // The background is set once at creation, not on each bind.
        rootLayout.setBackgroundResource(R.drawable.cc_msg_item_bg_no_header);
    }

    private void bindListeners() {
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens unless a span is bound and its URL is non-empty; the subtitle is
                // passed along with the URL.
                if (sysNotice != null && !TextUtils.isEmpty(sysNotice.getUrl())) {
                    ActivitySwitcher.switchToWebBrowser(activity, sysNotice.getUrl(), sysNotice.getSubtitle(), 0, true, true);
                }
            }
        });
        rootLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long click unconsumed.
                return false;
            }
        });
    }

    public void setLayoutVisible(boolean visible) {
        rootLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void bind(ChatMsgViewData msgData) {
        if(msgData == null) return;

        CardSpanData3 data = msgData.findFirstXSpan();
        // When the message has no such span, sysNotice and the views keep what the previous bind
        // set.
        if (data == null) {
            AppLogger.logVerbose("MsgItemSysNoticeLayout,SystemNoticeData is null");
            return;
        }

        this.sysNotice = data;

        titleView.setText(sysNotice.getSubtitle());
        timeView.setText(TimeUtil.formatShortTime(msgData.getMsgTime()));
        // Only an exact empty string hides the text; null is not treated as empty here.
        if ("".equals(sysNotice.getIcon())) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(sysNotice.getIcon());
        }

        // The title is three units larger than the body, so a font size of 15 gives the title 18.
        float fontSize = ChatParams.getFontSize(adapter.getSessionId());
        contentView.setTextSize(fontSize);
        readMoreView.setTextSize(fontSize);
        titleView.setTextSize(fontSize + 3);

        String url = sysNotice.getTitle();
        // If the tag already holds this URL, the load is skipped after the text fields are
        // updated; the tag is set before loading, so a failed URL is not retried on rebind.
        if(imageView.getTag() != null && imageView.getTag().equals(url)) return;

        imageView.setTag(url);

        // A loading background is shown until the callback replaces it.
        imageView.setBackgroundResource(R.drawable.image_white_default_loading);

        bitmapUtils.display(imageView, url, bitmapConfig, new BitmapLoadCallBack<ImageView>() {
            @Override
            public void onLoadFailed(ImageView imageView, String uri, Drawable drawable) {
                // The failure background is set on the holder's own image view.
                MsgItemSysNoticeLayout.this.imageView.setBackgroundResource(R.drawable.image_white_default_load_fail);

            }

            @Override
            public void onLoadCompleted(ImageView imageView, String uri, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                int height = bitmap.getHeight();
                int width = bitmap.getWidth();

                // The width is taken from the title once and shared by all items. It stays 0, and
                // is read again on later loads, until the title has been laid out; until then the
                // image keeps the bitmap's own size.
                if (sharedImageWidth == 0)
                    sharedImageWidth = titleView.getWidth();
                ViewGroup.LayoutParams layoutParams = MsgItemSysNoticeLayout.this.imageView.getLayoutParams();
                layoutParams.width = sharedImageWidth > 0 ? sharedImageWidth : width;
                // The height keeps the bitmap's aspect ratio at that width. For example, an
                // 800x400 bitmap at width 600 gets height 300.
                layoutParams.height = (int) (height * 1.0 / (double) width * (double) (layoutParams.width));

                MsgItemSysNoticeLayout.this.imageView.setLayoutParams(layoutParams);
                MsgItemSysNoticeLayout.this.imageView.setImageBitmap(bitmap);

            }
        });
    }
}
