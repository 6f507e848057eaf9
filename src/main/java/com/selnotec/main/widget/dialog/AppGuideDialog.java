/*
 * Shows a guide popup built from an AppGuideObject: a swipeable pager of tabs with page-indicator
 * dots, plus up to two buttons along the bottom. The static show method builds the dialog. The
 * inner content holder finds its views and wires both buttons to one click listener. It then binds
 * the object, sizing the pager from whether tabs carry an image URL, a title or body text. Finally
 * the dialog is displayed with a cancel mode taken from the object's modal flag, and pressing
 * either button dismisses it before firing the matching button item's event.
 */
package com.selnotec.main.widget.dialog;

import android.support.v4.view.ViewPager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.adapter.AppGuideInfoAdapter;
import com.selnotec.main.misc.ScreenInfo;
import com.selnotec.main.objects.other.AppGuideObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The constructor is private, so instances come only from the static show method.
 */
public class AppGuideDialog extends BaseDialog {
	/**
	 * Holds the view references and bound data; it is created once in the constructor from the
	 * inflated content view.
	 */
	private AppGuideContent content = null;

    private AppGuideDialog(BaseActivity activity) {
        super(activity, R.layout.dialog_layout_app_guide_info, BaseDialog.DialogType.PROPAGANDA, false);
		content = new AppGuideContent(contentView);
	}

    /**
     * Binding happens before showing, so the pager height and buttons are set when the dialog
     * appears. A modal object gets cancel type 0, so neither the back key nor an outside touch
     * closes it; any other object gets type 2.
     */
    public static void show(BaseActivity activity, AppGuideObject object) {
        AppGuideDialog dialog = new AppGuideDialog(activity);
        dialog.content.bind(object);
        dialog.show(object.isModal() ? 0 : 2);
    }

    private class AppGuideContent {

		/**
		 * Set by bind; the click listener reads it to pick the button item and fires no event
		 * while it is still null.
		 */
		private AppGuideObject guideObject = null;

		private ViewPager pager = null;
		/**
		 * One indicator per tab, in tab order; onPageSelected indexes it by pager position.
		 */
		private List<ImageView> dots = null;
		private ViewGroup dotContainer = null;
		private Button closeButton = null;
		private Button enterButton = null;

		private boolean started = false;

		private AppGuideContent(View v) {
            pager = (ViewPager) v.findViewById(R.id.propaganda_pager);
            dotContainer = (ViewGroup) v.findViewById(R.id.propaganda_dot);
            closeButton = (Button) v.findViewById(R.id.btn_close_dialog);
            enterButton = (Button) v.findViewById(R.id.btn_close_dialog_and_enter_view);

            // One listener serves both buttons: the clicked view decides which entry of the button
            // list fires, index 0 for close and index 1 for enter. The size checks keep a short
            // list from throwing.
            View.OnClickListener ocl = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    // Dismisses first, so the dialog closes even when no event fires.
                    dismiss();
                    if (guideObject != null) {
                        List<AppGuideObject.ButtonItem> btnList = guideObject.getBtnList();
                        if (v == closeButton && btnList.size() >= 1) {
                            btnList.get(0).triggerEvent(activity);
                        } else if (v == enterButton && btnList.size() >= 2) {
                            btnList.get(1).triggerEvent(activity);
                        }
                    }
				}
            };
            closeButton.setOnClickListener(ocl);
            enterButton.setOnClickListener(ocl);
		}

        /**
         * Tabs are laid out before buttons, and both read the object stored just above.
         */
        void bind(AppGuideObject appGuideObject) {
			guideObject = appGuideObject;
            setupTabs(guideObject.getTabList());
            setupButtons(guideObject.getBtnList());
		}

		/**
		 * Builds one dot per tab. It then derives the pager height from three flags that become
		 * true when any tab has a non-empty URL, title or content, and hands the image height and
		 * line count to the adapter.
		 */
		private void setupTabs(List<AppGuideObject.TabItem> tabList) {
            boolean multiTab;
            boolean hasContent = false;
            int actualHeight = 0;
            // With no tabs the pager is hidden, and no adapter, dots or height are set.
            if (tabList == null || tabList.size() == 0) {
				pager.setVisibility(View.GONE);
				return;
			} else {
				dots = new ArrayList<ImageView>();
				for (int i = 0; i < tabList.size(); i++) {
					ImageView view = new ImageView(activity);
					view.setLayoutParams(new ViewGroup.LayoutParams(
                            10, 10));
					dots.add(i, view);
					// The first page starts selected, matching the pager's initial position 0.
					if (i == 0) {
						dots.get(i).setBackgroundResource(
								R.drawable.app_guide_dot_selected);
					} else {
						dots.get(i).setBackgroundResource(
								R.drawable.app_guide_dot_not_selected);
					}
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							new ViewGroup.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT));
					// Margins are in raw pixels, 5 on each side of every dot.
					params.leftMargin = 5;
					params.rightMargin = 5;
					dotContainer.addView(view, params);
				}
                // A single tab gets no indicator row, since there is nothing to swipe to.
                multiTab = tabList != null && tabList.size() >= 2;
                dotContainer.setVisibility(multiTab ? View.VISIBLE : View.GONE);
			}

            boolean hasUrl = false;
            boolean hasTitle = false;
            for (int i = 0; tabList != null && i < tabList.size(); i++) {
                AppGuideObject.TabItem item = tabList.get(i);
                // This equals hasUrl || !isEmpty(url): once set it stays true, so after the loop
                // it tells whether any tab has a URL. The next two lines do the same for title and
                // content.
                hasUrl = !(!hasUrl && TextUtils.isEmpty(item.m_url));
                hasTitle = !(!hasTitle && TextUtils.isEmpty(item.m_title));
                hasContent = !(!hasContent && TextUtils.isEmpty(item.m_content));
			}
            // Image height in dp: 176 when text shares the page, 359 for an image alone, and 0
            // when no tab has a URL.
            if (hasUrl) {
                actualHeight = hasContent || hasTitle ? 176 : 359;
            }

			// Largest number of content lines across all tabs, capped at 6, so every page gets the
			// same height.
			int maxLines = 0;
			if (hasContent) {
				// Lays out each text at 17sp over a 270dp width to count its wrapped lines.
				TextPaint paint = new TextPaint();
				paint.setTextSize(TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_SP, 17, activity
								.getResources().getDisplayMetrics()));
				for (int i = 0; tabList != null && i < tabList.size(); i++) {
					AppGuideObject.TabItem item = tabList.get(i);
					if (item.m_content == null) {
						continue;
					}
					StaticLayout layout = new StaticLayout(item.m_content, paint,
							ScreenInfo.dpToPx(270, activity),
							Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
					if (layout.getLineCount() > maxLines) {
						maxLines = layout.getLineCount();
					}
                    // Caps the count at 6 lines; once 6 is reached no later tab can raise it, so
                    // the loop stops.
                    if (maxLines > 6) {
						maxLines = 6;
					}
                    if (maxLines == 6) {
						break;
					}
				}
			}

			// Worked example: two tabs with a URL and content and 3 lines at most give 176dp, plus
			// 10dp for the dots, plus 15dp, plus (15dp + 3 x 17sp + 10.5dp).
			int finalHeight = ScreenInfo.dpToPx(actualHeight, activity);
            if (multiTab) {
				finalHeight += ScreenInfo.dpToPx(10, activity);
			}
			// A shared 15dp gap is added once when there is any text, besides the per-block
			// spacing below.
			if (hasContent || hasTitle) {
                finalHeight += ScreenInfo.dpToPx(15, activity);
			}
            // Title block: 15dp above, one 20sp line, then 7dp below.
            if (hasTitle) {
                finalHeight += ScreenInfo.dpToPx(15, activity)
                        + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                        20, activity.getResources().getDisplayMetrics())
                        + ScreenInfo.dpToPx(7, activity);

            }
            // Content block: 15dp, plus 17sp of text and 3.5dp of spacing for each line. The
            // compound assignment truncates the float sum to int.
            if (hasContent) {
                finalHeight += ScreenInfo.dpToPx(15, activity)
                        + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                        17, activity.getResources().getDisplayMetrics())
                        * maxLines
                        + ScreenInfo.dpToPx(3.5f * (float) maxLines, activity);
            }
            ViewGroup.LayoutParams lp = pager.getLayoutParams();
			lp.height = finalHeight;
			pager.setLayoutParams(lp);
			AppGuideInfoAdapter adapter = new AppGuideInfoAdapter(activity, tabList);
			// The adapter gets the image height in pixels, not the full pager height, along with
			// the capped line count.
			adapter.setItemHeightAndLines(ScreenInfo.dpToPx(actualHeight, activity), maxLines);
			pager.setAdapter(adapter);
			pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageScrollStateChanged(int state) {
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				// Moves the selected drawable to the dot at the new position and resets all the
				// others.
				@Override
				public void onPageSelected(int position) {
					for (int i = 0; i < dots.size(); i++) {
						dots.get(i)
								.setBackgroundResource(
                                        i == position ? R.drawable.app_guide_dot_selected
                                                : R.drawable.app_guide_dot_not_selected);
					}
				}
			});
		}

        /**
         * Fills the close button from item 0 and the enter button from item 1, hiding whichever
         * has no item; items beyond the second are ignored.
         */
        private void setupButtons(List<AppGuideObject.ButtonItem> btnList) {
			setupButton(btnList.size() == 0 ? null
					: btnList.get(0), closeButton);
			setupButton(btnList.size() > 1 ? btnList
					.get(1) : null, enterButton);
			// One button uses the full-width bottom shape, while two use left and right halves.
			// With none, both buttons are hidden and keep their layout backgrounds.
			if (btnList.size() == 1) {
				closeButton.setBackgroundResource(R.drawable.dlg_btn_one_bottom);
			} else if (btnList.size() >= 2) {
				closeButton.setBackgroundResource(R.drawable.dlg_btn_two_bottom_left);
				enterButton.setBackgroundResource(R.drawable.dlg_btn_two_bottom_right);
			}
		}

		/**
		 * Shows the button with the item's color and name, or hides it with GONE when the item is
		 * null.
		 */
		private void setupButton(AppGuideObject.ButtonItem item, Button button) {
			boolean ava = item != null;
			button.setVisibility(ava ? View.VISIBLE : View.GONE);
			if (ava) {
				button.setTextColor(item.getColor());
				button.setText(item.m_name);
			}
		}
	}
}
