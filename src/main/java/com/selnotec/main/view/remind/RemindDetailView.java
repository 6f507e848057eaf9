/*
 * Edits one reminder on screen. A working copy is loaded from the manager's temp slot, from a copy
 * of the stored object, or from an empty reminder. Listeners write into that copy, and the refresh
 * methods redraw the widgets from it. Saving or deleting sends a request through the manager and
 * starts a PendingOperation with a 5000 ms wait dialog. Command 16 replies then end that operation
 * and close the screen, or replace the copy when someone else changed the reminder. autoSave
 * decides whether commitChanges keeps the unsaved copy in the temp slot for the next load.
 */
package com.selnotec.main.view.remind;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.remind.RemindDetailActivity;
import com.selnotec.main.adapter.RemindMemberAdapter;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.objmgr.list.ChatObjectManager;
import com.selnotec.main.processPM.RemindPM;
import com.selnotec.main.serialization.selectMember.RemindSelectItem;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.viewData.ReminderData;
import com.selnotec.main.widget.DateTimePicker.DateTimePicker;
import com.selnotec.main.widget.ToolbarMenu;
import com.selnotec.main.widget.checkbox.ItemSelectedImageCheckBox;
import com.selnotec.main.widget.dialog.WaitDialogManager;
import com.selnotec.main.widget.ConfirmDialogs.DataChangeListener;
import com.selnotec.main.widget.menu.ConfirmMenu;
import com.selnotec.main.widget.menu.RemindRepeatMenu;
import com.selnotec.main.widget.newDialog.CommonDialog;

@SuppressLint("ValidFragment")
public class RemindDetailView extends BaseView
{
	/**
	 * Set by the cast in attachActivity, so attaching to any other BaseActivity subclass fails
	 * there with ClassCastException.
	 */
	private RemindDetailActivity activity = null;
	private ChatObjectManager remindManager = null;
	/**
	 * 0 builds a new reminder in load. load treats any other value as existing, but the delete
	 * button, the equality checks and the open/close/remove requests test for 1 exactly.
	 */
	private int mode = 0;

	private int remindId = -1;
	/**
	 * The working copy that every listener writes into. In mode 1 it starts as copy() of the
	 * stored object, so edits do not alter that object directly. coverRemind may later swap in a
	 * different instance.
	 */
	private ReminderData remind = null;
	/**
	 * While true, commitChanges parks remind in the temp slot. Each finished save, confirmed
	 * discard, timeout or server-forced exit sets it false before onBackClicked, so no draft is
	 * kept.
	 */
	private boolean autoSave = true;

	// 界面元素
	private EditText contentEdit = null;
	private TextView wordCountHint = null;
	private ItemSelectedImageCheckBox enableTimeToggle = null;
	private TextView timeText = null;
	private TextView repeatText = null;
	private RelativeLayout timeLayout = null;
	private RelativeLayout repeatLayout = null;
	private RelativeLayout enableTimeLayout = null;
	private ScrollView scrollView = null;

	private TextView timeHint = null;
	private TextView repeatHint = null;

	private Button deleteButton = null;

	/**
	 * Created in attachActivity. An operation code of -1 means idle, and that idle state gates
	 * keyboard display and incoming list refreshes.
	 */
	private PendingOperation pendingOperation = null;

	// 成员列表
	private GridView memberGrid = null;
	private RemindMemberAdapter memberAdapter = null;

	public RemindDetailView()
	{
		super();
		this.setLayoutRes( R.layout.remind_detail );
	}

	/**
	 * Attaching right away creates remindManager and pendingOperation, which load and the
	 * listeners need before the view exists.
	 */
	public static RemindDetailView newInstance( BaseActivity activity )
	{
		RemindDetailView newFragment = new RemindDetailView();
		newFragment.attachActivity( activity );
		return newFragment;
	}

	@Override
	public void attachActivity( BaseActivity activity )
	{
		super.attachActivity( activity );
		this.activity = (RemindDetailActivity)activity;
		this.remindManager = this.activity.getMainApp().getChatObjectManager();
		this.pendingOperation = new PendingOperation();
	}

	/**
	 * Lookup order matters: a parked draft from an earlier visit wins over a new or copied
	 * reminder. In mode 1 the stored object must exist, because copy() is called on it without a
	 * null check.
	 */
	public void load( int mode, int remindId )
	{
		this.mode = mode;
		this.remindId = remindId;

		this.autoSave = true;
		this.remind = this.remindManager.getTemp( this.remindId );
		if ( this.remind == null )
		{
			if ( this.mode == 0 )
			{
				this.remind = ReminderData.createEmpty();
			} else
			{
				this.remind = this.remindManager.getObject( this.remindId ).copy();
			}
		}
		// The temp slot is emptied once read, so the same draft cannot be picked up twice;
		// commitChanges refills it only when autoSave is still true.
		remindManager.putTemp( this.remindId, null );

		// When load runs after onCreateView, the existing adapter is pointed at the newly loaded
		// copy; otherwise onCreateView builds the adapter from it.
		if ( null != this.memberAdapter )
		{
			this.memberAdapter.setMemberListData( remind );
		}
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		super.onCreateView( inflater, container, savedInstanceState );

		this.scrollView = (ScrollView)this.rootView.findViewById( R.id.setting_pull1 );
		this.contentEdit = (EditText)this.rootView.findViewById( R.id.remind_edittext );
		this.wordCountHint = (TextView)this.rootView.findViewById( R.id.tv_remind_text_hint );
		this.enableTimeLayout = (RelativeLayout)this.rootView.findViewById( R.id.enable_time );
		this.enableTimeToggle = (ItemSelectedImageCheckBox)this.rootView.findViewById( R.id.toggle_enable_time );
		this.timeLayout = (RelativeLayout)this.rootView.findViewById( android.support.v4.R.id.time );
		this.timeHint = (TextView)this.rootView.findViewById( R.id.remind_time_hint );
		this.timeText = (TextView)this.rootView.findViewById( R.id.remind_time );
		this.repeatLayout = (RelativeLayout)this.rootView.findViewById( R.id.repeat );
		this.repeatHint = (TextView)this.rootView.findViewById( R.id.remind_repeat_hint );
		this.repeatText = (TextView)this.rootView.findViewById( R.id.remind_repeat );
		this.deleteButton = (Button)this.rootView.findViewById( R.id.btn_delete );

		this.memberGrid = (GridView)this.rootView.findViewById( R.id.remindMemberGv );

		this.memberAdapter = new RemindMemberAdapter( this.activity, this.remind );
		this.memberGrid.setAdapter( this.memberAdapter );
		// An all-zero ColorDrawable is transparent, which removes the pressed highlight on grid
		// cells.
		this.memberGrid.setSelector( new ColorDrawable( 0 ) );
		this.memberGrid.setFocusable( false );

		// Listeners are bound before refresh. refreshContent(true) calls setText, which fires the
		// TextWatcher and writes the same text back into remind.
		this.bindListeners();
		this.refresh();

		return this.rootView;
	}

	private void bindListeners()
	{
		// 输入内容改变
		this.contentEdit.setFilters( new InputFilter[]{new InputFilter.LengthFilter( 2000 )} );
		this.contentEdit.addTextChangedListener( new TextWatcher()
		{
			@Override
			public void onTextChanged( CharSequence s, int start, int before, int count )
			{
				if ( null == RemindDetailView.this.remind )
				{
					return;
				}
				// Each edit updates the copy, then recomputes the save button and the
				// remaining-character hint. It passes false so the EditText is not reset, which
				// would fire this watcher again.
				RemindDetailView.this.remind.setText( s.toString() );

				RemindDetailView.this.refreshSaveItem();
				RemindDetailView.this.refreshContent( false );
			}

			@Override
			public void beforeTextChanged( CharSequence s, int start, int count, int after )
			{
			}

			@Override
			public void afterTextChanged( Editable s )
			{
			}
		} );

		// 启用时间开关
		View.OnClickListener toggleClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				// Turning the toggle on sets the time to now plus 60 seconds, e.g. elapsed 1000
				// becomes 1060. Turning it off sets the time to 0. This handler has no null check
				// on remind.
				RemindDetailView.this.remind.setActive( !RemindDetailView.this.remind.isActive() );
				int newDate = 0;
				if ( RemindDetailView.this.remind.isActive() )
				{
					newDate = TimeUtil.getElapsedSeconds() + 60;
				}
				RemindDetailView.this.remind.setTime( newDate );

				RemindDetailView.this.refreshEnableTime();
				RemindDetailView.this.refreshTimeText();
				RemindDetailView.this.refreshRepeatText();

				if ( RemindDetailView.this.remind.isActive() )
				{
					// refreshTimeText ran just before this, so the time row is already enabled
					// when the picker is opened for the new time.
					RemindDetailView.this.timeLayout.performClick();
				}
			}
		};
		this.enableTimeLayout.setOnClickListener( toggleClickListener );
		this.enableTimeToggle.setOnClickListener( toggleClickListener );

		// 设置时间
		this.timeLayout.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				if ( null == RemindDetailView.this.remind )
				{
					return;
				}
				activity.closeSoftInput( RemindDetailView.this.contentEdit );

				// The picker starts at the reminder's current seconds. Its listener stores the
				// chosen value and redraws only the time text.
				new DateTimePicker( RemindDetailView.this.activity )
						.setMode( 1 )
						.setMinTime( 0, RemindDetailView.this.activity.getStringRes( R.string.date_pick_of_less_time ) )
						.setTime( RemindDetailView.this.remind.getTime() )
						.setListener( new DateTimePicker.DateSelectListener()
						{
							@Override
							public boolean onDateSelected( int selectedDate )
							{
								RemindDetailView.this.remind.setTime( selectedDate );
								RemindDetailView.this.refreshTimeText();
								return true;
							}
						} )

						.show();
			}
		} );

		// 设置重复
		this.repeatLayout.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				if ( null == RemindDetailView.this.remind )
				{
					return;
				}
				activity.closeSoftInput( RemindDetailView.this.contentEdit );

				// The menu is kept in the shared popupMenu field so setKeyboardVisible can hold
				// back the keyboard and coverRemind can dismiss it.
				RemindDetailView.this.popupMenu = new RemindRepeatMenu( RemindDetailView.this.activity );
				((RemindRepeatMenu)RemindDetailView.this.popupMenu).bind( RemindDetailView.this, RemindDetailView.this.remind );
			}
		} );

		// 删除按钮
		this.deleteButton.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				activity.closeSoftInput( RemindDetailView.this.contentEdit );

				ConfirmMenu confirmMenu = new ConfirmMenu( RemindDetailView.this.activity, RemindDetailView.this.activity.getString( R.string.remind_menu_delete ), RemindDetailView.this.activity.getString( R.string.remind_menu_cancel ),
						true );
				RemindDetailView.this.popupMenu = confirmMenu;

				confirmMenu.setYesTextColor( activity.getColorRes( R.color.red ) );
				confirmMenu.setYesDismissListener( new PopupWindow.OnDismissListener()
				{
					@Override
					public void onDismiss()
					{
						// A network state of 0 shows an error and sends no request.
						if ( RemindDetailView.this.activity.getMainApp().getNetworkMonitor().getState() == 0 )
						{
							RemindDetailView.this.activity.showMessage( RemindDetailView.this.activity.getString( R.string.net_error_please_check ) );
							return;
						}

						if ( null == RemindDetailView.this.remind )
						{
							return;
						}
						// The deleting dialog stays up until a subcommand 2 reply for this id
						// arrives, or until the 5000 ms timeout.
						RemindDetailView.this.remindManager.requestSelect( RemindDetailView.this.activity, RemindDetailView.this.remind.getRemindId() );
						RemindDetailView.this.pendingOperation.start( 2 );
					}
				} );

				confirmMenu.show();
			}
		} );

		// 提醒成员
		this.memberGrid.setOnItemClickListener( new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick( AdapterView<?> parent, View view, int position, long id )
			{
				// Only the cell at hot key count plus one opens the member picker, e.g. with 3 hot
				// keys only position 4 does; other cells do nothing here.
				if ( position == ( RemindDetailView.this.remind.getHotKeys().size() + 1 ) ) // 添加提醒成员
				{
					ActivitySwitcher.switchToSelectMember( RemindDetailView.this.activity, new RemindSelectItem( RemindDetailView.this.remindId, RemindDetailView.this.remind.getHotKeys().toList() ) );
				}
			}
		} );

		// Registered under the key "2/" and removed under the same key in onReleaseView. Any data
		// change simply redraws the member grid.
		this.remindManager.setListener( "2/", new DataChangeListener()
		{
			@Override
			public void onDataChanged( boolean fullRefresh )
			{
				RemindDetailView.this.memberAdapter.notifyDataSetChanged();
			}

			@Override
			public void onItemChanged( int op, int index, String objectUID )
			{
			}
		} );
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		switch ( item.getItemId() )
		{
			// 丢弃
			case android.R.id.home:
			{
				this.confirmExit();
				break;
			}

			// 保存
			case R.id.item_first:
			{
				this.save();
				break;
			}
		}
		// Returns true for every item, including ids not handled above.
		return true;
	}

	/**
	 * Whitespace-only text does nothing. An unchanged mode 1 copy just leaves without sending. An
	 * overdue reminder shows a message and keeps autoSave true so the draft survives. Otherwise
	 * mode 0 sends the copy as operation 0, and other modes mark it invalid, pass it to
	 * requestDelete and wait as operation 1, whose reply is subcommand 3.
	 */
	private void save()
	{
		if ( null == this.remind )
		{
			return;
		}

		if ( TextUtils.isEmpty( this.remind.getText().trim() ) )
		{
			return;
		}

		this.autoSave = false;

		if ( ( this.mode == 1 ) && this.remind.equals( this.remindManager.getObject( this.remindId ) ) )
		{
			this.autoSave = false;
			this.activity.onBackClicked();
			return;
		}

		// 已过期
		if ( this.remind.isOverdue() )
		{
			// Reset to true because the autoSave = false above already ran, and the draft should
			// still be parked if the user leaves now.
			this.autoSave = true;
			this.activity.showMessage( activity.getStringRes( R.string.the_send_time_is_out_of_date ) );
			return;
		}
		this.autoSave = false;

		this.activity.closeSoftInput( this.rootView );

		if ( this.mode == 0 )
		{
			this.remindManager.requestSend( this.activity, this.remind );
			this.pendingOperation.start( 0 );
		} else
		{
			this.remind.setValid( false );

			this.remindManager.requestDelete( this.activity, this.remind );
			this.pendingOperation.start( 1 );
		}
	}

	/**
	 * Each refresher returns early when remind or its widget is null, so this does nothing for
	 * parts not yet loaded or created.
	 */
	private void refresh()
	{
		this.refreshSaveItem();
		this.refreshContent( true );
		this.refreshEnableTime();
		this.refreshTimeText();
		this.refreshRepeatText();
		this.refreshDeleteButton();
	}

	public void refreshSaveItem()
	{
		if ( null == this.remind )
		{
			return;
		}

		ToolbarMenu itemMenuHelper = this.activity.getMenuHelper();
		if ( itemMenuHelper != null )
		{
			// Index 0 is enabled only for non-blank text, the same test save uses, so a disabled
			// item matches the case where save would return early.
			itemMenuHelper.setItemEnabled( 0, !TextUtils.isEmpty( this.remind.getText().trim() ) );
		}
	}

	/**
	 * Passing true pushes the model text into the EditText. Text over 2000 characters is cut and
	 * written back, e.g. 2005 becomes the first 2000. The cursor goes to the end. The hint shows
	 * 2000 minus the length, e.g. 150 characters leave 1850, clamped at 0.
	 */
	private void refreshContent( boolean refreshContent )
	{
		if ( ( null == this.remind ) || ( null == this.contentEdit ) )
		{
			return;
		}

		if ( refreshContent )
		{
			String text = this.remind.getText();
			if ( text.length() > 2000 )
			{
				text = text.substring( 0, 2000 );
				this.remind.setText( text );
			}
			this.contentEdit.setText( text );
			if ( !TextUtils.isEmpty( text ) )
			{
				this.contentEdit.setSelection( text.length() );
			}
		}

		int leftChars = 2000 - this.remind.getText().length();
		if ( leftChars < 0 )
		{
			leftChars = 0;
		}
		String hint = this.activity.getStringRes( R.string.can_input ) + leftChars + this.activity.getStringRes( R.string.max_word );
		this.wordCountHint.setText( hint );
	}

	private void refreshEnableTime()
	{
		if ( ( null == this.remind ) || ( null == this.enableTimeLayout ) )
		{
			return;
		}
		// enableTimeLayout is the guard, but the toggle is what gets set; onCreateView looks both
		// up together.
		this.enableTimeToggle.setChecked( this.remind.isActive() );
	}

	private void refreshTimeText()
	{
		if ( ( null == this.remind ) || ( null == this.timeLayout ) )
		{
			return;
		}

		// The time row is enabled and its text visible only for an active reminder. The text is
		// still formatted from the stored seconds, which is 0 when inactive.
		boolean enabled = this.remind.isActive();
		this.timeLayout.setEnabled( enabled );
		this.timeHint.setTextColor( this.activity.getColorRes( enabled ? R.color.black : R.color.gray ) );

		this.timeText.setVisibility( enabled ? View.VISIBLE : View.GONE );
		this.timeText.setText( TimeUtil.formatSeconds( this.remind.getTime(), "yyyy-MM-dd HH:mm" ) );
	}

	public void refreshRepeatText()
	{
		if ( ( null == this.remind ) || ( null == this.repeatLayout ) )
		{
			return;
		}

		// The repeat row is greyed out when inactive, but unlike the time text its description
		// stays visible.
		boolean enabled = this.remind.isActive();
		this.repeatLayout.setEnabled( enabled );
		this.repeatHint.setTextColor( this.activity.getColorRes( enabled ? R.color.black : R.color.gray ) );

		this.repeatText.setText( this.remind.describeLoopType( this.activity ) );
	}

	private void refreshDeleteButton()
	{
		if ( ( null == this.remind ) || ( null == this.deleteButton ) )
		{
			return;
		}

		boolean visible = ( this.mode == 1 );
		this.deleteButton.setVisibility( visible ? View.VISIBLE : View.GONE );
	}

	/**
	 * Leaves at once when nothing is loaded; autoSave is untouched in that case. It also leaves at
	 * once, without keeping a draft, when the field is blank or a mode 1 copy equals the stored
	 * object. Otherwise a dialog asks first, and only the confirm button leaves.
	 */
	public void confirmExit()
	{
		this.activity.closeSoftInput( this.contentEdit );
		if ( ( null == this.remind ) || ( null == this.contentEdit ) )
		{
			this.activity.onBackClicked();
			return;
		}

		if ( TextUtils.isEmpty( this.contentEdit.getText().toString().trim() )
				|| ( ( this.mode == 1 ) && this.remindManager.getObject( this.remindId ).equals( this.remind ) ) )
		{
			this.autoSave = false;
			this.activity.onBackClicked();
			return;
		}

		new CommonDialog.Builder( this.activity ).setTitleRes( R.string.you_not_save_and_sure_back ).setConfirmButton( new CommonDialog.ButtonClickListener()
		{
			@Override
			public boolean onClick( CommonDialog dlg )
			{
				RemindDetailView.this.autoSave = false;
				RemindDetailView.this.activity.onBackClicked();
				return true;
			}
		} ).setCancelButtonRes( R.string.cancel, new CommonDialog.ButtonClickListener()
		{
			@Override
			public boolean onClick( CommonDialog dlg )
			{
				// Returning true here leaves the editor as it is.
				return true;
			}
		} ).create();
	}

	@Override
	public void registerEvents()
	{
		if ( null != this.scrollView )
		{
			// Each time events are registered, the form is scrolled back to the top.
			this.scrollView.fullScroll( ScrollView.FOCUS_UP );
		}
	}

	private void setKeyboardVisible( boolean visible )
	{
		if ( null == this.contentEdit )
		{
			return;
		}

		if ( visible )
		{
			// The keyboard is shown only when no popup is visible and no operation is waiting, so
			// it does not cover a menu or a wait dialog.
			if ( ( ( null == this.popupMenu ) || ( !this.popupMenu.isShowing() ) ) && ( this.pendingOperation.getOperation() == -1 ) )
			{
				this.activity.showSoftInput( this.contentEdit );
			}
		} else
		{
			// Hiding also moves focus to the hint TextView, made focusable for this, so the
			// EditText loses focus and does not reopen the keyboard.
			this.activity.closeSoftInput( this.contentEdit );
			this.contentEdit.clearFocus();
			this.wordCountHint.setFocusable( true );
			this.wordCountHint.setFocusableInTouchMode( true );
			this.wordCountHint.requestFocus();
		}
	}

	/**
	 * A null reminder on either side, or a different id, is ignored. If equals reports no
	 * difference, only the valid flag is synced and a done or undone message is shown. Otherwise
	 * any open popup is closed and a confirm menu is shown; the listener passed to it replaces the
	 * copy, rebinds the grid and redraws everything.
	 */
	private void coverRemind( final ReminderData newRemind )
	{
		if ( ( null == this.remind ) || ( null == newRemind ) || ( this.remind.getRemindId() != newRemind.getRemindId() ) )
		{
			return;
		}

		if ( this.remind.equals( newRemind ) )
		{
			if ( this.remind.isValid() != newRemind.isValid() )
			{
				this.remind.setValid( newRemind.isValid() );
				if ( newRemind.isValid() )
				{
					this.activity.showMessage( this.activity.getString( R.string.remind_opt_move_to_done ) );
				} else
				{
					this.activity.showMessage( this.activity.getString( R.string.remind_opt_move_to_undone ) );
				}
			}
			return;
		}

		if ( this.popupMenu != null )
		{
			this.popupMenu.dismiss();
		}

		this.popupMenu = ConfirmMenu.create( this.activity,
				this.activity.getString( R.string.remind_modify_cover ), this.activity.getString( R.string.remind_menu_cancel ),
				new PopupWindow.OnDismissListener()
				{
					@Override
					public void onDismiss()
					{
						RemindDetailView.this.remind = newRemind;
						RemindDetailView.this.memberAdapter.setMemberListData( RemindDetailView.this.remind );
						RemindDetailView.this.refresh();
						RemindDetailView.this.activity.showMessage( RemindDetailView.this.activity.getString( R.string.remind_opt_cover_success ) );
					}
				}, null );
	}

	@Override
	public void onResumeView()
	{
		// For a non-reusable mode 1 view, the screen closes if a refreshed list no longer holds
		// the id; if the list is not yet refreshed, the object is requested instead.
		if ( this.isReusable() == false )
		{
			if ( this.mode == 1 )
			{
				if ( this.remindManager.isRefreshed() && ( !this.remindManager.containsObject( this.remindId ) ) )
				{
					this.autoSave = false;
					this.activity.onBackClicked();
					return;
				}
				if ( !this.remindManager.isRefreshed() )
				{
					this.remindManager.requestOpen( this.activity, this.remindId );
				}
			}
		}

		if ( this.mode == 1 )
		{
			this.remindManager.requestClose( this.activity, this.remindId );
		}

		this.refresh();
		// The keyboard is raised only for new reminders (mode 0) and hidden otherwise.
		this.setKeyboardVisible( this.mode == 0 );
	}

	/**
	 * autoSave decides whether the copy is parked in or cleared from the temp slot. Mode 1 also
	 * sends requestRemove for the id. The keyboard is hidden last.
	 */
	public void commitChanges()
	{
		if ( this.autoSave )
		{
			if ( null != this.remind )
			{
				this.remindManager.putTemp( this.remindId, this.remind );
			}
		} else
		{
			this.remindManager.putTemp( this.remindId, null );
		}
		if ( this.mode == 1 )
		{
			this.remindManager.requestRemove( this.activity, this.remindId );
		}

		this.setKeyboardVisible( false );
	}

	/**
	 * Tracks one request at a time along with its wait dialog. The dialog manager is created on
	 * first use and then reused.
	 */
	private class PendingOperation
	{
		// 0 添加，1 修改，2 删除，-1 无
		private int operation = -1;
		private WaitDialogManager operationDialog = null;

		PendingOperation()
		{
		}

		int getOperation()
		{
			return this.operation;
		}

		void reset()
		{
			this.operation = -1;
		}

		/**
		 * The code is reset even when no dialog was ever shown or it was already closed.
		 */
		void finishOperation()
		{
			this.reset();
			if ( ( null == this.operationDialog ) || ( !this.operationDialog.isShowing() ) )
			{
				return;
			}
			this.operationDialog.dismiss();
		}

		void start( int operation )
		{
			// Any earlier operation is finished first, so only one dialog is up at a time. Codes
			// outside 0 to 2 are stored but show no dialog.
			this.finishOperation();
			this.operation = operation;
			if ( null == this.operationDialog )
			{
				this.operationDialog = new WaitDialogManager( RemindDetailView.this.activity );
			}
			switch ( this.operation )
			{
				case 0:
				{
					this.showAddingDialog();
					break;
				}
				case 1:
				{
					this.showModifyingDialog();
					break;
				}
				case 2:
				{
					this.showDeletingDialog();
					break;
				}
			}
		}

		private void showAddingDialog()
		{
			// If no reply comes within 5000 ms, the draft is dropped. When offline, a network
			// message is shown and the screen stays open; otherwise an unresponsive message is
			// shown and the screen closes. canStop always returns true.
			this.operationDialog.showTiming(
					RemindDetailView.this.activity.getString( R.string.remind_opt_saving ),
					5000,
					new WaitDialogManager.TimeoutGuard()
					{
						@Override
						public boolean canStop()
						{
							RemindDetailView.this.autoSave = false;
							if ( RemindDetailView.this.activity.getMainApp().getNetworkMonitor().getState() == 0 )
							{
								RemindDetailView.this.activity.showMessage( RemindDetailView.this.activity.getStringRes( R.string.net_error_please_check ) );
							} else
							{
								RemindDetailView.this.activity.showMessage( RemindDetailView.this.activity.getString( R.string.remind_opt_unrespond ) );
								RemindDetailView.this.activity.onBackClicked();
							}
							return true;
						}
					}
			);
		}

		private void showModifyingDialog()
		{
			// Unlike adding, a modify timeout closes the screen in both branches after its
			// message.
			this.operationDialog.showTiming(
					RemindDetailView.this.activity.getString( R.string.remind_opt_saving ),
					5000,
					new WaitDialogManager.TimeoutGuard()
					{
						@Override
						public boolean canStop()
						{
							if ( RemindDetailView.this.activity.getMainApp().getNetworkMonitor().getState() == 0 )
							{
								RemindDetailView.this.activity.showMessage( RemindDetailView.this.activity.getStringRes( R.string.net_error_please_check ) );
							} else
							{
								RemindDetailView.this.activity.showMessage( RemindDetailView.this.activity.getString( R.string.remind_opt_unrespond ) );
							}
							RemindDetailView.this.autoSave = false;
							RemindDetailView.this.activity.onBackClicked();
							return true;
						}
					}
			);
		}

		private void showDeletingDialog()
		{
			// A delete timeout closes the screen without any message.
			this.operationDialog.showTiming(
					RemindDetailView.this.activity.getString( R.string.remind_opt_deleting ),
					5000,
					new WaitDialogManager.TimeoutGuard()
					{
						@Override
						public boolean canStop()
						{
							RemindDetailView.this.autoSave = false;
							RemindDetailView.this.activity.onBackClicked();
							return true;
						}
					}
			);
		}
	}

	@Override
	protected void registerCallbacks()
	{
		// Every reply on command 16 is decoded into a RemindPM and branched on its subcommand.
		// Replies are ignored until a reminder is loaded.
		this.registerHandler( 16, new CmdRouter.CmdListener()
		{
			@Override
			public void onMessage( Message msg )
			{
				if ( null == RemindDetailView.this.remind )
				{
					return;
				}

				RemindPM pm = RemindPM.fromBundle( msg.getData() );
				switch ( pm.getSubCMD() )
				{
					// 刷新列表
					case 0:
					{
						// Searches the refreshed list for remindId. In mode 1 a missing id closes
						// the screen. A missing id or a pending request stops here, so a list
						// refresh does not overwrite the copy mid-request. A match is loaded and
						// offered through coverRemind.
						int matchIndex = -1;
						for ( int i = 0; i < pm.getSize(); ++i )
						{
							if ( pm.getId( i ) == RemindDetailView.this.remindId )
							{
								matchIndex = i;
								break;
							}
						}

						// 如果对象在刷新列表时被移除，要关闭界面
						if ( ( RemindDetailView.this.mode == 1 ) && ( matchIndex == -1 ) )
						{
							RemindDetailView.this.autoSave = false;
							RemindDetailView.this.activity.onBackClicked();
							return;
						}

						if ( ( matchIndex == -1 ) || ( RemindDetailView.this.pendingOperation.getOperation() != -1 ) )
						{
							return;
						}

						ReminderData newRemind = new ReminderData( RemindDetailView.this.remindId );
						newRemind.loadFrom( matchIndex, pm );
						RemindDetailView.this.coverRemind( newRemind );

						break;
					}
					// 添加
					case 1:
					{
						// Accepted only while an add is pending, and matched by the temporary id
						// at index 0. A result of 0 shows success, anything else failure, and the
						// screen closes either way.
						if ( RemindDetailView.this.pendingOperation.getOperation() != 0 )
						{
							return;
						}
						if ( pm.getTmpId( 0 ) != RemindDetailView.this.remindId )
						{
							return;
						}

						RemindDetailView.this.pendingOperation.finishOperation();
						RemindDetailView.this.activity.showMessage( RemindDetailView.this.activity.getStringRes( ( pm.getResult( 0 ) == 0 )
								? R.string.remind_opt_add_success : R.string.remind_opt_add_fail ) );

						RemindDetailView.this.autoSave = false;
						RemindDetailView.this.activity.onBackClicked();
						break;
					}
					// 修改
					case 3:
					{
						if ( pm.getId( 0 ) != RemindDetailView.this.remindId )
						{
							return;
						}
						// When idle, a successful change made elsewhere is offered through
						// coverRemind. When this view's own modify is pending, the operation ends
						// and the screen closes with a result message.
						if ( RemindDetailView.this.pendingOperation.getOperation() == -1 )
						{
							if ( pm.getResult( 0 ) == 0 )
							{
								ReminderData newRemind = new ReminderData( RemindDetailView.this.remindId );
								newRemind.loadFrom( 0, pm );
								RemindDetailView.this.coverRemind( newRemind );
							}
						}
						if ( RemindDetailView.this.pendingOperation.getOperation() == 1 )
						{
							RemindDetailView.this.pendingOperation.finishOperation();
							RemindDetailView.this.activity.showMessage( RemindDetailView.this.activity.getStringRes( ( pm.getResult( 0 ) == 0 )
									? R.string.modify_success : R.string.modify_fail ) );

							RemindDetailView.this.autoSave = false;
							RemindDetailView.this.activity.onBackClicked();
						}
						break;
					}
					// 删除
					case 2:
					{
						if ( pm.getId( 0 ) != RemindDetailView.this.remindId )
						{
							return;
						}

						// Any delete for this id closes the screen; the result message appears
						// only when this view requested the delete.
						if ( RemindDetailView.this.pendingOperation.getOperation() == 2 )
						{
							RemindDetailView.this.pendingOperation.finishOperation();
							RemindDetailView.this.activity.showMessage( RemindDetailView.this.activity.getStringRes( ( pm.getResult( 0 ) == 0 )
									? R.string.remind_opt_delete_success : R.string.remind_opt_delete_fail ) );
						}
						RemindDetailView.this.autoSave = false;
						RemindDetailView.this.activity.onBackClicked();
						break;
					}

					// 更新提醒数据
					case 10:
					{
						if ( pm.getId( 0 ) != RemindDetailView.this.remindId )
						{
							return;
						}

						// Unlike coverRemind, this loads straight into the working copy without
						// asking, then redraws. Control falls through to default, which only
						// breaks.
						RemindDetailView.this.remind.loadFrom( 0, pm );
						RemindDetailView.this.refresh();
					}
					default:
						break;
				}
			}
		} );
	}

	@Override
	public void onReleaseView()
	{
		// The manager reference is cleared after removing its named data and listener, and the
		// adapter after release, so a second release skips both blocks.
		super.onReleaseView();
		if ( this.remindManager != null )
		{
			this.remindManager.clearNamed();
			this.remindManager.removeListener( "2/" );
			this.remindManager = null;
		}
		if ( null != this.memberAdapter )
		{
			this.memberAdapter.release();
			this.memberAdapter = null;
		}
	}
}
