/*
 * Shows one-time guide bubbles anchored to views of a single activity and tracks them by guide
 * mode. setMode records which mode the page is in and dismisses cached bubbles of every other
 * mode. Each show method checks that the activity is on top, that guideMode matches its own mode
 * (0, 2 or 3), and that the app-level guide manager still reports the guide as needed. It then
 * marks the guide shown, calls the callback and caches the popup under its mode. release dismisses
 * everything and drops the activity, after which pending delayed show tasks return early.
 */
package com.selnotec.main.objmgr;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.ScreenInfo;
import com.selnotec.main.widget.bubble.BubblePopup;

/**
 * 引导气泡管理
 */
public class GuideBubbleManager {
    /**
     * Starts at 0, so the enterprise message guide can appear before setMode is ever called.
     */
    private int guideMode = 0;  //当前引导类型
    private BaseActivity activity;

    //缓存气泡，键为引导类型
    private HashList<Integer, BubblePopup> bubbles;

    public GuideBubbleManager(BaseActivity activity) {
        this.activity = activity;
        this.bubbles = new HashList<>();
    }

    /**
     * 设置当前页面的引导类型
     */
    public void setMode(int mode) {
        this.guideMode = mode;
        //关闭并移除类型不符的引导气泡
        for (int i = bubbles.size() - 1; i >= 0; i--) {
            int key = bubbles.keyAt(i);
            if (key != guideMode) {
                BubblePopup bubble = bubbles.getAt(i);
                if (bubble != null) {
                    bubble.dismiss();
                }
                bubbles.removeAt(i);
            }
        }
    }

    /**
     * 企业消息引导
     * @param anchorView    锚点视图
     * @param callback      显示气泡前回调
     */
    public void showEnterpriseMsgGuide(final View anchorView, final GuideCallback callback) {
        //检查配置：当前引导是否需要显示
        if (activity.getMainApp().getGuideBubbleManager().isNeedShowGuide(activity, "guide_multi_enterprise_msg0") == false) {
            return;
        }

        // The config is checked once before posting so no task is scheduled for a guide already
        // shown. The delayed task repeats every check because the activity, the mode or the config
        // may change during the 200 delay.
        activity.postDelayedOnView(new Runnable() {
            @Override
            public void run() {
                // Stops here when release ran before the delayed task fired.
                if (activity == null) {
                    return;
                }
                if (activity.getMainApp().getActivityStackManager().isTopActivity(activity) == false || guideMode != 0) {
                    return;
                }
                //检查配置是否需要显示
                if (activity.getMainApp().getGuideBubbleManager().isNeedShowGuide(activity, "guide_multi_enterprise_msg0") == false) {
                    return;
                }
                if (callback != null) {
                    callback.onShown();
                }
                // Marking the guide shown before the popup is built keeps it from being offered
                // again even if building or showing the bubble throws.
                activity.getMainApp().getGuideBubbleManager().setShownGuideBubble(activity, "guide_multi_enterprise_msg0");
                BubblePopup popup = BubblePopup.createFromResource(activity, R.string.guide_multi_enterprise_msg,
                        anchorView, new BubblePopup.ArrowPointProvider() {
                            @Override
                            public void computeArrowPoint(Rect rcAnchor, Point output) {
                                // The arrow sits at the horizontal middle of the anchor's top
                                // edge: left 100 and right 300 give x = 200.
                                output.x = (rcAnchor.left + rcAnchor.right) / 2;
                                output.y = rcAnchor.top;
                            }
                        }).setArrowDirection(1).show();
                //add to cache
                bubbles.putLast(0, popup);
            }
        }, 200L);
    }

    /**
     * 切换公司引导
     * @param anchorView    锚点视图
     * @param callback      显示气泡前回调
     */
    public void showChangeCompanyGuide(final View anchorView, final GuideCallback callback) {
        // Unlike the other two guides this one runs at once, with no delay, so its checks see the
        // state at call time.
        if (activity == null) {
            return;
        }

        if (activity.getMainApp().getActivityStackManager().isTopActivity(activity) == false || guideMode != 2) {
            return;
        }
        //配置，引导是否需要显示
        if (activity.getMainApp().getGuideBubbleManager().isNeedShowGuide(activity, "guide_multi_enterprise_app0") == false) {
            return;
        }
        if (callback != null) {
            callback.onShown();
        }
        activity.getMainApp().getGuideBubbleManager().setShownGuideBubble(activity, "guide_multi_enterprise_app0");
        BubblePopup popup = BubblePopup.createFromResource(activity, R.string.click_change_company,
                anchorView, new BubblePopup.ArrowPointProvider() {
                    @Override
                    public void computeArrowPoint(Rect rcAnchor, Point output) {
                        // The arrow is 40 dp, converted to pixels for this screen, right of the
                        // anchor's left edge, on its bottom edge.
                        output.x = rcAnchor.left + ScreenInfo.dpToPx(40.0F, activity);
                        output.y = rcAnchor.bottom;
                    }
                }).setArrowDirection(0).show();
        //save
        bubbles.putLast(2, popup);
    }

    /**
     * 所属企业引导
     * @param anchorView    锚点
     * @param callback      回调
     */
    public void showEnterpriseOwnedGuide(final View anchorView, final GuideCallback callback) {
        //检测是否需要显示
        if (activity.getMainApp().getGuideBubbleManager().isNeedShowGuide(activity, "guide_multi_enterprise_owned") == false) {
            return;
        }

        // Posted with a delay of 50 instead of 200; the task re-checks the same conditions against
        // mode 3.
        activity.postDelayedOnView(new Runnable() {
            @Override
            public void run() {
                if (activity == null) {
                    return;
                }
                if (activity.getMainApp().getActivityStackManager().isTopActivity(activity) == false || guideMode != 3) {
                    return;
                }
                if (activity.getMainApp().getGuideBubbleManager().isNeedShowGuide(activity, "guide_multi_enterprise_owned") == false) {
                    return;
                }
                if (callback != null) {
                    callback.onShown();
                }

                activity.getMainApp().getGuideBubbleManager().setShownGuideBubble(activity, "guide_multi_enterprise_owned");
                BubblePopup popup = BubblePopup.createFromResource(activity, R.string.guide_enterprise_manager_msg,
                        anchorView, new BubblePopup.ArrowPointProvider() {
                            @Override
                            public void computeArrowPoint(Rect rcAnchor, Point output) {
                                // Integer division happens before doubling: width 300 gives 100 *
                                // 2 = 200 past left, and width 100 gives 33 * 2 = 66.
                                output.x = rcAnchor.left + (rcAnchor.width() / 3) * 2;
                                output.y = rcAnchor.bottom;
                            }
                        }).setArrowDirection(0).show();
                //save
                bubbles.putLast(3, popup);
            }
        }, 50L);
    }

    //引导气泡的显示回调
    public interface GuideCallback {
        /**
         * Called after every check passes and before the guide is marked shown and its bubble is
         * created; never called when a check fails.
         */
        void onShown();
    }

    /**
     * 释放
     */
    public void release() {
        // Dismisses and removes every cached bubble from the end, then clears activity so pending
        // delayed tasks stop at their null check.
        for (int i = bubbles.size() - 1; i >= 0; i--) {
            BubblePopup bubble = bubbles.getAt(i);
            if (bubble != null) {
                bubble.dismiss();
            }
            bubbles.removeAt(i);
        }
        activity = null;
    }
}
