/*
 * Runs the main screen's four-tab footer (slots 0 to 3: recently, contact, app, my) on top of
 * TabColorAnimator, which fades each tab between its normal and pressed labels. Slots 0 to 2 react
 * to clicks. Slot 3 uses a touch listener instead, so that holding it for five seconds fires a
 * long-press action on the listener rather than selecting it. Each selection notifies the
 * listener, repaints, and is recorded in selectedTab. The bar also keeps a 'new' label per tab,
 * backed by a set of the kinds asking for it, plus two unread-count badges.
 */
package com.selnotec.main.widget.bar;

import android.graphics.Color;
import android.support.annotation.IntRange;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.view.MainView;
import com.selnotec.main.widget.OnValueChangedListener2;

import java.util.HashSet;

public class MainFootBar extends TabColorAnimator {

    private RelativeLayout[] tabViews;
    /**
     * One set per tab, holding the kinds that currently ask for that tab's new label; the label
     * hides only once its set is empty.
     */
    private HashSet[] badgeSets;
    private TextView appBadge;
    private TextView recentlyBadge;
    private ImageView[] newLabels;

    /**
     * Kept in step by select, so it reflects both user taps and programmatic selections.
     */
    private int selectedTab = 0;
    private OnValueChangedListener2 listener = null;

    public MainFootBar(View rootView) {
        View.OnTouchListener onTouchListener = new View.OnTouchListener() {

            // Elapsed time of the last ACTION_DOWN on slot 3, read back on ACTION_UP.
            private long timing;
            private Runnable longPress = new Runnable() {
                @Override
                public void run() {
                    // Only a listener that is a MainView receives the long press.
                    if (listener != null && listener instanceof MainView)
                        ((MainView) listener).onMyTabLongPressed();
                }
            };

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        if (v.getId() == R.id.rlMy) {
                            timing = TimeUtil.updateElapsedMillis();
                            // Schedules the long press for 5000 ms; it runs only if neither UP nor
                            // CANCEL removes it first.
                            v.postDelayed(longPress, 5000);
                        }
                        // Returning true for the down event makes the view deliver the later UP or
                        // CANCEL to this listener.
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        v.removeCallbacks(longPress);
                        return false;
                    case MotionEvent.ACTION_UP:
                        if (v.getId() == R.id.rlMy) {
                            long currentTime = TimeUtil.updateElapsedMillis();
                            v.removeCallbacks(longPress);
                            // a press held longer than 5s was handled as a long press
                            if (currentTime - timing > 5000) {
                                return true;
                            }
                            // A short press on slot 3 acts like a click on the other tabs: notify
                            // the listener, then repaint.
                            if (listener != null)
                                listener.onValueChanged(3);
                            select(3);
                        }
                }
                return false;
            }
        };
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A view id not listed below leaves slot 0.
                int i = 0;
                switch (v.getId()) {
                    case R.id.rlRecently:
                        i = 0;
                        break;
                    case R.id.rlContact:
                        i = 1;
                        break;
                    case R.id.rlApp:
                        i = 2;
                        break;
                    case R.id.rlMy:
                        i = 3;
                        break;
                }

                if (listener != null)
                    listener.onValueChanged(i);
                select(i);
            }
        };
        tabViews = new RelativeLayout[4];
        tabViews[0] = (RelativeLayout) rootView.findViewById(R.id.rlRecently);
        tabViews[1] = (RelativeLayout) rootView.findViewById(R.id.rlContact);
        tabViews[2] = (RelativeLayout) rootView.findViewById(R.id.rlApp);
        tabViews[3] = (RelativeLayout) rootView.findViewById(R.id.rlMy);

        badgeSets = new HashSet[4];
        badgeSets[0] = new HashSet<>();
        badgeSets[1] = new HashSet<>();
        badgeSets[2] = new HashSet<>();
        badgeSets[3] = new HashSet<>();

        // Stops one short of the end because slot 3 gets the touch listener instead.
        for (int i = 0; i < tabViews.length - 1; ++i) {
            tabViews[i].setOnClickListener(onClickListener);
        }
        tabViews[3].setOnTouchListener(onTouchListener);

        appBadge = (TextView) rootView.findViewById(R.id.total_not_read_num_of_app);
        recentlyBadge = (TextView) rootView.findViewById(R.id.total_not_read_num_of_recently);

        newLabels = new ImageView[4];
        newLabels[0] = (ImageView) rootView.findViewById(R.id.newLabelRecentIv);
        newLabels[1] = (ImageView) rootView.findViewById(R.id.newLabelContactIv);
        newLabels[2] = (ImageView) rootView.findViewById(R.id.newLabelAppIv);
        newLabels[3] = (ImageView) rootView.findViewById(R.id.newLabelMyIv);

        TextView[] normalViews = new TextView[4];
        TextView[] pressedViews = new TextView[4];
        normalViews[0] = (TextView) rootView.findViewById(R.id.tvRecentlyNormal);
        normalViews[1] = (TextView) rootView.findViewById(R.id.tvContactNormal);
        normalViews[2] = (TextView) rootView.findViewById(R.id.tvAppNormal);
        normalViews[3] = (TextView) rootView.findViewById(R.id.tvMyNormal);
        pressedViews[0] = (TextView) rootView.findViewById(R.id.tvRecentlyPressed);
        pressedViews[1] = (TextView) rootView.findViewById(R.id.tvContactPressed);
        pressedViews[2] = (TextView) rootView.findViewById(R.id.tvAppPressed);
        pressedViews[3] = (TextView) rootView.findViewById(R.id.tvMyPressed);

        bind(normalViews, pressedViews);
        // Starts with slot 0 selected.
        select(selectedTab);
    }

    @Override
    public void select(int index) {
        super.select(index);
        selectedTab = index;
    }

    public int getSelectedTab() {
        return selectedTab;
    }

    @Override
    protected int getTabColor(int alpha, boolean isPressedMode) {
        if (isPressedMode) {
            return Color.argb(alpha, 13, 144, 255);
        } else {
            return Color.argb(alpha, 83, 83, 83);
        }
    }

    public void setListener(OnValueChangedListener2 l) {
        this.listener = l;
    }

    public View getTabView(@IntRange(from = 0, to = 3) int index) {
        return tabViews[index];
    }

    /**
     * Maps a kind to its tab: 1 to contact (1), 2 and 3 to app (2), 4 to 6 to my (3), and 7 to
     * recently (0); any other kind is ignored. Example: adding kinds 2 and 3 and then removing 2
     * leaves the app label visible, because kind 3 is still in its set.
     */
    public void updateNewLabel(boolean add, int kind) {
        int index;
        switch (kind) {
            case 1:
                index = 1;
                break;
            case 2:
            case 3:
                index = 2;
                break;
            case 4:
            case 5:
            case 6:
                index = 3;
                break;
            case 7:
                index = 0;
                break;
            default:
                index = -1;
        }

        if (index < 0)
            return;

        if (add) {
            badgeSets[index].add(kind);
            newLabels[index].setVisibility(View.VISIBLE);
        } else {
            badgeSets[index].remove(kind);
            if (badgeSets[index].size() > 0) {
                newLabels[index].setVisibility(View.VISIBLE);
            } else {
                newLabels[index].setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides the label and forgets every kind for that tab, so later removals of those kinds change
     * nothing visible.
     */
    public void clearNewLabel(@IntRange(from = 0, to = 3) int index) {
        newLabels[index].setVisibility(View.GONE);
        badgeSets[index].clear();
    }

    public void setAppBadge(int badge) {
        // Counts above 99 read "99+". A count of 0 or less hides the badge with INVISIBLE, which
        // keeps its space in the layout.
        String showText = badge > 99 ? "99+" : ("" + badge);
        appBadge.setText(showText);
        appBadge.setVisibility(badge > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    public int getAppBadgeVisibility() {
        return appBadge.getVisibility();
    }

    public void setRecentlyBadge(int badge) {
        String showText = badge > 99 ? "99+" : ("" + badge);
        recentlyBadge.setText(showText);
        recentlyBadge.setVisibility(badge > 0 ? View.VISIBLE : View.INVISIBLE);
    }
}
