/*
 * Shows a message's text on its own screen for copying. setText stores the text before the view is
 * built, and onCreateView hands it to a CopyableTextView. Touch handling tells a tap, which closes
 * the excerpt, from a long press, which leaves it open. Each time the reusable view resumes, a
 * hint string is shown.
 */
package com.selnotec.main.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.MsgExcerptActivity;
import com.selnotec.main.chatMsg.segment.MentionParser;
import com.selnotec.main.widget.CopyableTextView;

public class MsgExcerptView extends BaseView {

    private MsgExcerptActivity excerptActivity = null;
    private CopyableTextView contentView = null;
    private RelativeLayout rootLayout = null;
    private ScrollView scrollView = null;
    private String text = null;
    /**
     * True from a touch-down to its touch-up unless a long press came in between; only then does
     * the touch-up close the excerpt.
     */
    private boolean pressed = false;

    {
        setLayoutRes(R.layout.msg_excerpt_layout);
    }


    public static MsgExcerptView newInstance(BaseActivity activity) {
        MsgExcerptView view = new MsgExcerptView();
        view.attachActivity(activity);
        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        // Attaching the same activity again returns early, so the cast and the base attach run
        // once per activity.
        if (excerptActivity == activity) {
            return;
        }
        super.attachActivity(activity);
        excerptActivity = (MsgExcerptActivity) activity;
    }

    /**
     * Must be called before onCreateView, which reads text; null becomes an empty string.
     */
    public void setText(String text) {
        this.text = text;
        if (this.text == null) {
            this.text = "";
        }
        if (this.text.contains(MentionParser.ALL_MENTION_TAG)) {
            // replaceAll treats ALL_MENTION_TAG as a regular expression and removes every match.
            this.text = this.text.replaceAll(MentionParser.ALL_MENTION_TAG, "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.rl_bg);
        scrollView = (ScrollView) rootView.findViewById(R.id.scroll_view);
        contentView = (CopyableTextView) rootView.findViewById(R.id.tv_content);
        bindClickListeners();

        contentView.clearFocus();
        // Focus is switched off while the source text is set and switched back on 80 ms later
        // through the activity's posted runnable.
        contentView.setFocusable(false);
        contentView.setFocusableInTouchMode(false);
        contentView.setSourceText(text);
        excerptActivity.postDelayedOnView(new Runnable() {
            @Override
            public void run() {
                contentView.setFocusable(true);
                contentView.setFocusableInTouchMode(true);
            }
        }, 80L);
        return rootView;
    }

    private void bindClickListeners() {
        // A click on the rl_bg layout closes the excerpt.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                excerptActivity.finishExcerpt();
            }
        });
        contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Clearing pressed here stops the following touch-up from closing the view;
                // returning false leaves the long press to the text view's own handling.
                pressed = false;
                return false;
            }
        });
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The text view is given the touch position on each touch-down.
                    contentView.updateTouchOffset(event.getX(), event.getY());
                    pressed = true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (pressed) {
                        excerptActivity.finishExcerpt();
                    }
                    pressed = false;
                }
                // Returning false lets the text view still receive every event, so its own click
                // and long-click handling keeps running.
                return false;
            }
        });
    }

    @Override
    public void onResumeView() {
        super.onResumeView();
        if (isReusable()) {
            excerptActivity.showMessage(excerptActivity.getStringRes(R.string.long_click_to_excerpt_msg));
        }
    }
}
