/*
 * Sets up a WebBroswerView from intent extras: action type, urls, app ids, title, style and an
 * optional show callback. The action type and style also decide the status bar, the toolbar menu
 * and where finishing goes. onStop writes a lock flag into the intent held by the activity stack
 * manager, so replaying that intent later leaves the current page alone, while onNewIntent runs
 * the setup again with the new extras. Finishing can send a roam sync message for approved apps
 * and can route to login when no login page is on the stack.
 */
package com.selnotec.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.processPM.RoamSyncMessage;
import com.selnotec.main.serialization.webShowCallback.BaseWebShowCallback;
import com.selnotec.main.view.WebBroswerView;

@SuppressWarnings("deprecation")
public class WebBroswerActivity extends BaseActivityWithToolBar
{
	private int fromChatting = 0;
	private int browserType = -1;
	private int browserStyle = 0;
	private WebBroswerView webView = null;
	private String pageTitle;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The window feature is requested before super.onCreate.
		this.getWindow().requestFeature(Window.FEATURE_PROGRESS);
		super.onCreate(savedInstanceState);

		this.setReleaseOnSwitchOut(false);
		this.webView = WebBroswerView.create(this);

		registerMessageHandlers();
		attachView(this.webView);
		this.getToolbar().setNavigationIcon(R.drawable.take_photo_exit);
	}


	public void showEnterpriseTip(int predefValue)
	{
		setStatusBarColor(predefValue);
	}

	private void registerMessageHandlers()
	{
		// Each missing piece (view, intent, extras) ends setup quietly. This runs from both
		// onCreate and onNewIntent.
		if (null == webView)
		{
			return;
		}
		Intent intent = this.getIntent();
		if (null == intent)
		{
			return;
		}
		Bundle bundle = intent.getExtras();
		if (null == bundle)
		{
			return;
		}

		// A lock set by setDataLock in onStop makes a replayed intent skip the whole setup.
		if (bundle.getBoolean("set_data_lock", false))
		{
			AppLogger.logInfo("WebBrowser", "processIntent, dataLock!!");
			return;
		}

		int msgSendId = bundle.getInt("chat_send_id", -1);
		String chatHashKey = bundle.getString("chat_hash_key");
		this.webView.setNotifyId(msgSendId);
		this.webView.setSessionKey(chatHashKey);

		int actType = bundle.getInt("web_browser_type");
		browserType = actType;
		BaseWebShowCallback showCallback = (BaseWebShowCallback) bundle.getSerializable("web_show_callback");

		String url = bundle.getString("web_url");
		String[] urls = bundle.getStringArray("web_urls");
		long urlsTime = bundle.getLong("web_urls_time");
		String title = bundle.getString("web_title");

		int style = bundle.getInt("web_browser_style");
		browserStyle = style;
		fromChatting = bundle.getInt("is_from_chating");

		int requestSeq = bundle.getInt("request_seq");
		int appId = bundle.getInt("app_id");
		int approvalFlag = bundle.getInt("approval_flag");

		this.webView.setCallback(showCallback);
		// When the extras carry a show callback, setup ends after handing it over: no page is
		// created, no title is set and nothing is loaded.
		if (null != showCallback)
		{
			return;
		}

		boolean isUserApp = bundle.getBoolean("is_personal_app", false);
		this.webView.createPage(actType);
		// A personal app opens like a new page: its enterprise is not checked.
		this.webView.setNewPage(isUserApp);
		this.webView.setSourceUrl(url);
		// Each url is stored under its array index, for example ["a","b"] becomes 0→"a" and 1→"b",
		// and the load time is applied only with a non-empty list.
		if (urls != null && urls.length > 0)
		{
			HashList<Integer, String> hashList = new HashList<>();
			for (int idx = 0; idx < urls.length; ++idx)
			{
				hashList.insert(idx, idx, urls[idx]);
			}
			this.webView.setUrlMap(hashList);
			this.webView.setLastLoadTime(urlsTime);
		}
		this.webView.setRequestSeq(requestSeq);
		this.webView.setAppId(appId);
		this.webView.setAppFlag(approvalFlag);

		String fix = bundle.getString("url_fix", null);
		this.webView.setAppFix(fix);

		AppLogger.logInfo("WebBrowser", "processIntent, actType=" + actType + ", url=" + url + ", title=" + title + ", style=" + style);

		switch (actType)
		{


			case 1:
				String postString = bundle.getString("web_content");
				this.webView.setHtmlContent(postString);
				break;

			case 9:
				String hashKey = bundle.getString("web_app_hash_key");
				int type = bundle.getInt("enterprise_id", -1);

				this.webView.setHashKeyAndEnter(type, hashKey);
				break;
			// With no break, case 4 sets the security title and then falls into case 15, so it
			// also reads group_id.
			case 4:
				title = getStringRes(R.string.security_management);
			case 15:
				int grpId = bundle.getInt("group_id");
				this.webView.setGroupId(grpId);
				break;
			case 18:
				title = getStringRes(R.string.account_appeal);
				break;
			default:
				break;
		}
		pageTitle = title;
		// A null title leaves the toolbar text unchanged.
		if (null != pageTitle)
		{
			setTitleText(pageTitle);
		}
		this.webView.loadInitialPage();
	}

	@Override
	protected boolean isStatusBarVisible()
	{
		if (null != this.webView)
		{
			int mode = this.webView.getActType();
			// Action types 5, 14, 7 and 13 hide the status bar. Every other type, and a missing
			// view, keep it.
			if ((mode == 5) || (mode == 14) || (mode == 7) || (mode == 13))
			{
				return false;
			}
			else
			{
				return true;
			}
		}
		else
		{
			return true;
		}
	}


	@Override
	protected void onPause()
	{
		super.onPause();
		webView.pauseWebView();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// Marks the stored intent so this page is not set up from it again.
		this.setDataLock();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (null != this.webView)
		{
			this.webView.onActivityResultHandled(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		registerMessageHandlers();
	}

	private void setDataLock()
	{
		// The intent is looked up by this activity's name in the stack manager. If none is found,
		// nothing is locked.
		Intent oldIntent = this.getMainApp().getActivityStackManager().getIntentByName(this.getActivityName());
		if (oldIntent == null)
		{
			return;
		}
		Bundle bundle = oldIntent.getExtras();
		if (bundle == null)
		{
			bundle = new Bundle();
		}
		AppLogger.logInfo("WebBrowser", "setDataLock!!");
		// putExtras merges this flag into the intent's existing extras.
		bundle.putBoolean("set_data_lock", true);
		oldIntent.putExtras(bundle);
	}


	@Override
	protected boolean handleBackKey()
	{
		AppLogger.logDebug("WebBrowser", "action, systemBackKeyClick");
		// Back is always consumed here and passed to the page's own back handling.
		this.webView.goBack(false);
		return true;
	}

	/** Leaves the browser (the page or the user asked to close it). */
	public void finishActivity()
	{
		this.setReleaseOnSwitchOut(true);
		if (fromChatting != 0)
		{
			// Only set when the browser was opened from a chat.
			this.getMainApp().getChatMessageManager().setPendingScroll(true);
		}
		//发送一条同步消息
		if (null != this.webView && this.webView.isApproved() && (this.webView.getActType() == 3 || this.webView.getActType() == 4) && this.webView.getAppId() != -1)
		{
			RoamSyncMessage message = RoamSyncMessage.create(5);
			message.setAppType(this.webView.getAppType());
			message.setAppId(this.webView.getAppId());
			message.setAppFlag(this.webView.getAppFlag());
			this.addTask(message);
		}

		// With no login page on the stack, types 5 and 14 open login first. This page is then
		// removed from the stack and closed with back. Otherwise it returns to the last activity.
		if (null == getMainApp().getActivityStackManager().getActivityByName(LoginActivity.class.getName()))
		{
			if (browserType == 5)
			{
				ActivitySwitcher.switchToLogin(this);
			}
			else if (browserType == 14)
			{
				ActivitySwitcher.switchToLoginWithCredentials(this, 4, "", "");
			}
			getMainApp().getActivityStackManager().removeActivity(this);
			onBackPressed();
		}
		else
		{
			this.switchToLastActivity();
		}
	}

	@Override
	public void setupMenuItems()
	{
		// Types 5, 7 and 14 get no menu item. Type 11 gets a feedback item. Other types get a
		// "more" icon only when the browser style is 2.
		switch (browserType)
		{
			case 5:
			case 7:
				break;
			case 11:
				menuHelper.setItem(0, false, R.string.question_feedback);
				break;
			case 14:
				break;
			default:
				if (this.browserStyle == 2)
				{
					menuHelper.setItem(2, true, R.drawable.bar_btn_more);
				}
				break;
		}
	}

	@Override
	public boolean hasToolbarMenu()
	{
		return true;
	}

	public boolean showProhibitDialog()
	{
		// True only for action type 18, the account appeal page.
		return browserType == 18;
	}

	@Override
	protected void initViews()
	{
	}

	// ------------------------------------------------------------ what the page's view uses

	/** The toolbar's right button (the page's own button). */
	public android.widget.ImageView getTitleRightView()
	{
		return getRightIcon();
	}

	public void setTitleRightVisible(boolean visible)
	{
		setRightIconVisible(visible);
	}

	public void setTitleRightIcon(int res)
	{
		setRightIconRes(res);
	}

	/** The title text. */
	public android.widget.TextView getTitleView()
	{
		return getLeftTextView();
	}

	/** A double tap on the toolbar goes to the page. */
	public void setOnTitleDoubleClickListener(com.selnotec.main.misc.DoubleTapDetector detector)
	{
		setBackCallback(detector);
	}

	/** The page's colour for the toolbar and the status bar. */
	public void setTitleBarColor(int color)
	{
		getToolbar().setBackgroundColor(color);
		// setStatusBarColor exists only from API 21, so older devices colour the toolbar only.
		if (android.os.Build.VERSION.SDK_INT >= 21)
		{
			getWindow().setStatusBarColor(color);
		}
	}

	/** True when the user may not open the enterprise's apps: it is frozen or the user is. */
	public boolean isEnterClosed(int enterpriseId)
	{
		com.selnotec.main.viewData.UserViewData user = getMainApp().getUserViewData();
		// A user value of null counts as open.
		return user != null && (user.getHumanType(enterpriseId) == 1 || user.getHumanStatus(enterpriseId) == 1);
	}
}
