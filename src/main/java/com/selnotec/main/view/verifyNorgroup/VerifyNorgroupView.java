/*
 * Hosts two tabs: key 0 is for reviewing applications and key 1 is for the user's own
 * applications, and each page is a SubVerifyNorgroupView built in createView. attachActivity takes
 * the shared VerifyNorgroupManager and registers its callbacks with the activity. onCreateView
 * builds the tabs, selects initialTab and sets a manager listener that closes the wait dialog on
 * the page whose key equals the updated list type. onReleaseView resets the manager and drops the
 * references.
 */
package com.selnotec.main.view.verifyNorgroup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.verifyNorgroup.VerifyNorgroupActivity;
import com.selnotec.main.adapter.ViewPagerAdapter;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objmgr.list.VerifyNorgroupManager;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.widget.TabViewPager;

/**
 * 审核申请与我的申请的分页视图
 */

public class VerifyNorgroupView extends BaseView implements ViewPagerAdapter.ItemViewFactory {
	private VerifyNorgroupActivity norgroupActivity;

	/**
	 * Read only in onCreateView, so setInitialTab must run before the view is created.
	 */
	private int initialTab = 0;

	private VerifyNorgroupManager controller;

	// 一个适配器
	private ViewPagerAdapter pagerAdapter = null;

	/**
	 * 构造函数
	 */
	public VerifyNorgroupView() {
		super();
		setLayoutRes(R.layout.verify_nogroup);
	}

	public static VerifyNorgroupView create(BaseActivity activity) {
		VerifyNorgroupView sV = new VerifyNorgroupView();
		sV.attachActivity(activity);
		return sV;
	}

	@Override
	public void attachActivity(BaseActivity activity) {
		super.attachActivity(activity);
		norgroupActivity = (VerifyNorgroupActivity) activity;
		controller = norgroupActivity.getMainApp().getVerifyNorgroupManager();
		controller.registerCallbacks(norgroupActivity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = super.onCreateView(inflater, container, savedInstanceState);

		TabViewPager tabViewPager = (TabViewPager) rootView.findViewById(R.id.tabViewPager);
		pagerAdapter = new ViewPagerAdapter();

		// Keys 0 and 1 are both the pager keys and the list types given to each page, which is why
		// onListUpdated can look a page up by listType.
		HashList<Integer, String> tabTitles = new HashList<Integer, String>();
		tabTitles.putLast(0, norgroupActivity.getStringRes(R.string.check_apply));
		tabTitles.putLast(1, norgroupActivity.getStringRes(R.string.my_application));

		pagerAdapter.setData(tabTitles.keys(), this);
		tabViewPager.setAdapter(pagerAdapter);
		tabViewPager.updateTabs(tabTitles.values());
		tabViewPager.setCurrentItem(initialTab);

		registerRefreshListener();
		return rootView;
	}

	/*
	 * 设置初始显示的tab
	 * 
	 * @param tabNum tab的编号
	 */

	public void setInitialTab(int tabNum) {
		this.initialTab = tabNum;
	}

	private void registerRefreshListener() {
		controller.setListener(new VerifyNorgroupManager.OnListUpdateListener() {
			@Override
			public void onListUpdated(final int listType) {
				// Null when the page for that type has not been created yet; then nothing is
				// cancelled.
				BaseView mainView = pagerAdapter.getViewByKey(listType);

				if (mainView != null && mainView instanceof SubVerifyNorgroupView) {
					((SubVerifyNorgroupView) mainView).cancelLoadingTimeout();
				}
			}
		});
	}

	/**
	 * RESUME OPERATION
	 * 
	 */
	@Override
	public void onResumeView() {
		super.onResumeView();
	}

	@Override
	public void onReleaseView() {
		super.onReleaseView();

		if (controller != null) {
			// The shared manager is reset and the field cleared, so a second release skips this
			// block.
			controller.reset();
			controller = null;
		}

		// After release, createView would pass a null activity to new pages.
		norgroupActivity = null;
	}

	@Override
	public BaseView createView(int position, Object key) {
		// The key must be an Integer from the tab keys; anything else fails on the cast.
		int type = (Integer) key;
		switch (type) {
		case 0:
			return SubVerifyNorgroupView.newInstance(norgroupActivity, 0);

		case 1:
			return SubVerifyNorgroupView.newInstance(norgroupActivity, 1);

		default:
			break;
		}

		// Any key other than 0 or 1 gets a plain view with the transparent layout.
		return create(activity, R.layout.act_transparent);
	}
}
