/*
 * Adds a row of filter titles above a popup frame whose child panels expand and collapse with a
 * height animation. onProxyCreate looks up the title row, the mask and the frame in the root
 * layout. setupScreen fills the row with titles separated by dividers and adds one hidden panel
 * per title to the frame. onTitleClicked opens a panel or switches between panels, and
 * canPrepareRefresh closes it, calls the dismiss listener and later hides the mask. A back click
 * first closes an open panel and only leaves the screen when none is open.
 */
package com.selnotec.main.activity.base;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;

import java.util.List;

public abstract class BaseActivityWithScreen extends BaseActivityWithSearchToolbar {

    private int selectedColor;
    private int unselectedColor;
    private LinearLayout screenLayout;
    private FrameLayout popupFrame;
    private View maskView;
    /**
     * Expanded height of each panel, indexed like the frame's children.
     */
    private List<Integer> itemHeights;
    /**
     * Row child index of the open title, which counts dividers, or -1 when closed; e.g. the second
     * title is index 2 and opens frame child 1.
     */
    private int selectedIndex = -1;

    private DismissListener dismissListener;


    @Override
    protected void onProxyCreate(final Bundle savedInstanceState) {
        super.onProxyCreate(savedInstanceState);
        selectedColor = this.getColorRes(R.color.screen_title_select);
        // rootLayout must already be built by the super call, so these lookups follow it.
        screenLayout = (LinearLayout) this.rootLayout.findViewById(R.id.screenLl);

        unselectedColor = this.getColorRes(R.color.screen_title_unselect);
        maskView = this.rootLayout.findViewById(R.id.maskView);
        popupFrame = (FrameLayout) this.rootLayout.findViewById(R.id.popupWindowFl);

        // Tapping the dimmed mask closes the open panel.
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                canPrepareRefresh();
            }
        });
    }


    /**
     * 设置筛选标题栏以及筛选的Layout
     * 标题栏的数量和筛选布局的数量必须一致，且必须一一对应
     *
     * @param titles      标题栏数组
     * @param views       布局数组
     * @param itemHeights 各筛选布局展开后的高度
     */
    public void setupScreen(final List<String> titles, final List<View> views,
            final List<Integer> itemHeights) {
        // Resets state from any earlier setup: animation stopped, nothing selected, mask hidden
        // and frame height 0.
        screenLayout.setVisibility(View.VISIBLE);
        this.popupFrame.clearAnimation();
        this.selectedIndex = -1;
        this.maskView.setVisibility(View.GONE);
        this.popupFrame.removeAllViews();
        this.popupFrame.getLayoutParams().height = 0;
        this.itemHeights = itemHeights;
        this.screenLayout.removeAllViews();
        // 设置新标题和筛选内容
        for (int i = 0; i < titles.size(); i++) {
            this.addScreenTitle(titles, i);
        }
        // Each panel is inserted at index i so that frame child i matches title i; the two lists
        // must have the same size.
        for (int i = 0; i < views.size(); i++) {
            views.get(i).setLayoutParams(
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            this.popupFrame.addView(views.get(i), i);
            views.get(i).setVisibility(View.GONE);
        }

    }

    /**
     * 向标题栏目中插入筛选标题
     *
     */
    public void addScreenTitle(final List<String> titles, final int i) {
        final FrameLayout frameLayout = new FrameLayout(this);
        frameLayout
                .setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        final TextView titleView = new TextView(this);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        titleView.setLayoutParams(
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams
                        .MATCH_PARENT));

        titleView.setTextColor(unselectedColor);
        this.applyUnselectedStyle(titleView);
        titleView.setCompoundDrawablePadding(10);
        titleView.setText(titles.get(i));
        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                BaseActivityWithScreen.this.onTitleClicked(titleView);

            }
        });
        final FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        flp.gravity = Gravity.CENTER;
        frameLayout.addView(titleView, flp);
        screenLayout.addView(frameLayout);

        // A divider follows every title but the last, so titles sit at even row indexes: with 3
        // titles, 0, 2 and 4 are titles and 1 and 3 are dividers.
        if (i < titles.size() - 1) {
            final View space = new View(this);
            space.setBackgroundColor(this.getColorRes(R.color.gainsboro));
            space.setLayoutParams(new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
            screenLayout.addView(space);
        }
    }

    private void applyUnselectedStyle(final TextView textView) {
        textView.setTextColor(unselectedColor);
        final Drawable drawable = this.getResources().getDrawable(R.drawable.ic_triangle_nor);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * 当标题被点击
     */
    private void onTitleClicked(final TextView view) {
        final int childCount = this.screenLayout.getChildCount();
        // Steps by 2 to visit only title frames and skip dividers.
        for (int i = 0; i < childCount; i += 2) {
            if (this.getTitleView(i) == view) {
                // Clicking the open title closes its panel.
                if (this.selectedIndex == i) {
                    this.canPrepareRefresh();
                } else {
                    final View itemView = this.popupFrame.getChildAt(i / 2);
                    // From closed: every panel is hidden, the mask is shown, and the frame grows
                    // from 0 to the new panel's height.
                    if (this.selectedIndex == -1) {
                        this.hideAllPopups();
                        maskView.setVisibility(View.VISIBLE);
                        final HeightAnimation viewAnim = new HeightAnimation(itemHeights.get(i /
                                2),
                                this.popupFrame, 0);
                        viewAnim.setDuration(500);
                        this.popupFrame.startAnimation(viewAnim);
                    } else {
                        // Switching: the old panel is hidden and its title restyled, then the
                        // frame animates between heights; e.g. 300 to 500 over 500 ms.
                        this.popupFrame.getChildAt(this.selectedIndex / 2).setVisibility
                                (View.GONE);
                        this.applyUnselectedStyle(this.getTitleView(this.selectedIndex));
                        final HeightAnimation viewAnim = new
                                HeightAnimation(this.itemHeights.get(i /
                                2),
                                this.popupFrame,
                                this.itemHeights.get(this.selectedIndex / 2));
                        viewAnim.setDuration(500);
                        this.popupFrame.startAnimation(viewAnim);
                    }
                    this.applySelectedStyle(view);
                    itemView.setVisibility(View.VISIBLE);
                    this.selectedIndex = i;
                }
            }
        }
    }

    private void hideAllPopups() {
        final int count = this.popupFrame.getChildCount();
        for (int i = 0; i < count; i++) {
            this.popupFrame.getChildAt(i).setVisibility(View.GONE);
        }
    }

    private void applySelectedStyle(final TextView textView) {
        textView.setTextColor(selectedColor);
        final Drawable drawable = this.getResources().getDrawable(R.drawable.ic_triangle_cli);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * 收起筛选弹窗
     */
    public void canPrepareRefresh() {
        // The listener is called on every close request, even when no panel is open.
        if (this.dismissListener != null) {
            this.dismissListener.onDismiss();
        }
        if (selectedIndex != -1) {
            this.applyUnselectedStyle(this.getTitleView(selectedIndex));
            // Shrinks the frame from the open panel's height down to 0.
            final HeightAnimation viewAnim = new HeightAnimation(0, popupFrame, itemHeights.get
                    (selectedIndex / 2));
            viewAnim.setDuration(500);
            popupFrame.startAnimation(viewAnim);
            // After the 500 ms collapse the mask is hidden only if nothing was opened meanwhile; a
            // new open sets selectedIndex again, so the mask stays.
            maskView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (selectedIndex == -1) {
                        maskView.setVisibility(View.GONE);
                    }

                }
            }, 500);
            // Cleared at once so the delayed check and later clicks see the closed state.
            selectedIndex = -1;
        }
    }

    /**
     * 更新标题
     */
    public void updateTitle(final int i, final String title) {
        // 收起筛选弹窗
        this.canPrepareRefresh();
        // 更新对应标题的文字
        this.getTitleView(i * 2).setText(title);
    }

    /**
     * index is the title position, doubled to skip dividers; unlike updateTitle, it leaves the
     * panel open.
     */
    public void setTitleText(final int index, final String text) {
        this.getTitleView(index * 2).setText(text);
    }

    /**
     * Takes a row child index, which must be even so that it names a title frame and not a
     * divider.
     */
    public TextView getTitleView(final int index) {
        return (TextView) ((FrameLayout) screenLayout.getChildAt(index)).getChildAt(0);
    }

    public static class HeightAnimation extends Animation {

        private int targetHeight;

        private View targetView;

        private int startHeight;

        /**
         * Private constructor, so only this class creates the animation.
         */
        private HeightAnimation(final int targetHeight, final View targetView,
                final int startHeight) {
            this.targetHeight = targetHeight;
            this.targetView = targetView;
            this.startHeight = startHeight;
        }

        @Override
        protected void applyTransformation(final float interpolatedTime,
                final Transformation transformation) {
            final ViewGroup.LayoutParams params = targetView.getLayoutParams();
            // Linear interpolation: from 300 to 500 at time 0.5 gives 300 + 200 * 0.5 = 400.
            params.height = (int) (startHeight + (targetHeight - startHeight) * interpolatedTime);
            targetView.requestLayout();
        }
    }

    @Override
    void addRootView(final View view, final ViewGroup.LayoutParams params) {
        // Inserts the view before the root layout's existing children.
        this.rootLayout.addView(view, 0, params);
    }

    // ===================================基础消息处理=======================================

    @Override
    public void onBackClicked() {
        // With no panel open, back leaves the screen; otherwise it only closes the panel.
        if (selectedIndex == -1) {
            this.setReleaseOnSwitchOut(true);
            this.switchToLastActivity();
        } else {
            this.canPrepareRefresh();
        }
    }

    @Override
    int getRootLayoutRes() {
        return R.layout.view_screen_search_toolbar;
    }

    @Override
    protected int registerMessageHandlers() {
        return R.id.screenLl;
    }

    /**
     * Hides the title row; setupScreen makes it visible again.
     */
    public void hideScreenLayout() {
        screenLayout.setVisibility(View.GONE);
    }

    /**
     * 设置筛选弹窗收起时的监听
     *
     */
    public void showAgreementDialog(final DismissListener listener) {
        this.dismissListener = listener;
    }

    public interface DismissListener {
        void onDismiss();
    }
}
