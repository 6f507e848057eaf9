/*
 * Builds a camera control overlay entirely in code, sizing every control as a fraction of the
 * screen width, and passes taps and capture-button events to two listener interfaces supplied by
 * the host. A CaptureButton sits at the bottom center. When it reports a recording start, the
 * layout hides the camera-switch and flash rows, fades the press hint, and starts a one-second
 * Timer. Each tick of that Timer goes through a main-looper Handler that updates the timer text
 * and blinks a red dot. Flash and camera-switch clicks keep local state, the flash table index and
 * the front-camera flag, so the icons and flash visibility match what the ButtonListener was told.
 * resetState stops the Timer and restores the pre-capture controls; it is public, and the cancel
 * button also calls it after notifying its listener.
 */
package com.zallarix.videomodule.recordViewGroup;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.videomodule.VideoResource;
import com.zallarix.videomodule.util.VideoUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Child views are created and added in code, so the attrs passed in only reach the FrameLayout
 * superclass.
 */
public class CaptureLayout extends FrameLayout {

    /**
     * Stored so that the init methods and the handler can create views and load resources after
     * the constructor has run.
     */
    private Context context = null;
    private CaptureButton captureButton;
    private ImageView flashButton;
    private ImageView photoEditButton, switchCameraButton;
    private ImageView cancelButton, confirmButton;
    private FrameLayout confirmLayout, flashLayout, switchLayout;
    private TextView originalPhotoView;
    private ButtonListener buttonListener;
    private CaptureListener captureListener;
    /**
     * Runs on its own background thread and at most one is kept here, since a recording start
     * cancels any previous one and resetState cancels and clears it.
     */
    private Timer timer = null;
    /**
     * Bound to the main looper so that messages sent from the Timer thread are handled on the UI
     * thread, where changing timerView is allowed.
     */
    private Handler handler = null;
    private TextView pressHintView;
    private FocusView focusView;
    private TextView timerView;
    private ImageView exitButton;
    private Drawable dotDrawable;
    /**
     * One-shot flag: only the first recording start or reset fades the hint, and after that
     * fadeOutHint does nothing for this instance.
     */
    private boolean hintAnimPending = true;
    /**
     * Starts on the back camera and is toggled locally on each camera-switch click; it decides
     * whether flashLayout may be shown.
     */
    private boolean frontCamera = false;
    private boolean originalPhotoSelected = false;
    /**
     * Read once from the display metrics in the constructor, and it must be set before initViews,
     * since every size and margin there is a fraction of these values.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;

    public CaptureLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CaptureLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        screenWidth = VideoUtils.getDisplayMetrics(context).widthPixels;
        screenHeight = VideoUtils.getDisplayMetrics(context).heightPixels;
        // initListeners attaches listeners to the views that initViews creates, so it must run
        // afterwards or it would dereference null fields.
        initViews();
        initHandler();
        initListeners();
    }

    private void initHandler() {
        dotDrawable = ContextCompat.getDrawable(context, VideoResource.DrawableRes.dot_red);
        // Receives the elapsed seconds in msg.what, one message per Timer tick.
        handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                timerView.setText(VideoUtils.formatTime(msg.what, "mm:ss"));
                timerView.setCompoundDrawablePadding(15);
                dotDrawable.setAlpha(255);
                timerView.setCompoundDrawablesWithIntrinsicBounds(dotDrawable, null, null, null);
                // Each tick shows the red dot at full opacity, and 300 ms later this hides it
                // again by zeroing the alpha of the same drawable, so the dot blinks once per
                // second while recording.
                timerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dotDrawable.setAlpha(0);
                        timerView.setCompoundDrawablesWithIntrinsicBounds(dotDrawable, null, null, null);
                    }
                }, 300);
                super.handleMessage(msg);
            }
        };
    }

    // flash modes cycled by the flash button: off, auto, on
    private static final int[] flashModes = {0, 1, 3};
    /**
     * Holds an index into flashModes, not the mode itself; 0 selects the first entry, which
     * matches the flash_light_off background set in initViews.
     */
    private int flashIndex = 0;

    @TargetApi(3)
    private void initViews() {
        // For a 1080-pixel-wide screen, buttonSize is 270, the bottom margin 90, iconSize 108,
        // largeIconSize 216, iconMargin 36 and iconSide 72.
        int buttonSize = (int) (screenWidth / 4f);
        int buttonBottomMarginPortrait = buttonSize / 3;
        int iconSize = (int) (screenWidth / 10f);
        int largeIconSize = (int) (screenWidth / 5f);
        int iconMargin = iconSize / 3, iconSide = iconMargin * 2;
        FrameLayout.LayoutParams flashIconParams = new FrameLayout.LayoutParams(iconSize, iconSize);
        flashButton = new ImageView(context);
        flashButton.setLayoutParams(flashIconParams);
        flashButton.setBackgroundResource(VideoResource.DrawableRes.flash_light_off);
        FrameLayout.LayoutParams flashIconContainerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams
                .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        flashIconContainerParams.gravity = Gravity.TOP | Gravity.END;
        flashIconContainerParams.setMargins(0, iconSide, iconSide, 0);
        flashLayout = new FrameLayout(context);
        flashLayout.setLayoutParams(flashIconContainerParams);
        flashLayout.addView(flashButton);
        //编辑按钮
        FrameLayout.LayoutParams photoEditButtonParams = new FrameLayout.LayoutParams(iconSize, iconSize);
        // Uses the same gravity and margins as flashLayout, so the edit button occupies the flash
        // icon's spot; resetState hides it and shows the flash row again.
        photoEditButtonParams.setMargins(0, iconSide, iconSide, 0);
        photoEditButtonParams.gravity = Gravity.TOP | Gravity.END;
        photoEditButton = new ImageView(context);
        photoEditButton.setLayoutParams(photoEditButtonParams);
        photoEditButton.setBackgroundResource(VideoResource.DrawableRes.photo_edit);
        photoEditButton.setVisibility(INVISIBLE);
        //原图
        FrameLayout.LayoutParams originalPhotoViewParams = new FrameLayout
                .LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, iconSize);
        originalPhotoViewParams.setMargins(iconSide, iconSide, 0, 0);
        originalPhotoViewParams.gravity = Gravity.TOP | Gravity.START;
        originalPhotoView = new TextView(context);
        originalPhotoView.setLayoutParams(originalPhotoViewParams);
        originalPhotoView.setCompoundDrawablesWithIntrinsicBounds(VideoResource.DrawableRes.original_photo_select, 0, 0, 0);
        originalPhotoView.setText(VideoResource.StringRes.video_original_photo);
        originalPhotoView.setCompoundDrawablePadding(iconSize / 4);
        originalPhotoView.setTextSize(15f);
        originalPhotoView.setGravity(Gravity.CENTER_VERTICAL);
        originalPhotoView.setTextColor(Color.WHITE);
        originalPhotoView.setVisibility(INVISIBLE);
        //聚焦动画
        FrameLayout.LayoutParams focusViewParams = new FrameLayout.LayoutParams(iconSize * 2, iconSize * 2);
        focusView = new FocusView(context);
        focusView.setLayoutParams(focusViewParams);

        //退出按钮
        FrameLayout.LayoutParams exitPortraitParams = new FrameLayout.LayoutParams(iconSize, iconSize);
        exitPortraitParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        // At 1080 pixels the right margin is 360 + 540 = 900, so the 108-pixel exit icon ends 180
        // pixels from the left edge. This mirrors the switch icon, whose left margin of 900 places
        // it at 900..1008.
        exitPortraitParams.setMargins(0, iconMargin, screenWidth / 3 + screenWidth / 2, iconMargin);
        exitButton = new ImageView(context);
        exitButton.setLayoutParams(exitPortraitParams);
        exitButton.setBackgroundResource(VideoResource.DrawableRes.take_photo_exit);

        FrameLayout.LayoutParams switchPortraitParams = new FrameLayout.LayoutParams(iconSize, iconSize);
        switchPortraitParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        switchPortraitParams.setMargins(screenWidth / 3 + screenWidth / 2, iconMargin, 0, iconMargin);
        switchCameraButton = new ImageView(context);
        switchCameraButton.setLayoutParams(switchPortraitParams);
        switchCameraButton.setBackgroundResource(VideoResource.DrawableRes.camera_switch);
        FrameLayout.LayoutParams switchIconContainerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        switchIconContainerParams.gravity = Gravity.BOTTOM;
        // Lifts the row by half the capture button plus its bottom margin, less iconMargin; at
        // 1080 pixels this is 135 + 90 - 36 = 189 pixels from the bottom.
        switchIconContainerParams.setMargins(0, 0, 0, buttonSize / 2 + buttonBottomMarginPortrait - iconMargin);
        switchLayout = new FrameLayout(context);
        switchLayout.setLayoutParams(switchIconContainerParams);
        switchLayout.addView(exitButton);
        switchLayout.setBackgroundColor(ContextCompat.getColor(context, VideoResource.ColorRes.video_transparent));
        switchLayout.addView(switchCameraButton);

        //拍摄结果的取消按钮
        FrameLayout.LayoutParams cancelButtonPortraitParams = new FrameLayout.LayoutParams(largeIconSize, largeIconSize);
        cancelButtonPortraitParams.gravity = Gravity.END;
        // Both result buttons use a margin of half the width plus an eighth, which is 675 at 1080
        // pixels. The 216-pixel cancel button then spans 189..405 and confirm spans 675..891,
        // symmetric about the center line at 540.
        cancelButtonPortraitParams.setMargins(0, 0, screenWidth / 2 + screenWidth / 8, 0);
        cancelButton = new ImageView(context);
        cancelButton.setLayoutParams(cancelButtonPortraitParams);
        cancelButton.setBackgroundResource(VideoResource.DrawableRes.camera_cancel);

        //拍摄结果的确定按钮
        FrameLayout.LayoutParams confirmButtonPortraitParams = new FrameLayout.LayoutParams(largeIconSize, largeIconSize);
        confirmButtonPortraitParams.gravity = Gravity.START;
        confirmButtonPortraitParams.setMargins(screenWidth / 2 + screenWidth / 8, 0, 0, 0);
        confirmButton = new ImageView(context);
        confirmButton.setLayoutParams(confirmButtonPortraitParams);
        confirmButton.setBackgroundResource(VideoResource.DrawableRes.camera_confirm);

        FrameLayout.LayoutParams doneIconContainerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        doneIconContainerParams.gravity = Gravity.BOTTOM;
        // At 1080 pixels this is (int)(270 * 0.3) + 90 = 81 + 90 = 171 pixels.
        doneIconContainerParams.setMargins(0, 0, 0, (int) (buttonSize * 0.3) + buttonBottomMarginPortrait);
        confirmLayout = new FrameLayout(context);
        confirmLayout.setLayoutParams(doneIconContainerParams);
        confirmLayout.addView(cancelButton);
        confirmLayout.addView(confirmButton);
        confirmLayout.setBackgroundColor(ContextCompat.getColor(context, VideoResource.ColorRes.video_transparent));
        confirmLayout.setVisibility(INVISIBLE);


        //拍摄按钮
        FrameLayout.LayoutParams captureButtonParams = new FrameLayout.LayoutParams(buttonSize, buttonSize);
        // CENTER covers both axes, but combined with BOTTOM the vertical bits resolve to bottom,
        // so the button is horizontally centered and rests on the bottom margin.
        captureButtonParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
        captureButtonParams.setMargins(0, 0, 0, buttonBottomMarginPortrait);

        captureButton = new CaptureButton(context, buttonSize);
        captureButton.setLayoutParams(captureButtonParams);


        FrameLayout.LayoutParams hintTextViewPortraitParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        hintTextViewPortraitParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
        // Places the hint above the capture button with a gap of a tenth of the screen height; at
        // 1080 by 1920 pixels the bottom margin is 90 + 270 + 192 = 552.
        hintTextViewPortraitParams.setMargins(0, 0, 0, buttonBottomMarginPortrait + buttonSize + screenHeight / 10);
        pressHintView = new TextView(context);
        pressHintView.setText(context.getResources().getString(VideoResource.StringRes.video_press_takephoto_hint));
        pressHintView.setTextColor(Color.WHITE);
        pressHintView.setLayoutParams(hintTextViewPortraitParams);
        pressHintView.setVisibility(VISIBLE);

        FrameLayout.LayoutParams timerViewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        timerViewParams.setMargins(0, iconSide, 0, 0);
        timerViewParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        timerView = new TextView(context);
        timerView.setTextColor(Color.WHITE);
        timerView.setLayoutParams(timerViewParams);
        timerView.setVisibility(GONE);
        // Later children draw above earlier ones, so focusView and timerView, added last, stay on
        // top of the other controls.
        addView(captureButton);
        addView(flashLayout);
        addView(photoEditButton);
        addView(originalPhotoView);
        addView(switchLayout);
        addView(confirmLayout);
        addView(pressHintView);
        addView(focusView);
        addView(timerView);
    }

    private void initListeners() {
        //默认无点击
        captureButton.setLongClickable(false);

        captureButton.setClickable(false);
        // Each capture event is forwarded to the host's captureListener first, and only then does
        // the overlay switch into recording mode.
        captureButton.setCaptureListener(new CaptureListener() {

            @Override
            public void onRecordStart() {
                if (captureListener != null) {
                    captureListener.onRecordStart();
                }
                switchLayout.setVisibility(INVISIBLE);
                flashLayout.setVisibility(INVISIBLE);
                fadeOutHint();
                timerView.setVisibility(VISIBLE);
                // Cancels any earlier Timer so that a second recording start never leaves two
                // tickers sending messages.
                if (timer != null) {
                    timer.cancel();
                }
                timer = new Timer();
                // With a delay of 0 and a 1000 ms period, the first tick sends 1 at once, then 2,
                // 3 and so on each second. elapsedSeconds lives in this task, so each recording
                // counts from zero.
                timer.schedule(new TimerTask() {
                    private int elapsedSeconds = 0;

                    @Override
                    public void run() {
                        handler.sendEmptyMessage(++elapsedSeconds);
                    }

                }, 0, 1000);
            }

            @Override
            public void onRecordZoom(boolean zoom) {
                if (captureListener != null) {
                    captureListener.onRecordZoom(zoom);
                }
            }
        });

        exitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonListener != null) {
                    buttonListener.onExit();
                }
            }
        });

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonListener != null) {
                    buttonListener.onCancel();
                }
                // After the listener is notified, the overlay returns to its pre-capture state.
                resetState();
            }
        });

        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonListener != null) {
                    buttonListener.onConfirm();
                }
            }
        });

        photoEditButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonListener != null) {
                    buttonListener.onEdit();
                }
            }
        });

        originalPhotoView.setOnClickListener(new OnClickListener() {
            @TargetApi(3)
            @Override
            public void onClick(View v) {
                // The toggle happens only when a listener is set; without one, the tap changes
                // neither the flag nor the icon.
                if (buttonListener != null) {
                    originalPhotoSelected = !originalPhotoSelected;
                    originalPhotoView.setCompoundDrawablesWithIntrinsicBounds(originalPhotoSelected ? VideoResource.DrawableRes.original_photo_selected : VideoResource.DrawableRes.original_photo_select, 0, 0, 0);
                    buttonListener.onOriginalToggled(originalPhotoSelected);
                }
            }
        });

        switchCameraButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posted to run after the current click event. The listener is told before
                // frontCamera flips, and the flash row is hidden while the front camera is
                // selected.
                switchCameraButton.post(new Runnable() {
                    @Override
                    public void run() {
                        if (buttonListener != null) {
                            buttonListener.onSwitchCamera();
                        }
                        frontCamera = !frontCamera;
                        flashLayout.setVisibility(frontCamera ? INVISIBLE : VISIBLE);
                    }
                });
            }
        });

        flashButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                flashButton.post(new Runnable() {
                    @Override
                    public void run() {
                        // Steps cyclically through the three entries: index 0 to 1 gives mode 1, 1
                        // to 2 gives mode 3, and 2 wraps to 0, mode 0. The listener receives the
                        // mode value, not the index.
                        flashIndex = (++flashIndex) % flashModes.length;
                        int drawableRes;
                        switch (flashModes[flashIndex]) {
                            case 3:
                                drawableRes = VideoResource.DrawableRes.flash_light_on;
                                break;
                            case 1:
                                drawableRes = VideoResource.DrawableRes.flash_light_auto;
                                break;
                            case 0:
                            default:
                                drawableRes = VideoResource.DrawableRes.flash_light_off;
                                break;
                        }
                        flashButton.setBackgroundResource(drawableRes);
                        if (buttonListener != null) {
                            buttonListener.onFlashChanged(flashModes[flashIndex]);
                        }
                    }
                });

            }
        });
    }

    /**
     * Stops the recording Timer, hides the result and edit controls, and shows the capture and
     * switch controls again.
     */
    public void resetState() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        fadeOutHint();
        confirmLayout.setVisibility(INVISIBLE);
        switchLayout.setVisibility(VISIBLE);
        captureButton.setVisibility(VISIBLE);
        // Keeps flashLayout hidden after a reset while the front camera is selected, matching the
        // switch-camera click handler.
        if (!frontCamera) {
            flashLayout.setVisibility(VISIBLE);
        }
        photoEditButton.setVisibility(INVISIBLE);
        originalPhotoView.setVisibility(INVISIBLE);
        captureButton.resetState();
        captureButton.requestLayout();
        invalidate();
    }

    private void fadeOutHint() {
        if (hintAnimPending) {
            // The animator drives the view's alpha property, so after 500 ms the hint remains
            // VISIBLE but fully transparent.
            ObjectAnimator alpha = ObjectAnimator.ofFloat(pressHintView, "alpha", 1.0f, 0.0f);
            alpha.setDuration(500);
            alpha.start();
            hintAnimPending = false;
        }
    }

    /**
     * Disabled controls are dimmed to half opacity. Cancel and confirm are disabled individually
     * because setEnabled on a ViewGroup does not pass down to its children.
     */
    public void setTypeButtonEnable(boolean enabled) {
        photoEditButton.setEnabled(enabled);
        originalPhotoView.setEnabled(enabled);
        confirmLayout.setEnabled(enabled);
        cancelButton.setEnabled(enabled);
        confirmButton.setEnabled(enabled);
        photoEditButton.setAlpha(enabled ? 1f : 0.5f);
        originalPhotoView.setAlpha(enabled ? 1f : 0.5f);
        confirmLayout.setAlpha(enabled ? 1f : 0.5f);
    }

    /**
     * View.post queues the work on the UI thread, so callers may report focus results from a
     * background thread; the null check is repeated when the runnable runs.
     */
    public void setFocusResult(final boolean focused) {
        if (focusView != null) {
            focusView.post(new Runnable() {
                @Override
                public void run() {
                    if (focusView != null) {
                        if (focused) {
                            focusView.focusSuccess();
                        } else {
                            focusView.focusFailed();
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns the capture button's top edge in this layout's coordinates, which stays 0 until the
     * layout has been laid out.
     */
    public int getBottomBtnTop() {
        if (captureButton == null) {
            return 0;
        }
        return captureButton.getTop();
    }

    public void setCaptureListener(CaptureListener captureListener) {
        this.captureListener = captureListener;
    }

    public void setButtonListener(ButtonListener buttonListener) {
        this.buttonListener = buttonListener;
    }

    /**
     * Implemented by the host, and also by the anonymous listener this class hands to
     * CaptureButton, which forwards each call to the host.
     */
    public interface CaptureListener {
        void onRecordStart();

        void onRecordZoom(boolean zoom);
    }

    public interface ButtonListener {
        void onExit();

        void onSwitchCamera();

        /**
         * Receives the flashModes entry now selected, one of 0, 1 or 3.
         */
        void onFlashChanged(int mode);

        /**
         * Receives the new selection state after the toggle.
         */
        void onOriginalToggled(boolean selecteed);

        void onCancel();

        void onConfirm();

        void onEdit();
    }
}
