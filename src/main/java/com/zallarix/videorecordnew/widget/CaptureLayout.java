/*
 * Builds a camera capture overlay entirely in code. It holds flash, edit and original-photo
 * controls, a focus indicator, an exit/switch row, a zoom bar, a cancel/confirm row, the capture
 * button, a hint and a recording timer, all sized from the screen width read once at construction.
 * Clicks on the controls go to a ButtonListener, and CaptureButton events go to a CaptureListener.
 * These events move the visible views between an idle layout, a recording layout with a running
 * timer, and a confirm layout. While recording, a java.util.Timer thread sends elapsed seconds to
 * a main-looper Handler, which updates the timer text. release() cancels the timer and drops the
 * listener and view references.
 */
package com.zallarix.videorecordnew.widget;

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
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallarix.videomodule.recordViewGroup.FocusView;
import com.zallarix.videomodule.util.VideoUtils;
import com.zallarix.videorecordnew.R;

import java.util.Timer;
import java.util.TimerTask;

public class CaptureLayout extends FrameLayout {

    private Context context = null;
    private Timer timer = null;
    private Handler handler = null;
    private Drawable dotDrawable;
    private FrameLayout controlRow;
    private ImageView exitButton;
    private ImageView cancelButton;
    private ImageView confirmButton;
    private ButtonListener buttonListener;
    private CaptureButton captureButton;
    private TextView hintText;
    private TextView originalPhotoText;
    private ImageView editButton;
    private FrameLayout confirmRow;
    private ImageView switchButton;
    private FrameLayout flashContainer;
    private ImageView flashButton;
    private TextView timerText;
    private ZoomSeekBar zoomBar;
    /**
     * True until the hint has been faded once. hideHint animates only while it is set, and nothing
     * here sets it back to true.
     */
    private boolean hintAnimationPending = true;
    /**
     * Starts false and flips on each switch click after the listener runs. The flash control stays
     * hidden while it is true.
     */
    private boolean frontCamera = false;
    private FocusView focusView;
    /**
     * Flipped only by original-photo clicks made while a ButtonListener is set, and sent to that
     * listener.
     */
    private boolean originalPhoto = false;

    private CaptureListener captureListener;
    // flash modes in cycling order: off, auto, on
    private static final int[] FLASH_MODES = {0, 1, 3};
    /**
     * Index into FLASH_MODES, starting at 0. Each click advances it before reading, so the first
     * click selects mode 1.
     */
    private int flashIndex = 0;

    /**
     * Read once in the constructor. Every size and margin below comes from these, so they are not
     * recomputed if the display changes later.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;

    public CaptureLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CaptureLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        DisplayMetrics dm = VideoUtils.getDisplayMetrics(context);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // buildLayout must run first, because bindListeners attaches to the views it creates and
        // the handler writes to timerText.
        buildLayout();
        initHandler();
        bindListeners();
    }

    private void initHandler(){
        dotDrawable = ContextCompat.getDrawable(context,R.drawable.dot_red);
        // Bound to the main looper, so Timer-thread messages update the views on the UI thread.
        handler = new Handler(context.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {

                // msg.what carries the elapsed-second count from the timer task and is handed to
                // VideoUtils.formatTime with an mm:ss pattern.
                timerText.setText(VideoUtils.formatTime(msg.what, "mm:ss"));
                timerText.setCompoundDrawablePadding(15);
                // The same dotDrawable instance is reused. It is shown at full alpha here and
                // cleared 300 ms later, so the red dot blinks once per tick.
                dotDrawable.setAlpha(255);
                timerText.setCompoundDrawablesWithIntrinsicBounds(dotDrawable,null,null,null);

                timerText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dotDrawable.setAlpha(0);
                        timerText.setCompoundDrawablesWithIntrinsicBounds(dotDrawable,null,null,null);
                    }
                },300);

                super.handleMessage(msg);
            }
        };

    }

    /**
     * Forwards the preview size to the capture button only.
     */
    public void setPreviewSize(int previewWidth,int previewHeight){
        captureButton.setPreviewSize(previewWidth,previewHeight);
    }

    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    private void buildLayout() {
        // With a 1080 px wide screen: topBottomHeight 270, topBottomMargin 90, flashImgSize 108,
        // bottomBtnSize 216, iconPadding 36, iconMargin 72.
        int topBottomHeight = (int) (screenWidth / 4f);
        int topBottomMargin = topBottomHeight/3;
        int flashImgSize = (int) (screenWidth / 10f);
        int bottomBtnSize = (int) (screenWidth / 5f);
        int iconPadding = (flashImgSize/3);
        int iconMargin = iconPadding * 2;

        LayoutParams flashParam = new LayoutParams(flashImgSize, flashImgSize);

        flashButton = new ImageView(context);
        flashButton.setLayoutParams(flashParam);
        flashButton.setBackgroundResource(R.drawable.flash_light_off);

        LayoutParams flashContainerParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        flashContainerParam.gravity = Gravity.END | Gravity.TOP;
        flashContainerParam.setMargins(0, iconMargin, iconMargin, 0);
        flashContainer = new FrameLayout(context);
        flashContainer.setLayoutParams(flashContainerParam);
        flashContainer.addView(flashButton);

        // Same size, gravity and margins as the flash container, so the edit button takes the
        // flash icon's spot in the photo confirm layout, where the flash is hidden.
        final LayoutParams editImgParam = new LayoutParams(flashImgSize, flashImgSize);
        editImgParam.setMargins(0, iconMargin, iconMargin, 0);
        editImgParam.gravity = Gravity.END|Gravity.TOP;
        editButton = new ImageView(context);
        editButton.setLayoutParams(editImgParam);
        editButton.setBackgroundResource(R.drawable.photo_edit);
        editButton.setVisibility(INVISIBLE);

        final LayoutParams originPhotoParam = new LayoutParams(LayoutParams.WRAP_CONTENT, flashImgSize);
        originPhotoParam.setMargins(iconMargin, iconMargin, 0, 0);
        originPhotoParam.gravity = Gravity.START | Gravity.TOP;
        originalPhotoText = new TextView(context);
        originalPhotoText.setLayoutParams(originPhotoParam);
        originalPhotoText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.original_photo_select,0,0,0);
        originalPhotoText.setText(R.string.video_original_photo);
        originalPhotoText.setCompoundDrawablePadding(flashImgSize/4);
        originalPhotoText.setTextSize(15);
        originalPhotoText.setGravity(Gravity.CENTER_VERTICAL);
        originalPhotoText.setTextColor(Color.WHITE);
        originalPhotoText.setVisibility(INVISIBLE);

        // A square twice the icon size, 216 px at a width of 1080. No gravity is set.
        LayoutParams focusParam = new LayoutParams(flashImgSize*2,flashImgSize*2);
        focusView = new FocusView(context);
        focusView.setLayoutParams(focusParam);

        LayoutParams exitParam = new LayoutParams(flashImgSize, flashImgSize);
        exitParam.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        // With a width of 1080 the right margin is 540 + 360 = 900, so the exit icon spans x
        // 72..180. The switch icon below mirrors it at 900..1008.
        exitParam.setMargins(0, iconPadding, (screenWidth / 2) + (screenWidth/3), iconPadding);
        exitButton = new ImageView(context);
        exitButton.setLayoutParams(exitParam);
        exitButton.setBackgroundResource(R.drawable.take_photo_exit);

        LayoutParams switchImgParam = new LayoutParams(flashImgSize, flashImgSize);
        switchImgParam.gravity = Gravity.START|Gravity.CENTER_VERTICAL;
        switchImgParam.setMargins((screenWidth / 2) + (screenWidth/3), iconPadding, 0, iconPadding);
        switchButton = new ImageView(context);
        switchButton.setLayoutParams(switchImgParam);
        switchButton.setBackgroundResource(R.drawable.camera_switch);

        LayoutParams controlRowParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        controlRowParam.gravity = Gravity.BOTTOM;
        // At a width of 1080: 270/2 + 90 − 36 = 189 px above the bottom.
        controlRowParam.setMargins(0, 0, 0, (topBottomHeight/2) + topBottomMargin- iconPadding);
        controlRow = new FrameLayout(context);
        controlRow.setLayoutParams(controlRowParam);
        controlRow.addView(exitButton);
        controlRow.setBackgroundColor(ContextCompat.getColor(context,R.color.video_transparent));
        controlRow.addView(switchButton);

        zoomBar = new ZoomSeekBar(context);
        LayoutParams zoomBarParam = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        // At a width of 1080 the padding is 180 − 108 = 72. The left margin adds 2 dp and the
        // right margin subtracts 16 dp, so the bar is not centered, and it sits 25 px above the
        // bottom.
        int zoomBarPadding = ((screenWidth/6) - flashImgSize);
        zoomBarParam.setMargins(zoomBarPadding+com.blankj.utilcode.util.SizeUtils.dp2px(2.0F),0,zoomBarPadding-com.blankj.utilcode.util.SizeUtils.dp2px(16.0F),25);
        zoomBarParam.gravity = Gravity.BOTTOM;
        zoomBar.setLayoutParams(zoomBarParam);
        zoomBar.setBackgroundColor(ContextCompat.getColor(context,R.color.video_transparent));

        //取消按钮
        LayoutParams cancelParam = new LayoutParams(bottomBtnSize, bottomBtnSize);
        cancelParam.gravity = Gravity.END;
        // At a width of 1080 the margin is 540 + 135 = 675, so cancel spans x 189..405. Confirm,
        // with a left margin of 675, spans 675..891, which makes the two symmetric about the
        // center.
        cancelParam.setMargins(0, 0, (screenWidth /2) + (screenWidth/8), 0);
        cancelButton = new ImageView(context);
        cancelButton.setLayoutParams(cancelParam);
        cancelButton.setBackgroundResource(R.drawable.camera_cancel);
        //确认按钮
        LayoutParams confirmParam = new LayoutParams(bottomBtnSize, bottomBtnSize);
        confirmParam.gravity = Gravity.START;
        confirmParam.setMargins((screenWidth /2) + (screenWidth/8), 0, 0, 0);
        confirmButton = new ImageView(context);
        confirmButton.setLayoutParams(confirmParam);
        confirmButton.setBackgroundResource(R.drawable.camera_confirm);

        LayoutParams confirmRowParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        confirmRowParam.gravity = Gravity.BOTTOM;
        // At a width of 1080: (int)(0.3 × 270) + 90 = 81 + 90 = 171 px above the bottom.
        confirmRowParam.setMargins(0, 0, 0, (int) (0.3 * topBottomHeight) + topBottomMargin);
        confirmRow = new FrameLayout(context);
        confirmRow.setLayoutParams(confirmRowParam);
        confirmRow.addView(cancelButton);
        confirmRow.addView(confirmButton);
        confirmRow.setBackgroundColor(ContextCompat.getColor(context,R.color.video_transparent));
        confirmRow.setVisibility(INVISIBLE);

        //拍照录制按钮
        LayoutParams captureParam = new LayoutParams(topBottomHeight, topBottomHeight);
        captureParam.gravity = Gravity.BOTTOM  | Gravity.CENTER_HORIZONTAL;
        captureParam.setMargins(0, 0, 0, topBottomMargin);
        // A square of topBottomHeight (270 px at a width of 1080), centered at the bottom with a
        // 90 px margin. The same size is passed into the CaptureButton constructor.
        captureButton = new CaptureButton(context, topBottomHeight);
        captureButton.setLayoutParams(captureParam);

        // 提示话术
        LayoutParams hintParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        hintParam.gravity = Gravity.BOTTOM  | Gravity.CENTER_HORIZONTAL;
        // Sits above the capture button: 90 + 270 + screenHeight/10, which is 552 px on a 1920 px
        // high screen.
        hintParam.setMargins(0, 0, 0, topBottomMargin + topBottomHeight + (screenHeight / 10));
        hintText = new TextView(context);
        hintText.setText(context.getResources().getString(R.string.video_press_takephoto_hint));
        hintText.setTextColor(Color.WHITE);
        hintText.setLayoutParams(hintParam);
        hintText.setVisibility(VISIBLE);

        // 定时器
        LayoutParams timeTextParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        timeTextParam.setMargins(0, iconMargin, 0, 0);
        timeTextParam.gravity = Gravity.TOP  | Gravity.CENTER_HORIZONTAL;
        timerText = new TextView(context);
        timerText.setTextColor(Color.WHITE);
        timerText.setLayoutParams(timeTextParam);
        timerText.setVisibility(GONE);

        // The order of addView sets drawing order: later views draw over earlier ones. So the
        // capture button is lowest, the edit button draws over the flash spot, and the zoom bar is
        // on top.
        addView(captureButton);
        addView(flashContainer);
        addView(editButton);
        addView(originalPhotoText);
        addView(controlRow);
        addView(confirmRow);
        addView(hintText);
        addView(focusView);
        addView(timerText);
        addView(zoomBar);
    }

    /**
     * Takes a View visibility constant and applies it to the zoom bar only.
     */
    public void setCaptureIndicatorVisible(int visible){
        if (zoomBar == null)
            return;
        zoomBar.setVisibility(visible);
    }

    private void bindListeners() {
        // Normal click handling is off on the capture button. Its photo and recording events
        // arrive through the listener set below.
        captureButton.setLongClickable(false);
        captureButton.setClickable(false);
        captureButton.setCaptureListener(new CaptureListener() {
            @Override
            public void onTakePhoto() {
                if (captureListener != null) {
                    captureListener.onTakePhoto();
                }
                hideHint();
                showConfirmState(true);
                setCaptureIndicatorVisible(GONE);
            }

            @Override
            public void onRecordStart() {
                if (captureListener != null) {
                    captureListener.onRecordStart();
                }
                controlRow.setVisibility(INVISIBLE);
                flashContainer.setVisibility(INVISIBLE);
                hideHint();
                timerText.setVisibility(VISIBLE);
                // A new Timer is created on every recording start. onRecordEnd and release cancel
                // whichever one is stored in the field.
                timer = new Timer();
                // Runs at once and then every 1000 ms on the Timer thread. Because of the
                // pre-increment, the first message carries 1, then 2, and so on.
                timer.schedule(new TimerTask() {
                    private int seconds = 0;
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(++seconds);
                    }
                },0,1000);
            }

            @Override
            public void onConfirmState(boolean isVideo) {
                // There is no null check here, so a CaptureListener must be set before the button
                // reports a confirm state.
                captureListener.onConfirmState(isVideo);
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
                // Returns to the idle layout even when no ButtonListener is set.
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

        editButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonListener !=null){
                    buttonListener.onEdit();
                }
            }
        });

        originalPhotoText.setOnClickListener(new OnClickListener() {
            @TargetApi(Build.VERSION_CODES.CUPCAKE)
            @Override
            public void onClick(View v) {

                // Without a ButtonListener the click does nothing: the flag and the icon stay as
                // they are.
                if (buttonListener != null) {
                    originalPhoto = !originalPhoto;
                    originalPhotoText.setCompoundDrawablesWithIntrinsicBounds(originalPhoto?R.drawable.original_photo_selected:R.drawable.original_photo_select,0,0,0);
                    buttonListener.setIsOriginalPhoto(originalPhoto);
                }
            }
        });

        switchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posted to the view's queue, so it runs after the current touch dispatch.
                // buttonListener must be set by then. frontCamera flips only after onSwitchCamera
                // returns.
                switchButton.post(new Runnable() {
                    @Override
                    public void run() {
                        buttonListener.onSwitchCamera();
                        frontCamera = !frontCamera;
                        flashContainer.setVisibility(frontCamera?INVISIBLE:VISIBLE);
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
                        // Cycle: index 0→1 gives mode 1 (auto icon), 1→2 gives mode 3 (on icon),
                        // 2→0 gives mode 0 (off icon).
                        flashIndex++;
                        flashIndex = flashIndex % FLASH_MODES.length;
                        int flashMode = FLASH_MODES[flashIndex];
                        int flashRes = R.drawable.flash_light_off;
                        switch (flashMode){
                            case 3:
                                flashRes = R.drawable.flash_light_on;
                                break;
                            case 1:
                                flashRes = R.drawable.flash_light_auto;
                                break;

                            default:
                                flashRes = R.drawable.flash_light_off;
                        }

                        flashButton.setBackgroundResource(flashRes);
                        // The listener receives the mode value from FLASH_MODES (0, 1 or 3), not
                        // the index.
                        buttonListener.onFlashModeChanged(FLASH_MODES[flashIndex]);
                    }
                });
            }
        });
    }

    /**
     * Stops and drops the timer and hides the timer text. When the flag is true the idle controls
     * come back without a confirm step. When it is false the video confirm layout is shown, with
     * no edit or original-photo controls.
     */
    public void onRecordEnd(boolean isTimeExceed) {
        if (timer !=null){
            timer.cancel();
        }
        timer = null;
        timerText.setVisibility(GONE);
        if (isTimeExceed) {
            controlRow.setVisibility(VISIBLE);
            // The flash control returns only when the front camera is not in use.
            flashContainer.setVisibility(frontCamera?INVISIBLE:VISIBLE);
            hideHint();
        } else {
            showConfirmState(false);
        }
    }

    /**
     * Restores the idle layout after a confirm step: the confirm row and the photo-only controls
     * are hidden, and the exit/switch row and capture button are shown. The flash returns only for
     * the rear camera. Finally the capture button is reset and a new layout is requested.
     */
    public void resetState() {
        hideHint();
        confirmRow.setVisibility(INVISIBLE);
        controlRow.setVisibility(VISIBLE);
        captureButton.setVisibility(VISIBLE);
        if (!frontCamera) {
            flashContainer.setVisibility(VISIBLE);
        }
        editButton.setVisibility(INVISIBLE);
        originalPhotoText.setVisibility(INVISIBLE);
        captureButton.reset();
        captureButton.requestLayout();
        invalidate();
    }

    private void hideHint() {
        // A single 500 ms fade to alpha 0. The hint stays transparent afterward, because the flag
        // blocks further fades and nothing here restores alpha.
        if (hintAnimationPending) {
            ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(hintText, "alpha", 1f, 0f);
            alphaAnim.setDuration(500);
            alphaAnim.start();
            hintAnimationPending = false;
        }
    }

    /**
     * Resets only the button's own state and changes no visibility. It is a no-op after release.
     */
    public void resetCapture() {
        if (captureButton != null) {
            captureButton.reset();
        }
    }

    /**
     * Enables or disables the edit control, the original-photo control and the confirm row
     * together, dimming them to half alpha when disabled.
     */
    public void setTypeButtonEnable(boolean isEnable) {
        editButton.setEnabled(isEnable);
        originalPhotoText.setEnabled(isEnable);
        confirmRow.setEnabled(isEnable);
        editButton.setAlpha(isEnable?1f:0.5f);
        originalPhotoText.setAlpha(isEnable?1f:0.5f);
        confirmRow.setAlpha(isEnable?1f:0.5f);
    }

    public void setFocusResult(final boolean focused){
        if (focusView !=null){
            // Posted to the view's queue so callers on any thread are handled on the UI thread.
            // The null check is repeated inside because release may clear focusView before the
            // runnable runs.
            focusView.post(new Runnable() {
                @Override
                public void run() {
                    if (focusView !=null){
                        if (focused){
                            focusView.showFocusSuccess();
                        }else {
                            focusView.showFocusFailed();
                        }
                    }
                }
            });
        }
    }

    public void setFocusPoint(final int x, final int y) {
        if (focusView !=null){
            focusView.post(new Runnable() {
                @Override
                public void run() {
                    if (focusView !=null){
                        focusView.setFocusPoint(x,y);
                    }
                }
            });
        }
    }

    /**
     * Top of the capture button relative to this layout. Returns 0 after release.
     */
    public int getBottomBtnTop(){
        if (captureButton == null)
            return 0;
        return  captureButton.getTop();
    }

    /**
     * False after release or while the button is disabled. Otherwise the hit test is delegated to
     * the button with the pointer id and raw screen coordinates.
     */
    public boolean isTouchInButton(int pointerId,float rawX, float rawY){
        return (captureButton != null && captureButton.isEnabled() && captureButton.isTouchInButton(pointerId,rawX, rawY));
    }

    public void showDurationTooShort(){
        // Replaces the hint text for good. The 3000 ms fade goes 0→1→1→0, roughly one second per
        // segment, and a toast repeats the message.
        hintText.setText(R.string.video_record_duration_short);
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(hintText, "alpha", 0.0f,1f,1f, 0f);
        alphaAnim.setDuration(3000);
        alphaAnim.start();
        Toast.makeText(context,context.getResources().getString(R.string.video_record_duration_short),Toast.LENGTH_SHORT).show();
    }

    /**
     * isPhoto true adds the edit and original-photo controls. Either way the capture controls,
     * focus view and exit/switch row are hidden and the cancel/confirm row is shown.
     */
    private void showConfirmState(boolean isPhoto) {
        editButton.setVisibility(isPhoto?VISIBLE:INVISIBLE);
        originalPhotoText.setVisibility(isPhoto?VISIBLE:INVISIBLE);
        flashContainer.setVisibility(INVISIBLE);
        captureButton.setVisibility(INVISIBLE);
        focusView.setVisibility(INVISIBLE);
        controlRow.setVisibility(INVISIBLE);
        confirmRow.setVisibility(VISIBLE);
        // The row stays non-clickable until the slide-in ends, when the listener below sets it
        // clickable again.
        confirmRow.setClickable(false);
        confirmRow.requestLayout();

        // 216 px at a width of 1080. Cancel starts 216 px to the right and confirm 216 px to the
        // left, so both slide outward from the center to their resting spots in 200 ms.
        float translateX = screenWidth/5f;
        ObjectAnimator cancelAnim = ObjectAnimator.ofFloat(cancelButton, "translationX", translateX, 0);
        cancelAnim.setDuration(200);
        cancelAnim.start();
        ObjectAnimator confirmAnim = ObjectAnimator.ofFloat(confirmButton, "translationX", -translateX, 0);
        confirmAnim.setDuration(200);
        confirmAnim.start();
        // Adding the listener after start() still works, because the animation advances on later
        // frames.
        confirmAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                confirmRow.setClickable(true);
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
     * Forwards the zoom bar's progress listener.
     */
    public void setOnSeekBarProgressChangedListener(ZoomSeekBar.SeekBarProgressListener seekBarChangeListener) {
        zoomBar.setOnSeekBarChangeListener(seekBarChangeListener);
    }

    /**
     * Cancels the timer, releases the capture button, and nulls the capture listener and several
     * view fields. The focus and capture-button methods above check for null, so they do nothing
     * after this.
     */
    public void release() {
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        captureListener = null;
        cancelButton = null;
        confirmButton = null;
        exitButton = null;
        focusView = null;
        switchButton = null;
        if (captureButton != null){
            captureButton.release();
        }
        captureButton = null;
    }

    /**
     * Callbacks for the overlay's controls. onFlashModeChanged receives a value from FLASH_MODES.
     */
    public interface ButtonListener {
        void onExit();
        void onCancel();
        void onConfirm();
        void onEdit();
        void setIsOriginalPhoto(boolean isOriginPhoto);
        void onSwitchCamera();
        void onFlashModeChanged(int flashMode);
    }

    /**
     * Capture-button events, forwarded by this layout after or before its own state changes.
     */
    public interface CaptureListener {
        void onTakePhoto();
        void onRecordStart();
        void onConfirmState(boolean isVideo);
    }
}
