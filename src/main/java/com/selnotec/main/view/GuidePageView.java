/*
 * Shows a three-page guide pager with one dot indicator per page, plus skip, login and register
 * actions. onCreateView inflates the pages into a list, sizes the indicator array from it, fills
 * the indicator container, and hands the pages to a GuidePageAdapter. Selecting a page moves the
 * focused dot. Login and register live on the last page. Skip opens the main screen when the
 * stored history user reports isNeedFGLogin, and the login screen otherwise.
 */
package com.selnotec.main.view;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.GuidePageActivity;
import com.selnotec.main.adapter.GuidePageAdapter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.ServerUrls;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.objmgr.HistoryLoginUser;

import java.util.ArrayList;

public class GuidePageView extends BaseView {

	private GuidePageActivity activity = null;
	
	private ViewPager viewPager = null;
	private ArrayList<View> pages = null;
	private ViewGroup indicatorContainer = null;
	private ImageView indicator = null;
	private ImageView[] indicators = null;
	private GuidePageAdapter adapter = null;
	
	public GuidePageView() {
		super();
		setLayoutRes(R.layout.guide_page);
	}

	public static GuidePageView create(BaseActivity activity) {
		GuidePageView view = new GuidePageView();
		view.attachActivity(activity);
		return view;
	}

	@Override
	public void attachActivity(BaseActivity activity) {
		// A repeat attach of the same activity returns early.
		if (this.activity == activity) {
			return;
		}

		super.attachActivity(activity);
		this.activity = (GuidePageActivity) activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = super.onCreateView(inflater, container, savedInstanceState);

		// Pages must be added before indicators are built, since the array length comes from
		// pages.size().
		pages = new ArrayList<View>();
		View page = null;
		
		page = inflater.inflate(R.layout.guidepager_teampage, null);
		pages.add(page);
		
		page = inflater.inflate(R.layout.guidepager_contactspage, null);
		pages.add(page);
		
		// Only this last page carries the login and register buttons.
		page = inflater.inflate(R.layout.guidepager_cloudpage, null);
		ImageView loginButton = (ImageView) page.findViewById(R.id.guidepager_login);
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppLogger.logVerbose("testMessageChecking, GuidePageView, onLoginClick");
				// Opens the login screen with mode 4 and two empty strings.
				ActivitySwitcher.switchToLoginWithCredentials(activity, 4, "", "");
			}
			
		});
		
		ImageView registerButton = (ImageView) page.findViewById(R.id.guidepager_register);
		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Reports a count event, then opens the register URL in the web browser screen
				// under the registration title string.
				StatisticsHelper.reportCount(10256, 0);
				AppLogger.logVerbose("testMessageChecking, GuidePageView, onRegisterClick");
				ActivitySwitcher.switchToWebBrowser(activity, ServerUrls.getRegisterUrl(activity), 
						activity.getStringRes(R.string.yun_qiao_inc_reg), 
						14, true, false);
			}
			
		});
		
		pages.add(page);
		
		// One slot per page (three here), filled by index in addIndicators, so this must run
		// before that call.
		indicators = new ImageView[pages.size()];
		indicatorContainer = (ViewGroup) rootView.findViewById(R.id.guide_pages_viewgroup);
		viewPager = (ViewPager) rootView.findViewById(R.id.guide_pages);
		addIndicators();
		
		TextView skip = (TextView) rootView.findViewById(R.id.guide_page_skip);
		skip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HistoryLoginUser fgLogin = activity.getMainApp().getHistoryUserData();
				// A null history user takes the login branch.
				if (fgLogin != null && fgLogin.isNeedFGLogin()) {
					ActivitySwitcher.switchToMainDefault(activity);
				} else {
					StatisticsHelper.reportCount(10257, 0);
					ActivitySwitcher.switchToLoginWithCredentials(activity, 4, "", "");
				}
			}
		});
		
		adapter = new GuidePageAdapter(activity, pages);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Sets the selected dot to focused and every other dot to plain; selecting page 2
				// leaves dot 2 focused and dots 0 and 1 plain.
				for (int i = 0; i < indicators.length; i++) {
					indicators[position].setBackgroundResource(R.drawable.guidepager_indicator_focused);
					if (position != i) {
						indicators[i].setBackgroundResource(R.drawable.guidepager_indicator);
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
		return rootView;
	}
	
	/**
	 * Adds one wrap-content ImageView per page, with 5-pixel side margins from setMargins. Dot 0
	 * starts focused to match the pager's first page. The indicator field ends up holding the last
	 * dot made.
	 */
	private void addIndicators() {
		for (int i = 0; i < pages.size(); i++) {
			indicator = new ImageView(activity);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(5, 0, 5, 0);
			indicator.setLayoutParams(lp);
			indicators[i] = indicator;
			if (i == 0) {
				indicators[i].setBackgroundResource(R.drawable.guidepager_indicator_focused);
			} else {
				indicators[i].setBackgroundResource(R.drawable.guidepager_indicator);
			}

			indicatorContainer.addView(indicators[i]);
		}
	}

	/**
	 * Only defers to BaseView.
	 */
	@Override
	public void onPause() {
		super.onPause();
	}
}
