/*
 * Shows the user's conference records in a pull-to-refresh list and opens a detail dialog for a
 * tapped record. attachActivity builds the list manager link, the adapter, two delayed runnables
 * and a RecordHandler, so it must run before onCreateView, which newInstance guarantees. The list
 * is requested on resume, on pull-down and when scrolling stops at the end, and command 14 replies
 * drive the spinner, the empty hint and the detail dialog. Each request that expects a reply arms
 * a 5000 ms runnable, and the matching reply cancels it. If no reply comes, the handler hides the
 * spinner and shows a network failure message.
 */
package com.selnotec.main.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.ConfRecordActivity;
import com.selnotec.main.adapter.ConferenceAdapter;
import com.selnotec.main.adapter.ItemClickRecyclerAdapter;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.objects.RankedItem;
import com.selnotec.main.objmgr.list.ConferenceListManager;
import com.selnotec.main.processPM.CreateGroupProcess;
import com.selnotec.main.processPM.RealTimeVoicePM;
import com.selnotec.main.serialization.selectMember.CreateRTVConferenceItem;
import com.selnotec.main.viewData.ConfStateInfo;
import com.selnotec.main.widget.ConfirmDialogs;
import com.selnotec.main.widget.newDialog.CommonDialog;

import java.lang.ref.WeakReference;

/**
 * The layout comes from this annotation rather than from setLayoutRes in a constructor, as the
 * other views here do.
 */
@ViewLayoutId(R.layout.conference_view)
public class ConfRecordView extends BaseView {
	private SwipeRefreshLayout refreshLayout;
	private RecyclerView recyclerView;
	private FloatingActionButton communicateButton;

	private ConferenceListManager conferenceManager;
	private LinearLayoutManager layoutManager;

	private ConferenceAdapter adapter;
	private ConfRecordActivity recordActivity;
	/**
	 * This is the list index of the last tapped record. The subcommand 18 reply reads it later to
	 * find the icon, so it must still point at the same record when that reply arrives.
	 */
	private int selectedPosition;

	private ConfDetailDialogView detailDialog;
	/**
	 * This flag gates the command 13 subcommand 7 handler. It starts false and is cleared after
	 * one switch, so a repeated reply does nothing.
	 */
	private boolean waitingForResult = false;

	private Runnable timeoutRunnable;
	private Runnable retryRunnable;
	private RecordHandler handler;

	private RelativeLayout nullHintLayout;
	private TextView createConfText;

	/**
	 * This holds the last visible item index, updated on every scroll. It is compared with the
	 * item count once scrolling stops.
	 */
	private int scrollPosition = 0;

	public static ConfRecordView newInstance(BaseActivity activity) {
		ConfRecordView view = new ConfRecordView();
		view.attachActivity(activity);
		return view;
	}

	@Override
	public void attachActivity(BaseActivity activity) {
		super.attachActivity(activity);
		// The cast requires a ConfRecordActivity and throws ClassCastException for any other
		// activity.
		this.recordActivity = (ConfRecordActivity) activity;
		this.conferenceManager = this.recordActivity.getMainApp().getConferenceListManager();
		this.adapter = new ConferenceAdapter(this.recordActivity, this.conferenceManager);
		this.conferenceManager.registerHandlers(this.recordActivity);

		// The handler is read when the runnable runs, not when it is built. After onReleaseView
		// sets it to null, a runnable still queued does nothing.
		timeoutRunnable = new Runnable() {
			@Override
			public void run() {
				if (handler != null) {
					handler.sendEmptyMessage(RecordHandler.TIME_OUT);
				}
			}
		};

		retryRunnable = new Runnable() {
			@Override
			public void run() {
				if (handler != null) {
					handler.sendEmptyMessage(RecordHandler.SORT_RETRY);
				}
			}
		};

		// RecordHandler keeps only a weak reference to this view, so queued messages do not keep
		// it alive.
		handler = new RecordHandler(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		this.refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.sr_list);
		this.recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_content);
		this.communicateButton = (FloatingActionButton) rootView.findViewById(R.id.btn_conf_create);
		this.nullHintLayout = (RelativeLayout) rootView.findViewById(R.id.rl_hint_of_null);
		this.createConfText = (TextView) rootView.findViewById(R.id.tv_create_conf);

		this.refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
		this.refreshLayout.setColorSchemeResources(
				android.R.color.holo_blue_light, android.R.color.holo_red_light,
				android.R.color.holo_orange_light, android.R.color.holo_green_light);

		this.layoutManager = new LinearLayoutManager(activity);
		this.layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		this.recyclerView.setLayoutManager(this.layoutManager);

		this.recyclerView.setAdapter(this.adapter);

		// Any data change redraws the whole adapter, and item-range callbacks are ignored.
		this.conferenceManager.setListener("notify_conf_list", new ConfirmDialogs.DataChangeListener() {
			@Override
			public void onDataChanged(boolean changed) {
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onItemChanged(int start, int count, String tag) {
			}
		});

		// This timeout is cancelled only by a subcommand 17 reply. Otherwise, after 5000 ms,
		// TIME_OUT shows the empty hint and a failure message.
		handler.postDelayed(timeoutRunnable, 5000L);
		setRefreshing(true);
		bindListeners();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resetting the id and then requesting is the same pair used by pull-to-refresh and
		// subcommand 2. Scroll-end and subcommand 20 request without resetting.
		this.conferenceManager.resetCurrentId();
		this.conferenceManager.requestConferenceList(recordActivity);
	}

	private void bindListeners() {
		this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				conferenceManager.resetCurrentId();
				conferenceManager.requestConferenceList(recordActivity);
			}
		});

		this.communicateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Code 0 opens member selection for a new conference and code 2 shows the busy
				// message. Any other code is ignored here.
				int code = recordActivity.getMainApp().getRtvStateMgr().checkEnterState(recordActivity, null, 1);
				if (code == 0) {
					ActivitySwitcher.switchToSelectMember(recordActivity,
							new CreateRTVConferenceItem());
				} else {
					if (code == 2) {
						recordActivity.showMessage(recordActivity.getStringRes(R.string.rtv_is_busy));
					}
				}
			}
		});

		this.adapter.setItemClickListener(new ItemClickRecyclerAdapter.ItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// A tap shows the spinner and sends subcommand 18 with the record's type as its
				// slot. It then arms the retry runnable, which the subcommand 18 reply cancels. If
				// no reply comes, the spinner is hidden after 5000 ms.
				setRefreshing(true);
				selectedPosition = position;

				ConfStateInfo conf = conferenceManager
						.getSortedConferences().getAt(selectedPosition);
				RealTimeVoicePM process = RealTimeVoicePM.forSubCmd(18);
				process.setSlot(conf.getType());
				recordActivity.addTask(process);

				handler.postDelayed(retryRunnable, 5000L);
			}

			@Override
			public void onItemLongClick(View view, int position) {

			}
		});

		this.createConfText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The count is reported before joining, so it is counted even if the join does
				// nothing.
				StatisticsHelper.reportCount(10071, 0);
				recordActivity.getMainApp().getRtvStateMgr().joinRTVChannel(recordActivity, null, 1);
			}
		});

		this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				// State 0 is RecyclerView's idle state. With 25 items, the end is reached when the
				// last visible index is 24.
				super.onScrollStateChanged(recyclerView, newState);
				// load the next page once the list is scrolled to its end
				if (newState == 0 && scrollPosition + 1 == adapter.getItemCount()) {
					// More are requested only when at least 20 conferences are held. With 12 held,
					// reaching the end sends nothing.
					if (conferenceManager.getSortedConferences().size() >= 20) {
						conferenceManager.requestConferenceList(recordActivity);
					}
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				scrollPosition = layoutManager.findLastVisibleItemPosition();
			}
		});
	}
	/**
	 * Showing the spinner is posted to the layout's queue, so it takes effect on a later pass of
	 * the UI thread. Hiding it takes effect at once.
	 */
	private void setRefreshing(boolean isRefreshing) {
		if (isRefreshing) {
			this.refreshLayout.post(new Runnable() {
				@Override
				public void run() {
					refreshLayout.setRefreshing(true);
				}
			});
		} else {
			this.refreshLayout.setRefreshing(false);
		}
	}

	@Override
	protected void registerCallbacks() {
		registerHandler(14, new CmdRouter.CmdListener() {
			@Override
			public void onMessage(Message msg) {
				// Every command 14 reply, whatever its subcommand, stops the spinner first.
				setRefreshing(false);
				RealTimeVoicePM process = RealTimeVoicePM.fromBundle(msg.getData());
				switch (process.getSubCMD()) {
					case 2: {
						conferenceManager.resetCurrentId();
						conferenceManager.requestConferenceList(recordActivity);
						break;
					}

					case 20: {
						conferenceManager.requestConferenceList(recordActivity);
						break;
					}

					case 17: {
						int type = process.getLevel();
						int size = conferenceManager.getSortedConferences().size();
						// An empty list with a nonzero level shows the create button, and the hint
						// shows only for level 0. For example, size 0 and level 3 give a visible
						// button and a hidden hint. The button is never hidden again here.
						if (size == 0 && type != 0) {
							communicateButton.setVisibility(View.VISIBLE);
						}
						setHintVisible(size == 0 && type == 0 ? true : false);
						if (handler != null) {
							handler.removeCallbacks(timeoutRunnable);
						}
						break;
					}

					case 18: {
						if (handler != null) {
							handler.removeCallbacks(retryRunnable);
						}
						// The dialog view is built once and reused for later taps.
						if (detailDialog == null) {
							detailDialog = ConfDetailDialogView.create(recordActivity, conferenceManager);
						}
						int roomId = process.getSlotEight(0);
						int image = conferenceManager.getSortedConferences()
								.getAt(selectedPosition).getIconRes();
						int length = process.getSlotSeven(0);
						// The info map is cleared and refilled from the reply's pairs, keyed by
						// id. A repeated id overwrites the earlier entry, and a length of 0 leaves
						// the map empty.
						conferenceManager.getConferenceInfos().clear();
						for (int i = 0; i < length; i++) {
							int id = process.getPairValue(0, i);
							RankedItem conferenceInfo = conferenceManager.obtainConferenceInfo(id);
							conferenceInfo.setScore(process.getPairAlt(0, i));
							conferenceInfo.setRank(process.getPairTen(0, i));
							conferenceManager.getConferenceInfos().put(id, conferenceInfo);
						}
						detailDialog.showConfDetail(image, roomId);
						new CommonDialog.Builder(recordActivity)
								.setCancelType(2)
								.setCustomView(detailDialog)
								// its members picked (SelectConfRecordMemberView reads them) for a new conference
								.setConfirmButtonRes(R.string.select_rtv_object, new CommonDialog.ButtonClickListener() {
									@Override
									public boolean onClick(CommonDialog dialog) {
										ActivitySwitcher.switchToSelectConfRecordMember(recordActivity);
										return true;
									}
								})
								.show();

						break;
					}

					default: {
						break;
					}
				}
			}
		});

		registerHandler(13, new CmdRouter.CmdListener() {
			@Override
			public void onMessage(Message msg) {
				CreateGroupProcess process = CreateGroupProcess.fromBundle(msg.getData());
				switch (process.getSubCMD()) {
					case 7: {
						if (waitingForResult) {
							waitingForResult = false;
							String key = process.getHashKey();
							String name = process.getName();
							// After the chat switch is prepared, onBackPressed closes this screen.
							ActivitySwitcher.preSwitchToChat(recordActivity, key, name);
							recordActivity.onBackPressed();
						}
						break;
					}

					default: {
						break;
					}
				}
			}
		});
	}

	private void setHintVisible(boolean visible) {
		if (visible) {
			this.nullHintLayout.setVisibility(View.VISIBLE);
		} else {
			this.nullHintLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onReleaseView() {
		super.onReleaseView();
		// The manager is released and the handler is set to null, so any runnable still posted
		// finds no handler and does nothing.
		this.conferenceManager.release();
		this.timeoutRunnable = null;
		this.retryRunnable = null;
		this.handler = null;
	}

	/**
	 * This handler turns the two delayed runnables into UI updates on the view. Once the view has
	 * been collected, it drops every pending message and callback instead.
	 */
	static class RecordHandler extends Handler {
		private static final int TIME_OUT = 0;
		private static final int SORT_RETRY = 1;

		private WeakReference<ConfRecordView> viewRef;

		RecordHandler(ConfRecordView view) {
			this.viewRef = new WeakReference<ConfRecordView>(view);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ConfRecordView view = viewRef.get();
			if (view != null) {
				switch (msg.what) {
					case TIME_OUT: {
						view.setHintVisible(true);
						view.setRefreshing(false);
						view.recordActivity.showMessage(view.recordActivity.getStringRes(
								R.string.fail_to_connect_net_please_try_again));
						break;
					}

					// Unlike TIME_OUT, a failed detail request leaves the empty hint unchanged.
					case SORT_RETRY: {
						view.setRefreshing(false);
						view.recordActivity.showMessage(view.recordActivity.getStringRes(
								R.string.fail_to_connect_net_please_try_again));
						break;
					}
				}
			} else {
				removeCallbacksAndMessages(null);
			}
		}
	}
}
