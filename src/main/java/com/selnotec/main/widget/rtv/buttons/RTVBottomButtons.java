/*
 * Builds a bottom button bar from an inflated layout and switches it between two modes. The
 * command row holds mic, mute, finish, record and a function button that opens a submenu, and the
 * receive row holds accept and refuse. One shared click listener toggles each button's selected
 * state and forwards the tap to an RTVButtonListener. A badge on the function button shows while
 * the guide manager reports its guide as not yet shown.
 */
package com.selnotec.main.widget.rtv.buttons;

import android.content.Context;
import android.support.annotation.IntDef;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.widget.AnimationHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 底部按钮栏客户控件
 */

public class RTVBottomButtons extends RelativeLayout {
    /**
     * Current mode, MODE_COMMAND or MODE_RECEIVE; it decides which container setAllBtnEnable
     * enables and whether setAcceptBtnEnable has any effect.
     */
    private int mode = MODE_COMMAND;

    private Context context = null;
    private RTVBottomButton micButton = null;
    private RTVBottomButton muteButton = null;
    private RTVBottomButton finishButton = null;
    private RTVBottomButton recordButton = null;
    private RTVBottomButton functionButton = null;
    private LinearLayout functionLevel1Layout = null;
    private LinearLayout functionLayout = null;

    private RTVBottomButton acceptButton = null;
    private RTVBottomButton refuseButton = null;
    private LinearLayout receiveCallLayout = null;
    private TextView badgeView = null;


    public RTVBottomButtons(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RTVBottomButtons(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        initViews();
        setupClickListeners();
    }

    private void initViews() {
        View view = inflate(context, R.layout.rtv_call_bottom_buttons, this);
        badgeView = view.findViewById(R.id.tv_badge);
        micButton = view.findViewById(R.id.micButton);
        muteButton = view.findViewById(R.id.muteButton);
        finishButton = view.findViewById(R.id.finishButton);
        recordButton = view.findViewById(R.id.recordButton);
        functionButton = view.findViewById(R.id.functionButton);
        functionLayout = view.findViewById(R.id.functionLl);
        functionLevel1Layout = view.findViewById(R.id.functionLevel1Ll);

        acceptButton = view.findViewById(R.id.acceptButton);
        refuseButton = view.findViewById(R.id.refuseButton);
        receiveCallLayout = view.findViewById(R.id.receiveCallRl);

        // The badge shows only while this guide key has not been marked as shown; a
        // function-button click marks it.
        boolean hasBadge = MainApp.getInstance().getGuideBubbleManager()
                .isNeedShowGuide(MainApp.getInstance(), "4/");

        badgeView.setVisibility(hasBadge ? VISIBLE : GONE);
        // Every instance starts in command mode, with the receive row hidden.
        setLayoutMode(MODE_COMMAND);
    }


    @IntDef({MODE_COMMAND, MODE_RECEIVE})
    @Retention(RetentionPolicy.SOURCE)
    private @interface LayoutMode {
    }

    private static final int MODE_COMMAND = 0; //常用按钮模式
    private static final int MODE_RECEIVE = 1; //接听按钮模式

    public void setAllBtnEnable(boolean enabled) {
        // Only the current mode's container changes; the other container keeps its enabled state.
        if(mode == MODE_COMMAND) {
            functionLayout.setEnabled(enabled);
        } else if(mode == MODE_RECEIVE){
            receiveCallLayout.setEnabled(enabled);
        }
        // Every button follows, whatever the mode, since the mode may change before the enable.
        micButton.setEnabled(enabled);
        muteButton.setEnabled(enabled);
        finishButton.setEnabled(enabled);
        recordButton.setEnabled(enabled);
        functionButton.setEnabled(enabled);
        acceptButton.setEnabled(enabled);
        refuseButton.setEnabled(enabled);
    }

    public void setAcceptBtnEnable(boolean enabled){
        // In command mode the call is ignored, so the accept button keeps its previous enabled
        // state.
        if(mode == MODE_RECEIVE) {
            acceptButton.setEnabled(enabled);
        }
    }


    @Override
    public void setLayoutMode(@LayoutMode int mode){
        this.mode = mode;
        if(mode == 1) {
            functionLayout.setVisibility(GONE);
            receiveCallLayout.setVisibility(VISIBLE);
        } else if(mode == 0) {
            functionLayout.setVisibility(VISIBLE);
            receiveCallLayout.setVisibility(GONE);
        }
    }

    /**
     * Sets the selected look from outside without calling the RTVButtonListener.
     */
    public void setIsMicPress(boolean isPress){
        micButton.setIsSelected(isPress);
    }

    public void setIsMutePress(boolean isPress){
        muteButton.setIsSelected(isPress);
        // Selecting mute or record opens the submenu if it is hidden; clearing them never closes
        // it.
        updateLevel1Visibility(isPress);
    }

    public void setIsRecordPress(boolean isPress){
        recordButton.setIsSelected(isPress);
        updateLevel1Visibility(isPress);
    }

    private void updateLevel1Visibility(boolean isPress) {
        if(isPress && functionLevel1Layout.getVisibility() != VISIBLE) {
            updateFunctionState(true);
        }
    }

    private RTVButtonListener clickListener = null;

    public void setClickListener(RTVButtonListener buttonListener) {
        clickListener = buttonListener;
    }

    private void setupClickListeners() {
        View.OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps do nothing at all, not even the selected toggle.
                if(clickListener == null) {
                    return;
                }

                if(v.getId() == functionButton.getId()) {
                    if(MainApp.getInstance().getGuideBubbleManager()
                            .isNeedShowGuide(MainApp.getInstance(), "4/")) {
                        MainApp.getInstance().getGuideBubbleManager()
                                .setShownGuideBubble(MainApp.getInstance(), "4/");
                        badgeView.setVisibility(GONE);
                    }

                    // Flips the submenu: hidden opens it, visible closes it.
                    boolean isVisible = functionLevel1Layout.getVisibility() != VISIBLE;
                    updateFunctionState(isVisible);
                } else {
                    RTVBottomButton button = (RTVBottomButton) v;
                    // The button's selected state flips before the listener runs, for finish,
                    // accept and refuse as well.
                    button.toggle();

                    if(v.getId() == micButton.getId()) {
                        clickListener.onMicClick();
                    } else if(v.getId() == muteButton.getId()) {
                        clickListener.onMuteClick();
                        // Mute and record close the submenu after their callback; finish, accept
                        // and refuse leave it as it is.
                        updateFunctionState(false);
                    } else if (v.getId() == finishButton.getId()) {
                        clickListener.onFinishClick();
                    } else if (v.getId() == recordButton.getId()) {
                        clickListener.onRecordClick();
                        updateFunctionState(false);
                    } else if (v.getId() == acceptButton.getId()) {
                        clickListener.onAcceptClick();
                    } else if (v.getId() == refuseButton.getId()) {
                        clickListener.onRefuseClick();
                    }
                }
            }
        };

        // All seven buttons share the one listener, which tells them apart by view id.
        micButton.setOnClickListener(listener);
        muteButton.setOnClickListener(listener);
        finishButton.setOnClickListener(listener);
        recordButton.setOnClickListener(listener);
        functionButton.setOnClickListener(listener);
        acceptButton.setOnClickListener(listener);
        refuseButton.setOnClickListener(listener);
    }

    private void updateFunctionState(boolean show){
        if(show) {
            functionButton.setIsSelected(true);
            // Opening always highlights the function button, then passes the submenu to
            // AnimationHelper.animateIn.
            AnimationHelper.animateIn(context, functionLevel1Layout, null);
        } else {
            // On close, the function button stays selected if record or mute is selected; with
            // mute selected it remains highlighted though the submenu animates out.
            boolean isPress = recordButton.isSelected() || muteButton.isSelected();
            functionButton.setIsSelected(isPress);
            AnimationHelper.animateOut(context, functionLevel1Layout, null);
        }
    }
}
