/*
 * Builds GIF views from app assets and caches them by path, and drives a repeating refresh of a
 * chat adapter's visible views. startFaceAnimation runs a loop thread that posts messages to
 * MessageHandler. The handler is bound to the looper of the thread that built this manager and
 * calls invalidateVisibleViews for each message. stopFaceAnimation must end the loop before
 * another adapter can be driven.
 */
package com.selnotec.main.objmgr;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.norraVik.widget.GifView;
import com.selnotec.main.adapter.ChatMsgAdapter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.BaseLoopThread;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.viewData.RecordInfo;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class GifManager {

    private Context context;
    private HashList<String, GifView> gifCache;
    private HashList<String, RecordInfo> itemCache;
    private MessageHandler handler;
    private BaseLoopThread task = null;

    public GifManager(Context context) {
        this.context = context;
        gifCache = new HashList<>();
        handler = new MessageHandler(this);
        itemCache = new HashList<>();
    }

    public GifView loadGif(String path) {
        return loadGif(path, 1.0f);
    }

    public GifView loadGif(String path, float scale) {
        // A cached view is returned as it is, so the scale given the first time a path is loaded
        // is kept.
        if (gifCache.containsKey(path)) {
            return gifCache.get(path);
        }
        InputStream stream;
        try {
            stream = context.getAssets().open(path);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        GifView view = new GifView(context);
        view.setScale(scale);
        view.setGifImage(stream);
        view.setPause(false);
        gifCache.putLast(path, view);
        return view;
    }

    public void startFaceAnimation(final ChatMsgAdapter adapter)
    {
        // Only one loop runs at a time; a second call is ignored, even when it passes a different
        // adapter.
        if (task != null) {
            return;
        }
        task = new BaseLoopThread(false) {
            @Override
            protected boolean runOnce() {
                try {
                    // Each tick hands the adapter to the handler, so the views are touched on the
                    // handler's thread and not on the loop thread. An OutOfMemoryError here is
                    // logged, and the tick still returns true.
                    handler.obtainMessage(0, 0, 0, adapter).sendToTarget();
                } catch (OutOfMemoryError oome) {
                    AppLogger.logError("dev_gif", "GifFaceManager:onThreadRun:68:");
                    oome.printStackTrace();
                }
                return true;
            }

            @Override
            protected void onLoopStart() {
            }

            @Override
            protected void onLoopFinish() {
            }
        };
        task.setInterval(125);
        task.start();
    }

    public void stopFaceAnimation()
    {
        if (task == null) {
            return;
        }
        // Pending messages are dropped first, so no refresh is delivered after this method
        // returns.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        task.stopAndJoin();
        task = null;
    }

    /**
     * Holds its owner weakly. A message that arrives after the manager has been collected just
     * clears the queue.
     */
    static class MessageHandler extends Handler {
        private WeakReference<GifManager> weakOwner;

        MessageHandler(GifManager owner) {
            weakOwner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            GifManager owner = weakOwner.get();
            if (owner != null) {
                ChatMsgAdapter adapter = (ChatMsgAdapter)msg.obj;
                if (adapter != null) {
                    adapter.invalidateVisibleViews();
                }
            } else {
                removeCallbacksAndMessages(null);
            }
        }
    }
}
