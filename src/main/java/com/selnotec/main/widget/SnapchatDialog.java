/*
 * Shows a dialog built from a custom layout. Tapping its positive button passes the given text to
 * the chat message manager and closes the dialog.
 */
package com.selnotec.main.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.widget.newDialog.CommonDialog;

public class SnapchatDialog
{
	public static void show(final BaseActivity activity, final String text)
	{
		final SnapchatView view = new SnapchatView();
		// The view is inflated before the listener is attached, because setPositiveListener looks
		// up the button in rootView.
		view.attachActivity(activity);
		view.text = text;
		view.inflateView();

		final CommonDialog dialog = new CommonDialog.Builder(activity).setCustomView(view).create();

		view.setPositiveListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Uses the text captured by show, not the view's field.
				activity.getMainApp().getChatMessageManager().notifyBGSnapChat(text);
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	public static class SnapchatView extends BaseView
	{
		public SnapchatView()
		{
			setLayoutRes(R.layout.layout_snap_chat_dialog);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			super.onCreateView(inflater, container, savedInstanceState);

			return rootView;
		}

		/**
		 * Callable only after inflation, since rootView must already hold the tvPositive button.
		 */
		void setPositiveListener(final View.OnClickListener listener)
		{
			rootView.findViewById(R.id.tvPositive).setOnClickListener(listener);
		}

		String text;
	}
}
