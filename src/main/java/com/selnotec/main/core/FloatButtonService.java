/*
 * Runs a draggable floating window over other apps and exposes it through a FloatManager binder.
 * onCreate builds and adds the window from float_layout, attaches the touch listener, then creates
 * FloatHandler. Every binder call except setFloatListener only posts a message, and the handler
 * changes the text or content visibility on the thread that created it. Dragging moves the window
 * with the finger and releasing snaps it to the left or right edge. A release within touch slop of
 * the press counts as a tap and calls the registered FloatListener; onDestroy removes the window
 * if it is attached.
 */
package com.selnotec.main.core;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.aidl.FloatListener;
import com.selnotec.main.aidl.FloatManager;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.widget.modifyselfhead.clipwindow.ClipWindowUtil;

import java.lang.ref.WeakReference;

public class FloatButtonService extends Service{
    private WindowManager windowManager;
    private LinearLayout rootView;
    private LinearLayout contentLayout;
    private WindowManager.LayoutParams layoutParams;

    private TextView callText;
    private FloatListener clickCallback;

    /**
     * Subtracted from every raw Y reading so the finger position lines up with the window's y
     * coordinate.
     */
    private int statusBarHeight;
    /**
     * Finger position inside the view at press time, kept under the finger while dragging.
     */
    private float touchOffsetX;
    private float touchOffsetY;
    private float rawX;
    private float rawY;
    /**
     * Press position, compared with the last position on release to tell a tap from a drag.
     */
    private float downRawX;
    private float downRawY;
    /**
     * Display width read once at creation; used for the start position and the snap threshold.
     */
    private int screenWidth;

    /**
     * Message codes that FloatHandler understands.
     */
    private static final int CHANGE_MESSAGE = 1;
    private static final int SHOW_FLOAT = 2;
    private static final int HIDDEN_FLOAT = 3;

    private FloatHandler handler;

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind shows the content layout before returning a new Stub.
        handler.sendEmptyMessage(SHOW_FLOAT);
        return new FloatManager.Stub() {
            @Override
            public void showFloat(String name) {
                // The name is posted as CHANGE_MESSAGE and becomes the text of callText.
                Message message = new Message();
                message.what = CHANGE_MESSAGE;
                message.obj = name;
                handler.sendMessage(message);
            }

            @Override
            public void setFloatListener(FloatListener listener) {
                // Stored directly, without the handler; the touch listener reads it on release.
                clickCallback = listener;
            }

            @Override
            public void setVisible(boolean isVisible) {
                handler.sendEmptyMessage(isVisible ? SHOW_FLOAT : HIDDEN_FLOAT);
            }
        };
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppLogger.logInfo("YGD FloatButtonService(onCreate) : ");
        // initWindow must come before bindTouchListener because it creates rootView; the handler
        // is created here so onBind can post to it.
        initWindow();
        bindTouchListener();
        handler = new FloatHandler(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        AppLogger.logInfo("YGD FloatButtonService(onDestroy)");
        super.onDestroy();
        // Removes the window only if it is attached, since addView in initWindow can fail.
        if (rootView != null && rootView.getParent() != null && windowManager != null) windowManager.removeView(rootView);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindTouchListener() {
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 设置开始移动起始相对控件X/Y坐标
                        touchOffsetX = event.getX();
                        touchOffsetY = event.getY();
                        downRawX = event.getRawX();
                        // Press and last positions start equal, so a release with no move counts
                        // as a tap.
                        downRawY = event.getRawY() - statusBarHeight;
                        rawX = event.getRawX();
                        rawY = event.getRawY() - statusBarHeight;
                        break;
                    case MotionEvent.ACTION_MOVE:// 获取移动时的X/Y坐标
                        rawX = event.getRawX();
                        rawY = event.getRawY() - statusBarHeight;

                        // With a press offset of (20, 30), a status bar of 50 and the finger at
                        // raw (300, 500), the window moves to x 280, y 420.
                        layoutParams.x = (int) (rawX - touchOffsetX);
                        layoutParams.y = (int) (rawY - touchOffsetY);
                        // 更新布局位置
                        windowManager.updateViewLayout(rootView, layoutParams);
                        break;
                    case MotionEvent.ACTION_UP:
                        ViewConfiguration configuration = ViewConfiguration.get(getApplicationContext());
                        int scaledTouchSlop = configuration.getScaledTouchSlop();
                        // A tap requires the move on both axes to stay under the system touch
                        // slop.
                        if (Math.abs(rawX - downRawX) < scaledTouchSlop
                                && Math.abs(rawY - downRawY) < scaledTouchSlop) {
                            try {
                                if (clickCallback != null) {
                                    clickCallback.onFloatChanged();
                                }
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                        // Snaps by which half of the screen the finger is in: with screenWidth
                        // 1080, a release at 600 sets x to 1080 and one at 540 sets it to 0.
                        if (rawX > screenWidth / 2.0) {
                            layoutParams.x = screenWidth;
                        } else {
                            layoutParams.x = 0;
                        }
                        windowManager.updateViewLayout(rootView, layoutParams);
                        break;
                }
                return false;
            }
        });
    }

    @SuppressLint("InflateParams")
    private void initWindow() {
        statusBarHeight = ClipWindowUtil.getStatusBarHeight(getApplicationContext());
        windowManager = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        screenWidth = windowManager.getDefaultDisplay().getWidth();

        // 设置关于系统窗口相关的属性
        int sdkVersion = Build.VERSION.SDK_INT;
        String manufacturer = Build.MANUFACTURER;
        // The manufacturer check wins over any SDK level; SDK 19 to 24 uses TYPE_TOAST, 26 and up
        // uses TYPE_APPLICATION_OVERLAY, and everything else, including 25 and 18 or lower, uses
        // TYPE_PHONE.
        if (manufacturer.equalsIgnoreCase("XiaoMi")) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        } else if (sdkVersion > 18 && sdkVersion < 25) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else if (sdkVersion >= 26) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        layoutParams.format = PixelFormat.RGBA_8888;
        // Not focusable keeps key input with other windows; not touch modal lets touches outside
        // the window reach windows behind it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        // The window starts at the right edge, at the top.
        layoutParams.x = screenWidth;

        rootView = (LinearLayout) LayoutInflater.from(getApplication())
                .inflate(R.layout.float_layout, null);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.ll_root);
        callText = (TextView) rootView.findViewById(R.id.tv_float_call);
        try {
            // A failure is only logged; rootView then has no parent, which onDestroy checks.
            windowManager.addView(rootView, layoutParams);
        } catch (Exception e) {
            AppLogger.logError("RTV add float view failed");
        }
    }

    /**
     * Holds the service through a weak reference, so queued messages keep no strong reference to
     * it.
     */
    static class FloatHandler extends Handler {
        private WeakReference<FloatButtonService> serviceRef;

        FloatHandler(FloatButtonService service) {
            this.serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FloatButtonService service = serviceRef.get();
            if (service != null) {
                switch (msg.what) {
                    case CHANGE_MESSAGE:
                        service.callText.setText((String)msg.obj);
                        break;
                    case SHOW_FLOAT:
                        service.contentLayout.setVisibility(View.VISIBLE);
                        break;
                    case HIDDEN_FLOAT:
                        // GONE hides the content and frees its space while rootView stays in the
                        // window.
                        service.contentLayout.setVisibility(View.GONE);
                        break;
                    default:// UNKNOWN MSG
                        break;
                }
            } else {
                // Once the service has been collected, every queued message is discarded.
                removeCallbacksAndMessages(null);
            }
        }
    }
}
