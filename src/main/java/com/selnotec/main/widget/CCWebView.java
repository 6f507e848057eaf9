/*
 * Wraps one full-size WebView in a LinearLayout and registers the container, not the WebView, for
 * context menus with the host activity, so long-press menus are built here. When image saving is
 * enabled, onCreateContextMenu reads the WebView's hit-test result and adds a save item only for
 * image hits that have a non-empty extra. Clicking that item reads the hit-test result again and
 * passes its extra to the OnImageSaveListener, if one is set. The constructor casts its Context to
 * BaseActivity, so the view must be inflated from such an activity.
 */
package com.selnotec.main.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.smtt.sdk.WebView;
import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;

/**
 * webview的自定义容器
 * 里面封装了一个webview，这个曾器可以重载contextmenu的一系列操作，这些操作不受webview的影响
 *
 */
public class CCWebView extends LinearLayout
{
	private BaseActivity        activity            = null;
	private WebView             webView             = null;
	private MenuItem.OnMenuItemClickListener menuItemClickListener = null;
	private boolean             enableSaveImage     = false;//是否可以保存图片
	private OnImageSaveListener imageSaveListener   = null;

	public CCWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// The cast throws ClassCastException when the inflating context is not a BaseActivity.
		this.init((BaseActivity) context);
	}

	private void init(BaseActivity activity)
	{
		this.activity = activity;

		//添加一个webview
		this.webView = new WebView(activity);

		LayoutParams pp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		webView.setLayoutParams(pp);

		this.addView(webView);

		// Registering this container makes the framework call this view's onCreateContextMenu on a
		// long press.
		activity.registerForContextMenu(this);

		menuItemClickListener = new MenuItem.OnMenuItemClickListener()
		{
			@Override
			public boolean onMenuItemClick(MenuItem item)
			{
				// The result is read at click time, not captured when the menu was built.
				WebView.HitTestResult result = webView.getHitTestResult();

				if (imageSaveListener != null)
					imageSaveListener.onImageSave(result.getExtra());
				// Returning true marks the click as handled even when no listener is set.
				return true;
			}
		};
	}

	@Override
	protected void onCreateContextMenu(ContextMenu menu)
	{
		super.onCreateContextMenu(menu);

       /**
		* 如果不允许保存图片,则不需要处理长按菜单
		*/
		if(!enableSaveImage)
			return;


		// This point is reached only after setIsEnableSaveImage(true); the flag starts false.
		WebView.HitTestResult result = this.webView.getHitTestResult();
		int type = result.getType();
		String path = result.getExtra();

		/**
		 * 这里只处理图片的长按，所以需要将其他的过滤掉
		 */
		if (!TextUtils.isEmpty(path) &&
				(type == WebView.HitTestResult.IMAGE_TYPE ||
						type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE))
		{
			//添加保存图片菜单项
			MenuItem item = menu.add(0, 0, 0, this.activity.getStringRes(R.string.save_image));

			// The shared listener ignores which item was clicked and uses only the WebView's
			// current hit-test result.
			item.setOnMenuItemClickListener(this.menuItemClickListener);
		}
	}

	public void setIsEnableSaveImage(boolean value)
	{
		this.enableSaveImage = value;
	}

	public void setOnImageSaveListener(OnImageSaveListener listener)
	{
		this.imageSaveListener = listener;
	}

	public WebView getWebView()
	{
		return this.webView;
	}


	interface OnImageSaveListener
	{
		void onImageSave(String imagePath );
	}
}
