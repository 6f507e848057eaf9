/*
 * Marks which voice message is playing, either by handing start and stop to a PlaybackListener or,
 * when none is set, by putting an animated GifSpan over the whole spanned text of the message and
 * asking the top activity's view to refresh. data holds the message currently marked, so stop and
 * resetSpan know where to remove the span. The two GIF spans are loaded once and reused for every
 * message.
 */
package com.selnotec.main.misc.audio;

import android.text.Spanned;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.chatMsg.span.GifSpan;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.ScreenInfo;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.viewData.ChatMsgViewData;

import java.io.File;

/**
 * 元素播放语音时设置语音条播放动态效果（在需要播放语音条左边显示发送、接受播放动效）
 */
public class VoiceSpanHelper
{
    /**
     * 播放动效，关闭动效定义
     */
    public interface PlaybackListener
    {
        void onStart();

        void onStop();
    }

    /**
     * 视图通知的监听器
     */
    public interface ViewListener
    {
        void onSpanChanged();
    }

    /**
     * Index 0 holds the send animation and index 1 the receive animation; showSpan and resetSpan
     * choose between them by the message's read-only flag.
     */
    private GifSpan[] spans;
    private PlaybackListener listener = null;
    private ChatMsgViewData data = null;

    /**
     * 加载播放语音时设置左边的动效
     */
    private void loadSpans()
    {
        if(spans == null || spans.length <= 0)
        {
            spans = new GifSpan[2];
            String spanSend, spanReceive;
            // The GIF set follows the picture scale: up to 1 the base files, up to 2 the 720
            // files, above that the 1080 files.
            if (ScreenInfo.getPicScale() <= 1)
            {
                spanSend    = "image" + File.separator + "voice_send.gif";
                spanReceive = "image" + File.separator + "voice_receive.gif";
            }
            else if (ScreenInfo.getPicScale() <= 2)
            {
                spanSend    = "image" + File.separator + "voice_send720.gif";
                spanReceive = "image" + File.separator + "voice_receive720.gif";
            }
            else
            {
                spanSend    = "image" + File.separator + "voice_send1080.gif";
                spanReceive = "image" + File.separator + "voice_receive1080.gif";
            }

            spans[0] = new GifSpan(MainApp.getInstance().getGifManager().loadGif(spanSend));
            spans[1] = new GifSpan(MainApp.getInstance().getGifManager().loadGif(spanReceive));
        }
    }

    // 设置播放通知监听器
    public void setListener(PlaybackListener listener)
    {
        this.listener = listener;
    }

    // 停止播放动画效果
    public void stop(boolean releasePlayer)
    {
        // With a listener set, the listener handles stopping and no span is removed here;
        // stop(true) also drops the listener, so later calls take the span path.
        if(this.listener != null)
        {
            this.data = null;
            this.listener.onStop();
            if(releasePlayer) this.listener = null;
        }
        else resetSpan();
    }

    public void stop()
    {
        stop(true);
    }

    // 移除播放动效
    private void resetSpan()
    {
        loadSpans();
        ChatMsgViewData data = this.data;
        if (data != null)
        {
            // Removes the same span showSpan chose for this message: send animation for read-only
            // messages, receive animation otherwise.
            if (data.isReadOnly()) data.getSpannedText().removeSpan(spans[0]);
            else data.getSpannedText().removeSpan(spans[1]);
        }
        this.data = null;
        notifyViewChanged();
    }

    // 获取当前正在播放的元素
    public ChatMsgViewData getCurrentData()
    {
        return this.data;
    }

    // 在指定的元素上显示播放效果动画
    public void showSpan(ChatMsgViewData data)
    {
        if(this.listener != null)
        {
            this.data = data;
            this.listener.onStart();
        }
        else
        {
            // Without a listener, a message whose quote subtitle is empty or has no apostrophe
            // gets no animation, and data is left as it was.
            if(!data.getQuoteSubtitle().equals("") && data.getQuoteSubtitle().contains("'"))
            {
                loadSpans();
                this.data = data;
                int pos = (!data.isReadOnly()) ? 1 : 0;
                // The span covers the full text; SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at
                // either edge outside it.
                data.getSpannedText().setSpan(spans[pos], 0, data.getSpannedText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                notifyViewChanged();
            }
        }
    }

    // 通知视图播放动效改变，刷新视图
    private void notifyViewChanged()
    {
        BaseActivity activity = MainApp.getInstance().getActivityStackManager().getTopActivity();
        if (activity != null)
        {
            BaseView view = activity.getBaseView();
            // Views that do not implement ViewListener are not refreshed.
            if (view instanceof ViewListener) ((ViewListener) view).onSpanChanged();
        }
    }
}
