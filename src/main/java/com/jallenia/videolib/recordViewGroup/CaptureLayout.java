/*
 * Builds the camera screen overlay in code: a central capture button, a flash toggle at top right,
 * exit and camera-switch icons on either side of the capture button, a cancel/confirm pair, photo
 * edit and original-photo toggles, hint and duration text, a focus marker and a zoom bar, all
 * sized from the screen width. Clicks and capture events are passed to two outside listeners:
 * CaptureListener for picture and recording events, and ButtonListener for the other controls. The
 * screen changes state only by switching views between VISIBLE, INVISIBLE and GONE. In the capture
 * state the tools are shown. While recording, a Timer sends one tick per second through a
 * main-looper Handler to update the duration text. After a picture or a stopped recording the
 * confirm state is shown, and cancel or resetLayout returns to capture. initListeners attaches to
 * views that initViews creates, so the constructor must run initViews first.
 */
package com.jallenia.videolib.recordViewGroup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.SizeUtils;
import com.jallenia.common.res.R;
import com.jallenia.videolib.util.LogUtil;
import com.jallenia.videolib.util.MediaUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 底部 录制按钮 ，底部录制提示，右上角闪光灯按钮，拍摄界面的布局
 */

public class CaptureLayout extends FrameLayout {
    //闪光灯模式  OFF   AUTO   ON
    private static final int[] FLASH_MODES = {0, 1, 3};
    private CaptureButton captureButton;       //拍摄的按钮
    private ImageView switchButton;            //切换前后摄像头的按钮
    private ImageView cancelButton;            //取消按钮
    private ImageView confirmButton;           //确认按钮
    private ImageView flashButton;             //闪光灯按钮
    private ImageView photoEditButton;         //编辑照片按钮
    private ImageView exitButton;              //退出按钮
    private TextView originalPhotoView;           //原图
    private FrameLayout flashLayout;
    private FrameLayout confirmLayout;
    private FrameLayout toolLayout;         // 放置 退出按钮 和 切换按钮
    private TextView durationText;              //显示录制 时间
    private TextView hintText;                  //拍摄提示
    private FocusImageView focusView;       //聚焦框
    private IndicatorView zoomBar;       //缩放指示条
    /**
     * A new Timer is made for each recording in onRecordBegin, then cancelled and set to null in
     * stopRecord; its thread only posts messages and never touches views.
     */
    private Timer timer = null;
    /**
     * Bound to the main looper, so ticks from the Timer's background thread update durationText on
     * the UI thread.
     */
    private Handler handler = null;
    /**
     * One shared red dot drawn beside the duration; changing its alpha makes it blink.
     */
    private Drawable dotDrawable;

    private CaptureListener captureListener;     //拍摄的回调
    private ButtonListener buttonListener;       //取消 或 确认的回调   切换前后置的回调 闪光灯按钮回调
    private Context context;
    /**
     * Guards hideHintText so the fade-out runs at most once; showTooShortHint neither checks nor
     * resets it.
     */
    private boolean hintPending = true;          // 提示文字是否还在显示
    /**
     * Flipped on each switch click; while true the flash control stays hidden.
     */
    private boolean frontCamera = false;         //是否前置摄像头
    private boolean originalPhoto = false;         //是否原图
    /**
     * Index into FLASH_MODES, not the mode itself; it starts at 0 to match the flash_light_off
     * icon set in initViews.
     */
    private int flashIndex = 0;               //闪光灯模式
    private int screenWidth;
    private int screenHeight;

    public CaptureLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CaptureLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        //获取屏幕大小
        screenWidth = MediaUtils.getDisplayMetrics(context).widthPixels;
        screenHeight = MediaUtils.getDisplayMetrics(context).heightPixels;
        initViews();
        initHandler();
        initListeners();
    }

    private void initHandler() {
        dotDrawable = ContextCompat.getDrawable(context, R.drawable.dot_red);
        // msg.what carries the tick count (1 for the first tick, then 2, 3 and so on), which
        // formatTimestamp turns into the shown text.
        handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                durationText.setText(MediaUtils.formatTimestamp(msg.what, ""));
                durationText.setCompoundDrawablePadding(15);
                dotDrawable.setAlpha(255);
                durationText.setCompoundDrawablesWithIntrinsicBounds(dotDrawable, null, null, null);

                // Hides the dot 300 ms after each tick; with ticks 1000 ms apart, the dot shows
                // for 300 ms and is hidden for 700 ms, a blink once per second.
                durationText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dotDrawable.setAlpha(0);
                        durationText.setCompoundDrawablesWithIntrinsicBounds(dotDrawable, null, null, null);
                    }
                }, 300);
                super.handleMessage(msg);
            }
        };
    }

    public void setDurations(int maxDuration, int pressDuration) {
        captureButton.setProgressConfig(maxDuration, pressDuration);
    }

    /**
     * Only the exit, flash and switch icons follow the device orientation; the other children keep
     * their angle.
     */
    public void changeOrientation(int startDegrees, int endDegrees) {
        LogUtil.logInfo("SHORT_VIDEO","CaptureLayout(changeOrientation) :startDegrees = " + startDegrees + ",endDegrees=" + endDegrees);
        rotateView(startDegrees, endDegrees, exitButton);
        rotateView(startDegrees, endDegrees, flashButton);
        rotateView(startDegrees, endDegrees, switchButton);
    }

    private void rotateView(int startDegrees, int endDegrees, View view) {
        // Hidden views are skipped, so an icon that was hidden during a turn keeps its old angle
        // when it is shown again.
        if (view.getVisibility() == VISIBLE) {
            // The pivot is in the view's own pixel coordinates, i.e. its center; a 108 px icon
            // turns around (54, 54).
            RotateAnimation rotateAnimation = new RotateAnimation(startDegrees, endDegrees,
                    view.getWidth() / 2, view.getHeight() / 2);
            rotateAnimation.setDuration(300);
            // Keeps the end angle after the 300 ms animation; without it the icon would snap back
            // to its original angle.
            rotateAnimation.setFillAfter(true);
            view.startAnimation(rotateAnimation);
        }
    }

    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    private void initViews() {
        //拍摄按钮  图标
        int captureButtonLayoutWidth = (int) (screenWidth / 4f);
        int captureMargin = captureButtonLayoutWidth / 3;
        int smallIconLayoutWidth = (int) (screenWidth / 10f);
        int iconSize = (int) (screenWidth / 5f);
        int iconMargin = smallIconLayoutWidth / 3;
        // Integer division runs before the multiply: 108 / 3 = 36, then 36 * 2 = 72.
        int iconRowMargin = smallIconLayoutWidth / 3 * 2;
        //顶部   右上角的电筒
        LayoutParams sideIconLayoutParams = new LayoutParams(smallIconLayoutWidth, smallIconLayoutWidth);
        flashButton = new ImageView(context);
        flashButton.setLayoutParams(sideIconLayoutParams);
        flashButton.setBackgroundResource(R.drawable.flash_light_off);
        LayoutParams flashLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        flashLayoutParams.gravity = Gravity.TOP | Gravity.END;
        flashLayoutParams.setMargins(0, iconRowMargin, iconRowMargin, 0);
        flashLayout = new FrameLayout(context);
        flashLayout.setLayoutParams(flashLayoutParams);
        flashLayout.addView(flashButton);

        //顶部的  编辑按钮，等 拍摄完成后才显示
        LayoutParams photoEditIconParams = new LayoutParams(smallIconLayoutWidth, smallIconLayoutWidth);
        photoEditIconParams.setMargins(0, iconRowMargin, iconRowMargin, 0);
        photoEditIconParams.gravity = Gravity.TOP | Gravity.END;
        photoEditButton = new ImageView(context);
        photoEditButton.setLayoutParams(photoEditIconParams);
        photoEditButton.setBackgroundResource(R.drawable.photo_edit);
        photoEditButton.setVisibility(INVISIBLE);
        //刚进拍摄的时候 顶部的  原照片，等 拍摄完成后才显示
        LayoutParams originalPhotoParams = new LayoutParams(LayoutParams.WRAP_CONTENT, smallIconLayoutWidth);
        originalPhotoParams.setMargins(iconRowMargin, iconRowMargin, 0, 0);
        originalPhotoParams.gravity = Gravity.TOP | Gravity.START;
        originalPhotoView = new TextView(context);
        originalPhotoView.setLayoutParams(originalPhotoParams);
        originalPhotoView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.original_photo_select, 0, 0, 0);
        originalPhotoView.setText(R.string.video_original_photo);
        originalPhotoView.setCompoundDrawablePadding(smallIconLayoutWidth / 4);
        originalPhotoView.setTextSize(15);
        originalPhotoView.setGravity(Gravity.CENTER_VERTICAL);
        originalPhotoView.setTextColor(Color.WHITE);
        originalPhotoView.setVisibility(INVISIBLE);
        //对焦
        LayoutParams focusViewParams = new LayoutParams(smallIconLayoutWidth * 2, smallIconLayoutWidth * 2);
        focusView = new FocusImageView(context);
        focusView.setLayoutParams(focusViewParams);

        //底部的关闭按钮  和翻转摄像头按钮  （通过一个 FrameLayout 包着两个按钮）  初始是显示
        LayoutParams backParams = new LayoutParams(smallIconLayoutWidth, smallIconLayoutWidth);
        // Java applies & before |, so the mask touches only CENTER_VERTICAL, which shares no bits
        // with START; the result is END | CENTER_VERTICAL.
        backParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL
                & ~Gravity.START;
        // A right margin of 5/6 of the width mirrors the switch icon's left margin: at 1080 px the
        // margin is 360 + 540 = 900, so exit spans 72 to 180 from the left and switch spans 900 to
        // 1008.
        backParams.setMargins(0, iconMargin, screenWidth / 3 + screenWidth / 2, iconMargin);
        exitButton = new ImageView(context);
        exitButton.setLayoutParams(backParams);
        exitButton.setBackgroundResource(R.drawable.take_photo_exit);

        LayoutParams switchParams = new LayoutParams(smallIconLayoutWidth, smallIconLayoutWidth);
        switchParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL
                & ~Gravity.END;
        switchParams.setMargins(screenWidth / 3 + screenWidth / 2, iconMargin, 0, iconMargin);
        switchButton = new ImageView(context);
        switchButton.setLayoutParams(switchParams);
        switchButton.setBackgroundResource(R.drawable.camera_switch);

        LayoutParams toolParams = new LayoutParams(LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        toolParams.gravity = Gravity.BOTTOM;
        // At 1080 px: 135 + 90 - 36 = 189 px above the bottom edge.
        toolParams.setMargins(0, 0, 0, captureButtonLayoutWidth / 2 + captureMargin - iconMargin);
        toolLayout = new FrameLayout(context);
        toolLayout.setLayoutParams(toolParams);
        toolLayout.addView(exitButton);
        toolLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.video_transparent));
        toolLayout.addView(switchButton);

        //整个底部按钮  初始不显示，拍摄完成 照片后 才显示
        //取消按钮
        LayoutParams cancelParams = new LayoutParams(iconSize, iconSize);
        cancelParams.gravity = Gravity.END;
        // Cancel and confirm mirror each other around the center: at 1080 px the margin is 540 +
        // 135 = 675, so cancel spans 189 to 405 and confirm spans 675 to 891, each 135 px from the
        // middle.
        cancelParams.setMargins(0, 0, screenWidth / 2 + screenWidth / 8, 0);
        cancelButton = new ImageView(context);
        cancelButton.setLayoutParams(cancelParams);
        cancelButton.setBackgroundResource(R.drawable.camera_cancel);
        //确认按钮
        LayoutParams confirmParams = new LayoutParams(iconSize, iconSize);
        confirmParams.gravity = Gravity.START;
        confirmParams.setMargins(screenWidth / 2 + screenWidth / 8, 0, 0, 0);
        confirmButton = new ImageView(context);
        confirmButton.setLayoutParams(confirmParams);
        confirmButton.setBackgroundResource(R.drawable.camera_confirm);

        LayoutParams confirmLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        confirmLayoutParams.gravity = Gravity.BOTTOM;
        // At 1080 px: (int)(270 * 0.3) = 81, plus 90, gives 171 px above the bottom edge.
        confirmLayoutParams.setMargins(0, 0, 0, (int) (captureButtonLayoutWidth * 0.3) + captureMargin);
        confirmLayout = new FrameLayout(context);
        confirmLayout.setLayoutParams(confirmLayoutParams);
        confirmLayout.addView(cancelButton);
        confirmLayout.addView(confirmButton);
        confirmLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.video_transparent));
        confirmLayout.setVisibility(INVISIBLE);

        //拍摄按钮
        LayoutParams captureParams = new LayoutParams(captureButtonLayoutWidth, captureButtonLayoutWidth);
        captureParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        captureParams.setMargins(0, 0, 0, captureMargin);
        captureButton = new CaptureButton(context, captureButtonLayoutWidth);
        captureButton.setLayoutParams(captureParams);

        LayoutParams hintParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        hintParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        // Keeps the hint above the capture button: 90 + 270 + screenHeight / 10 (192 for a 1920 px
        // height) = 552 px from the bottom.
        hintParams.setMargins(0, 0, 0, captureMargin + captureButtonLayoutWidth + screenHeight / 10);
        hintText = new TextView(context);
        hintText.setText(context.getResources().getString(R.string.video_press_takephoto_hint));
        hintText.setTextColor(0xFFFFFFFF);
        hintText.setBackgroundColor(0x80000000); // a dark backdrop keeps the white words readable on a bright preview
        hintText.setPadding(16, 8, 16, 8);
        hintText.setLayoutParams(hintParams);
        hintText.setVisibility(VISIBLE);

        LayoutParams durationParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        durationParams.setMargins(0, iconRowMargin, 0, 0);
        durationParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        durationText = new TextView(context);
        durationText.setTextColor(0xFFFFFFFF);
        durationText.setLayoutParams(durationParams);
        // Stays GONE until onRecordBegin shows it, and stopRecord sets it back to GONE.
        durationText.setVisibility(GONE);
        //缩放指示条
        zoomBar = new IndicatorView(context);
        LayoutParams zoomBarParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = screenWidth / 6;
        // Horizontal inset is a sixth of the width minus one icon width (180 - 108 = 72 at 1080
        // px); the left side adds 2 dp and the right side takes off 16 dp.
        margin = margin - smallIconLayoutWidth;
        int rightMargin = margin - SizeUtils.dp2px(16);
        zoomBarParams.setMargins(margin + SizeUtils.dp2px(2), 0, rightMargin, 25);
        zoomBarParams.gravity = Gravity.BOTTOM;
        zoomBar.setLayoutParams(zoomBarParams);
        zoomBar.setBackgroundColor(ContextCompat.getColor(context, R.color.video_transparent));

        // In a FrameLayout, later children draw on top, so the focus marker, duration text and
        // zoom bar are drawn over the buttons.
        addView(captureButton);
        addView(flashLayout);
        addView(photoEditButton);
        addView(originalPhotoView);
        addView(toolLayout);
        addView(confirmLayout);
        addView(hintText);
        addView(focusView);
        addView(durationText);
        addView(zoomBar);

    }

    /**
     * Takes a View visibility constant; onTakePicture uses it to hide the zoom bar once a photo is
     * taken.
     */
    public void setCaptureIndicatorVisible(int visible) {
        if (zoomBar == null) return;
        zoomBar.setVisibility(visible);
    }

    private void initListeners() {
        //缩放指示条监听
        zoomBar.setOnSeekBarChangeListener(new IndicatorView.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(int progress) {
                // The progress value is forwarded unchanged, and only if a ButtonListener has been
                // set.
                if (buttonListener != null) buttonListener.onZoomChanged(progress);
            }
        });

        //拍摄按钮的监听
        captureButton.setLongClickable(false);
        captureButton.setClickable(false);
        captureButton.setCaptureListener(new CaptureListener() {

            @Override
            public void onTakePicture() {
                // The outer listener is told first; then the layout switches to the confirm state
                // with the edit and original-photo buttons shown.
                if (captureListener != null) captureListener.onTakePicture();
                hideHintText();
                showConfirmButtons(true);
                setCaptureIndicatorVisible(GONE);
            }

            @Override
            public void onRecordBegin() {
                if (captureListener != null) captureListener.onRecordBegin();
                // Hides the tools and flash so they cannot be used during a recording.
                toolLayout.setVisibility(INVISIBLE);
                flashLayout.setVisibility(INVISIBLE);
                hideHintText();
                durationText.setVisibility(VISIBLE);
                // The delay is 0 and the period is 1000 ms, so the first message, carrying 1, is
                // sent as soon as recording begins.
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    // The counter lives in this TimerTask, so each new recording counts again from
                    // 1.
                    int ticks = 0;
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(++ticks);
                    }
                }, 0, 1000);
            }

            @Override
            public void onRecordStop(boolean timeout) {
                captureListener.onRecordStop(timeout);
            }

        });

        //退出按钮的回调
        exitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonListener != null) buttonListener.onExit();
            }
        });

        //取消按钮的回调
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonListener != null) buttonListener.onCancel();
                // Runs after the listener is told, returning the screen to the capture state.
                resetLayout();
            }
        });

        //确认按钮的回调
        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonListener != null) buttonListener.onConfirm();
            }
        });

        //[编辑按钮]的回调
        photoEditButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonListener != null) buttonListener.onPhotoEdit();
            }
        });

        //[原图]的回调
        originalPhotoView.setOnClickListener(new OnClickListener() {
            @TargetApi(Build.VERSION_CODES.CUPCAKE)
            @Override
            public void onClick(View v) {
                // Toggles only when a listener exists, so the icon and the value reported to the
                // listener never disagree.
                if (buttonListener != null) {
                    originalPhoto = !originalPhoto;
                    originalPhotoView.setCompoundDrawablesWithIntrinsicBounds(originalPhoto ? R.drawable.original_photo_selected : R.drawable.original_photo_select,
                            0, 0, 0);
                    buttonListener.setIsOriginalPhoto(originalPhoto);
                }
            }
        });
        //翻转摄像头按钮 回调
        switchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting defers the camera switch to a later turn of the UI loop, after the click
                // has been handled.
                switchButton.post(new Runnable() {
                    @Override
                    public void run() {
                        buttonListener.onSwitchCamera();
                        frontCamera = !frontCamera;
                        // The flash is hidden for the front camera; resetLayout reads the same
                        // flag before showing it again.
                        flashLayout.setVisibility(frontCamera ? INVISIBLE : VISIBLE);
                    }
                });
            }
        });

        //闪光灯按钮 回调
        flashButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                flashButton.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cycle example: index 0 → 1 gives mode 1 (auto icon), 1 → 2 gives mode 3
                        // (on icon), and 2 → 3 % 3 = 0 gives mode 0 (off icon).
                        flashIndex++;
                        flashIndex = flashIndex % FLASH_MODES.length;
                        int mode = FLASH_MODES[flashIndex];
                        int res;
                        switch (mode) {
                            case 3:
                                res = R.drawable.flash_light_on;
                                break;
                            case 1:
                                res = R.drawable.flash_light_auto;
                                break;
                            default:
                                res = R.drawable.flash_light_off;
                                break;
                        }
                        flashButton.setBackgroundResource(res);
                        // Sends the mode value taken from FLASH_MODES, not the index.
                        buttonListener.onFlashModeChanged(FLASH_MODES[flashIndex]);
                    }
                });
            }
        });
    }


    /**
     * 停止录制
     *
     * @param startTakePhoto 是否开始拍照
     */
    public void stopRecord(boolean startTakePhoto) {
        // Stops further ticks before the duration text is hidden; setting timer to null lets the
        // next recording create a fresh one.
        if (timer != null) timer.cancel();
        timer = null;
        durationText.setVisibility(GONE);
        // With true, the screen returns to the capture controls; with false, it enters the confirm
        // state without the edit and original-photo buttons.
        if (startTakePhoto) {
            toolLayout.setVisibility(VISIBLE);
            flashLayout.setVisibility(VISIBLE);
            hideHintText();
        } else {
            showConfirmButtons(false);
        }
    }


    public void resetLayout() {
        hideHintText();
        confirmLayout.setVisibility(INVISIBLE);
        toolLayout.setVisibility(VISIBLE);
        captureButton.setVisibility(VISIBLE);
        // The flash comes back only for the back camera; the front camera keeps it hidden.
        if (!frontCamera) {
            flashLayout.setVisibility(VISIBLE);
        }
        photoEditButton.setVisibility(INVISIBLE);
        originalPhotoView.setVisibility(INVISIBLE);
        captureButton.cancelRecord();
        captureButton.requestLayout();
        invalidate();
    }

    private void hideHintText() {
        // hintPending is only ever set to false here, so after the first call the hint is never
        // faded again by this method.
        if (hintPending) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(hintText, "alpha", 1, 0);
            animator.setDuration(500);
            animator.start();
            hintPending = false;
        }
    }

    /**
     * Leaves exit as the only tool on view: switch is hidden, the confirm-stage controls and
     * capture button are disabled.
     */
    public void onRecordStart() {
        confirmLayout.setEnabled(false);
        photoEditButton.setEnabled(false);
        originalPhotoView.setEnabled(false);
        flashButton.setEnabled(false);
        captureButton.setEnabled(false);
        switchButton.setVisibility(INVISIBLE);
        exitButton.setVisibility(VISIBLE);
        toolLayout.setVisibility(VISIBLE);
        captureButton.cancelRecord();
    }

    public void resetCaptureButton() {
        if (captureButton != null) {
            captureButton.cancelRecord();
        }
    }

    public void setTypeButtonEnable(boolean enable) {
        photoEditButton.setEnabled(enable);
        originalPhotoView.setEnabled(enable);
        confirmLayout.setEnabled(enable);
        // Half opacity marks the disabled state; confirmLayout's alpha also applies to the cancel
        // and confirm buttons inside it.
        photoEditButton.setAlpha(enable ? 1 : 0.5f);
        originalPhotoView.setAlpha(enable ? 1 : 0.5f);
        confirmLayout.setAlpha(enable ? 1 : 0.5f);
    }

    /**
     * View.post lets this be called from any thread; the second null check covers release()
     * setting focusView to null before the runnable runs.
     */
    public void setFocusResult(final boolean focused) {
        if (focusView != null)
            focusView.post(new Runnable() {
                @Override
                public void run() {
                    if (focusView != null) {
                        if (focused) {
                            focusView.showFocused();
                        } else {
                            focusView.showFailed();
                        }
                    }
                }
            });
    }

    public void showFocusAt(final int x, final int y) {
        if (focusView != null)
            focusView.post(new Runnable() {
                @Override
                public void run() {
                    if (focusView != null) {
                        focusView.showFocusing(x, y);
                    }
                }
            });
    }

    /**
     * Returns the capture button's top in this layout's coordinates, or 0 once release has cleared
     * it.
     */
    public int getBottomBtnTop() {
        if (captureButton == null) {
            return 0;
        }
        return captureButton.getTop();
    }

    /**
     * Only an enabled button can consume the touch; after release this always returns false.
     */
    public boolean isTouchInCaptureButton(int action, float x, float y) {
        return captureButton != null && captureButton.isEnabled()
                && captureButton.handleTouchEvent(action, x, y);
    }

    /**
     * 视频录制时间发生太短
     */
    public void showTooShortHint() {
        hintText.setText(R.string.video_record_duration_short);
        // Evenly spaced keyframes over 3000 ms: fade in during the first second, hold for one
        // second, fade out during the last.
        ObjectAnimator animator = ObjectAnimator.ofFloat(hintText, "alpha", 0f, 1f, 1f, 0f);
        animator.setDuration(3000);
        animator.start();
    }

    /**
     * 显示 确认按钮
     * @param isShow 是否显示编辑和原图按钮
     */
    private void showConfirmButtons(boolean isShow) {
        photoEditButton.setVisibility(isShow? VISIBLE : INVISIBLE);
        originalPhotoView.setVisibility(isShow? VISIBLE : INVISIBLE);
        flashLayout.setVisibility(INVISIBLE);
        captureButton.setVisibility(INVISIBLE);
        focusView.setVisibility(INVISIBLE);
        toolLayout.setVisibility(INVISIBLE);
        confirmLayout.setVisibility(VISIBLE);
        // Clicks on the layout are blocked until the confirm slide ends; the listener below turns
        // them back on.
        confirmLayout.setClickable(false);
        confirmLayout.requestLayout();
        // Both buttons start a fifth of the width toward the middle and slide out to their places:
        // at 1080 px, cancel moves from 405–621 to 189–405 and confirm from 459–675 to 675–891.
        final ObjectAnimator cancelBtnAnim = ObjectAnimator.ofFloat(cancelButton,
                "translationX", screenWidth / 5f, 0);
        cancelBtnAnim.setDuration(200);
        cancelBtnAnim.start();
        final ObjectAnimator confirmAnim = ObjectAnimator.ofFloat(confirmButton,
                "translationX", -screenWidth / 5f, 0);
        confirmAnim.setDuration(200);
        confirmAnim.start();
        confirmAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                confirmLayout.setClickable(true);
            }
        });
    }

    public void setCaptureListener(CaptureListener captureListener) {
        this.captureListener = captureListener;
    }

    public void setButtonListener(ButtonListener buttonListener) {
        this.buttonListener = buttonListener;
    }

    /**
     * After this call, isTouchInCaptureButton returns false, getBottomBtnTop returns 0, and the
     * focus methods do nothing.
     */
    public void release() {
        captureListener = null;
        cancelButton = null;
        confirmButton = null;
        exitButton = null;
        focusView = null;
        switchButton = null;
        if (captureButton != null) {
            captureButton.release();
        }
        captureButton = null;
    }

    /**
     * Receives every control action except capture and recording events; each click handler checks
     * for null before calling it, except the switch and flash handlers.
     */
    public interface ButtonListener {

        void onCancel();

        void onConfirm();

        void onPhotoEdit();

        void setIsOriginalPhoto(boolean originalPhoto);

        void onExit();

        void onSwitchCamera();

        void onFlashModeChanged(int mode);

        void onZoomChanged(int zoom);
    }


    /**
     * Receives capture events from CaptureButton, which this layout forwards after updating its
     * own views.
     */
    public interface CaptureListener {

        void onRecordBegin();

        void onTakePicture();

        void onRecordStop(boolean timeout);

    }
}
