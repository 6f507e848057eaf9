/*
 * A paged file browser: a ViewPager holds one list view per type in tabTypes, and a tag bar, a
 * sliding indicator and a breadcrumb path are kept in step with the selected page. currentType
 * holds the selected type value, not the pager index; tag clicks and page swipes each update it
 * and then move the other widgets. A key-change listener and a handler for command 39 rebuild the
 * breadcrumb from the current list's key history plus its current key. Names that come back empty
 * are requested once, and the path is redrawn when a reply mentions one of them. Public accessors
 * go through isReady and return a fallback while the pager or the current list view is missing.
 */
package com.selnotec.main.view.netdisk;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.netdisk.NetdiskActivity;
import com.selnotec.main.adapter.netdisk.NetdiskListAdapter;
import com.selnotec.main.adapter.netdisk.NetdiskPagerAdapter;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.objmgr.list.NetdiskFileListManager;
import com.selnotec.main.processPM.MemberListPM;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.viewData.FileItem;
import com.selnotec.main.widget.NavigationBar;

import java.util.LinkedList;
import java.util.List;

public class SubNetdiskView extends BaseView {
	
	/**
	 * Types shown by createAll; TagBar has a tag for each of 0 to 5, so every entry gets a
	 * clickable, colourable tag and its own pager page.
	 */
	private static final int[] ALL_TYPES={0, 1, 2, 3, 4, 5};
	/**
	 * Single type used by createOther; with one type initTabs hides the tag bar and the indicator,
	 * and TagBar has no entry for 6, so setSelectedTag(6) colours nothing.
	 */
	private static final int[] OTHER_TYPES={6};
	
	private NetdiskActivity netdiskActivity=null;
	private NetdiskFileListManager netdiskManager=null;
	private NetdiskView netdiskView=null;
	private int[] tabTypes=null;
	/**
	 * Selected type value, -1 until initTabs; every pager lookup passes this value to
	 * getListViewAt, not a page index.
	 */
	private int currentType=-1;
	private NetdiskPagerAdapter pagerAdapter=null;
	/**
	 * Key history held back by setFileList when the current list view does not exist yet;
	 * refreshState replays it once and then clears it.
	 */
	private UniqueList<String> pendingFileList;

	private TagBar tagBar=null;
	private TabIndicator tabIndicator=null;
	private PathNavigator pathNavigator=null;

	private ViewPager viewPager = null;

	public SubNetdiskView() {
		setLayoutRes(R.layout.netdisk_sub_netdisk_layout);
	}
	
	public static SubNetdiskView createAll(NetdiskActivity activity, NetdiskView view) {
		return create(activity, view, ALL_TYPES);
	}
	
	public static SubNetdiskView createOther(NetdiskActivity activity, NetdiskView view) {
		return create(activity, view, OTHER_TYPES);
	}
	
	/**
	 * Activity, parent view and types are all set before inflateView, because onCreateView and
	 * TabIndicator read netdiskActivity and tabTypes.
	 */
	private static SubNetdiskView create(NetdiskActivity activity, NetdiskView view, int[] types) {
		SubNetdiskView netdiskView=new SubNetdiskView();
		netdiskView.attachActivity(activity);
		netdiskView.setNetdiskView(view);
		netdiskView.setTypes(types);
		netdiskView.inflateView();
		return netdiskView;
	}
	
	@Override
	public void attachActivity(BaseActivity activity) {
		// Reattaching the same activity returns early, so the manager is not looked up again.
		if (netdiskActivity==activity){
			return;
		}
		
		super.attachActivity(activity);
		netdiskActivity = (NetdiskActivity)activity;
		netdiskManager = netdiskActivity.getMainApp().getNetdiskManager();
	}
	
	private void setNetdiskView(NetdiskView view) {
		netdiskView = view;
	}
	
	private void setTypes(int[] types) {
		tabTypes = types;
	}
	
	public NetdiskView getNetdiskView() {
		return netdiskView;
	}

	@Override
	public void onResumeView() {
		// Only the list view of the current type is resumed; the other pages are left alone.
		if (pagerAdapter==null){
			return;
		}

		NetdiskListView netdiskListView = pagerAdapter.getListViewAt(currentType);
		if (netdiskListView == null){
			return;
		}

		netdiskListView.onResumeView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// The helpers look up their widgets in rootView in their field initialisers, so they are
		// built only after the superclass call.
		tagBar = new TagBar();
		tabIndicator = new TabIndicator();
		pathNavigator = new PathNavigator();
		viewPager = rootView.findViewById(R.id.vpager);

		pagerAdapter = new NetdiskPagerAdapter(this.netdiskActivity, SubNetdiskView.this, tabTypes);
		viewPager.setAdapter(pagerAdapter);

		// Listeners are bound first; initTabs then selects the first type through
		// TagBar.setSelectedTag, which colours the tag without calling the listener.
		bindListeners();
		initTabs();
		return rootView;
	}

	private void initTabs() {
		// The first listed type becomes current, or 0 if no types are given; for OTHER_TYPES this
		// is 6.
		currentType=(tabTypes!=null && tabTypes.length>0) ? tabTypes[0] : 0;
		tagBar.setSelectedTag(currentType);
		pathNavigator.updatePath(null);
		// Tabs and indicator are shown only when there is more than one type to switch between.
		boolean tagTabVisible=(tabTypes!=null && tabTypes.length>1);
		tagBar.setVisible(tagTabVisible);
		tabIndicator.setVisible(tagTabVisible);
		netdiskActivity.getMainApp().getNetdiskManager().notifyLogin(netdiskActivity);
	}

	private void bindListeners(){
		tagBar.setListener(new OnTagSelectedListener() {
			@Override
			public void onTagSelected(int tag) {
				// Clicking the tag that is already current does nothing.
				if(currentType == tag){
					return;
				}

				AppLogger.logDebug("netDiskInfo","SubNDView_tagClick, "+currentType+" -> "+tag);
				// 修改当前网盘标签
				currentType = tag;
				// Maps the type to its pager position; with ALL_TYPES the position equals the
				// type, for example tag 3 gives index 3. A tag not in tabTypes leaves index -1, so
				// only currentType changes.
				int index = -1;
				for (int i= 0; i < tabTypes.length; i++){
					if(tabTypes[i] == currentType){
						index = i;
						break;
					}
				}

				// 联动 tab 标志条
				if(index != -1){
					if(tabIndicator!=null) {
						tabIndicator.setCurrentIndex(index);
					}

					// 联动 pageViewer
					viewPager.setCurrentItem(index, false);
				}
			}
		});

		pathNavigator.setClickListener(new NavigationBar.OnNavigationBarClickListener() {
			@Override
			public void onItemClick(int index, String name) {
				// A breadcrumb click passes the clicked position to the current list view, which
				// loads that level.
				NetdiskListView netdiskListView = pagerAdapter.getListViewAt(currentType);
				if(netdiskListView ==null) {
					return;
				}

				netdiskListView.getHeadLoader(index);
			}
		});

		// The key appends the array's identity-based toString, so views built from ALL_TYPES and
		// OTHER_TYPES register under different keys, while two views built from the same array
		// share one key.
		String key = "subNetdiskView"+tabTypes;
		netdiskManager.addKeyChangeListener(key, new NetdiskFileListManager.KeyChangeListener() {
			@Override
			public void onCurKeyChanged(String oldKey, String curKey) {
				if(pagerAdapter == null || pathNavigator == null) {
					return;
				}
				NetdiskListView curNetdiskListView = pagerAdapter.getListViewAt(currentType);
				if(curNetdiskListView ==null) {
					return;
				}

				UniqueList<String> keyHistory = curNetdiskListView.getKeyHistory().copy();
				// The path is the key history followed by the current key; for example, history
				// [root, A] with current B shows root, A, B.
				keyHistory.add(curNetdiskListView.getCurKeyId());
				pathNavigator.updatePath(keyHistory);
			}
		});

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
				// Moves the underline while a page is being dragged; see scrollIndicator for the
				// offset arithmetic.
				if(tabIndicator!=null) {
					tabIndicator.scrollIndicator(pos, positionOffset);
				}
			}

			@Override
			public void onPageSelected(int pos) {
				// Converts the pager position back into a type value.
				int tag = tabTypes[pos];

				// Also catches the selection caused by a tag click, which has already set
				// currentType.
				if(currentType == tag){
					return;
				}

				AppLogger.logDebug("netDiskInfo","SubNDView_pageSelected, "+currentType+" -> "+tag);
				// 修改当前网盘标签
				currentType = tag;
				// 联动顶部标签
				tagBar.setSelectedTag(currentType);

				// 联动 tab 标志条
				if(tabIndicator!=null) {
					tabIndicator.setCurrentIndex(pos);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	@Override
	protected void registerCallbacks() {
		// Only sub-command 0 is handled; the path is rebuilt only when the reply lists at least
		// one key whose name the navigator still lacks, so unrelated replies cause no redraw.
		registerHandler(39, new CmdRouter.CmdListener() {
			@Override
			public void onMessage(Message msg) {
				if(netdiskActivity==null) {
					return;
				}

				MemberListPM pm = MemberListPM.fromBundle(msg.getData());
				switch (pm.getSubCMD()) {
					case 0: {
						// 「去除多余读取次数」判断 如果本次响应不涉及未解析名称的节点，则直接返回
						if(pathNavigator==null) {
							return;
						}

						List<String> unResolvedKeyList = pathNavigator.getUnresolvedKeys();
						if(unResolvedKeyList==null || unResolvedKeyList.size() == 0){
							return;
						}

						boolean disCardFlag = true;
						for (int i = 0; i < pm.getCount(); i++) {
							if(unResolvedKeyList.contains(pm.getItemAt(i))){
								disCardFlag = false;
								break;
							}
						}

						if(disCardFlag){
							return;
						}

						// The path is rebuilt the same way as in the key-change listener, so newly
						// arrived names replace the empty entries.
						NetdiskListView curNetdiskListView = pagerAdapter.getListViewAt(currentType);
						if(curNetdiskListView == null) {
							return;
						}
						UniqueList<String> keyHistory = curNetdiskListView.getKeyHistory().copy();
						keyHistory.add(curNetdiskListView.getCurKeyId());
						pathNavigator.updatePath(keyHistory);
						break;
					}
					default:
						break;
				}
			}
		});
	}

	/**
	 * Returns the current list's key history rather than a checked-file set, or null before the
	 * view is ready.
	 */
	public UniqueList<String> getSelectedFiles(){
		if(!isReady()) {
			return null;
		}
		return pagerAdapter.getListViewAt(currentType).getKeyHistory();
	}

	/**
	 * 获取顶层Id
	 */
	public String getCurrentFolderId() {
		// Falls back to the string "-1" while no list view is available.
		if(!isReady()) {
			return "-1";
		}
		
		return pagerAdapter.getListViewAt(currentType).getRootKeyId();
	}
	
	/**
	 * If the current list view does not exist yet, the history is kept in pendingFileList and
	 * replayed by refreshState. Otherwise the names of every key are requested and the history is
	 * restored straight away.
	 */
	public void setFileList(UniqueList<String> keyHistory) {
		if (keyHistory==null)
			return;
		
		NetdiskListView curNetdiskListView = pagerAdapter.getListViewAt(currentType);
		if(curNetdiskListView==null) {
			pendingFileList=keyHistory;
		} else {
			pendingFileList=null;

			int count=keyHistory.size();
			String[] keysToRequest=new String[count];
			for (int i = 0; i < keyHistory.size(); i++) {
				keysToRequest[i]=keyHistory.get(i);
			}

			netdiskManager.requestFilesInfo(netdiskActivity, keysToRequest, false);
			curNetdiskListView.restoreHistory(keyHistory);
		}
	}
	
	public void filter(String filterText) {
		if(!isReady()) {
			return;
		}
		pagerAdapter.getListViewAt(currentType).openRoot(filterText);
	}
	
	/**
	 * Package-private readiness check also requires tagBar, which onDestroyView clears.
	 */
	boolean isReady() {
		return pagerAdapter!=null && tagBar!=null && pagerAdapter.getListViewAt(currentType)!=null; 
	}

	/**
	 * 子级跳转
	 * @return boolean
	 */
	public boolean goToPreviousFolder() {
		if(!isReady()) {
			return false;
		}
		return pagerAdapter.getListViewAt(currentType).goToPreviousFolder();
	}
	
	/**
	 * Tabs are shown, and swiping is allowed, only when there are several types and the current
	 * list has an empty key history. For example, once a folder is opened and the history has size
	 * 1, the tags, indicator and paging are all turned off.
	 */
	public void refreshState() {
		if(pagerAdapter==null) {
			return;
		}

		NetdiskListView netdiskListView =pagerAdapter.getListViewAt(currentType);
		int selectedListSize=(netdiskListView ==null) ? 0:netdiskListView.getKeyHistory().size();
		boolean tagTabVisible=(tabTypes!=null && tabTypes.length>1) && selectedListSize<1;
		tagBar.setVisible(tagTabVisible);
		tabIndicator.setVisible(tagTabVisible);
		viewPager.setEnabled(tagTabVisible);
		
		// A history stored by setFileList before this list view existed is restored here exactly
		// once.
		if(netdiskListView !=null) {

			if(pendingFileList != null) {
				netdiskListView.restoreHistory(pendingFileList);
				pendingFileList=null;
			}
			
			netdiskListView.refreshLayout();
		}
	}
	
	/**
	 * @return NetdiskListAdapter
	 */
	public NetdiskListAdapter getCurrentAdapter() {
		if(!isReady()) {
			return null;
		}
		return pagerAdapter.getListViewAt(currentType).getAdapter();
	}

	// 销毁view
	@Override
	public void onDestroyView() {
		// The pager is detached from its adapter before the adapter is released, and every
		// reference is nulled so later callbacks hit the null checks.
		super.onDestroyView();

		if (viewPager != null) {
			viewPager.setAdapter(null);
			viewPager = null;
		}

		if(pagerAdapter!=null) {
			pagerAdapter.release();
			pagerAdapter=null;
		}
		
		if(tagBar!=null) {
			tagBar.release();
			tagBar=null;
		}

		if (pathNavigator != null) {
			pathNavigator.release();
			pathNavigator = null;
		}

		tabIndicator =null;
		netdiskActivity = null;
		netdiskView = null;
	}
	
	@Override
	public View getView() {
		return super.getView();
	}
	
	public void setVisible(boolean visible) {
		View view=getView();
		if(view!=null) {
			view.setVisibility(visible ? View.VISIBLE:View.GONE);
		}
	}

	/**
	 * Breadcrumb bar. unresolvedKeys lists the keys with empty names in the last built path.
	 * pendingNames accumulates every key already requested and is never cleared here, so each key
	 * is requested at most once per navigator.
	 */
	private class PathNavigator {
		private List<String> unresolvedKeys = null;
		private List<String> pendingNames = null;
		private RelativeLayout navigationLayout = rootView.findViewById(R.id.rl_navigation);
		private NavigationBar navigationBar = rootView.findViewById(R.id.navigation_bar);

		void setClickListener(NavigationBar.OnNavigationBarClickListener listener) {
			navigationBar.setOnNavigationBarClickListener(listener);
		}

		void updatePath(UniqueList<String> keyIds) {
			// Unresolved keys are recomputed from scratch on every rebuild.
			if(unresolvedKeys != null) {
				unresolvedKeys.clear();
			}
			
			// The bar is shown only for paths of two or more keys; a lone root key, or a null path
			// from initTabs, hides it.
			boolean specialCondition = keyIds != null && keyIds.size() > 1;
			navigationLayout.setVisibility(specialCondition? View.VISIBLE:View.GONE);
			if(specialCondition){
				final LinkedList<String> names = new LinkedList<>();
				List<String> keysToBeQueried=null;
				
				for(int index = 0; index< keyIds.size(); index++){
					// Each key's FileItem comes from netdiskManager.onMemberDelete; an empty file
					// name marks the key as unresolved and is still shown as an empty crumb.
					FileItem item = netdiskManager.onMemberDelete(keyIds.get(index));
					names.add(item.getFileName());
					
					if (TextUtils.isEmpty(item.getFileName())){
						if (unresolvedKeys==null) {
							unresolvedKeys=new LinkedList<>();
						}
						unresolvedKeys.add(item.getKey());
						
						// A key whose name was requested earlier is still marked unresolved, but
						// it is not queried again.
						if(pendingNames==null || !pendingNames.contains(item.getKey())) {
							if(keysToBeQueried==null) {
								keysToBeQueried=new LinkedList<>();
							}
							keysToBeQueried.add(item.getKey());
						}
					}
				}
				
				navigationBar.setData(names);

				if(keysToBeQueried!=null && keysToBeQueried.size()>0) {
					if(pendingNames==null) {
						pendingNames=new LinkedList<>();
					}
					
					// Keys are recorded in pendingNames before the request goes out, so a rebuild
					// during the wait does not repeat the request.
					String[] uidForNeedIteraIdList = new String[keysToBeQueried.size()];
					keysToBeQueried.toArray(uidForNeedIteraIdList);
					pendingNames.addAll(keysToBeQueried);
					
					netdiskManager.requestFilesInfo(netdiskActivity, uidForNeedIteraIdList, false);
				}
			}
		}

		List<String> getUnresolvedKeys() {
			return unresolvedKeys;
		}

		void release() {
			navigationLayout = null;
			navigationBar.reset();
		}
	}

	/**
	 * Underline under the tabs, one tab wide; currentIndex is the settled page that drag offsets
	 * are measured from.
	 */
	private class TabIndicator {
		private ImageView lineView = rootView.findViewById(R.id.iv_tab_anime_line);
		private float tabWidth;
		private int currentIndex=0;

		TabIndicator() {
			DisplayMetrics metrics = new DisplayMetrics();
			netdiskActivity.getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);

			ViewGroup.LayoutParams params = lineView.getLayoutParams();
			// Each tab gets an equal share of the screen width; for example, 1080 px over 6 types
			// gives 180 px.
			tabWidth = metrics.widthPixels/ (float) (tabTypes.length);
			params.width = (int) tabWidth;
			lineView.setLayoutParams(params);
		}

		void setCurrentIndex(int currentIndex) {
			this.currentIndex = currentIndex;
		}

		/**
		 * Dragging toward the next page arrives with pos equal to currentIndex, and the offset
		 * adds to the left edge. Dragging back arrives with pos one lower, and the offset becomes
		 * negative. With width 180 and currentIndex 1, pos 1 at 0.4 gives 180+72=252; pos 0 at 0.6
		 * gives 180-(180-108)=108. The cast assumes the line sits inside a LinearLayout.
		 */
		void scrollIndicator(int pos, float percent) {
			LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) lineView.getLayoutParams();

			float marginLeft = tabWidth * percent;
			if(pos!=currentIndex){
				marginLeft = -(tabWidth - marginLeft);
			}

			ll.leftMargin = (int) ( tabWidth*currentIndex + marginLeft);
			lineView.setLayoutParams(ll);
		}

		void setVisible(boolean visible) {
			lineView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	private interface OnTagSelectedListener {
		void onTagSelected(int tag);
	}

	/**
	 * Six tags, keyed by type 0 to 5, each holding a clickable layout and a text whose colour
	 * marks the selection.
	 */
	private class TagBar {
		private View tagContainer = rootView.findViewById(R.id.rl_tag);

		private HashList<Integer, RelativeLayout> tagLayouts = new HashList<>();
		private HashList<Integer, TextView> tagTexts;

		private OnTagSelectedListener listener = null;
		private int selectedTag = -1;

		TagBar() {
			tagLayouts.putLast(0, (RelativeLayout)rootView.findViewById(R.id.tag_main));
			tagLayouts.putLast(1, (RelativeLayout)rootView.findViewById(R.id.tag_doc));
			tagLayouts.putLast(2, (RelativeLayout)rootView.findViewById(R.id.tag_img));
			tagLayouts.putLast(3, (RelativeLayout)rootView.findViewById(R.id.tag_video));
			tagLayouts.putLast(4, (RelativeLayout)rootView.findViewById(R.id.tag_music));
			tagLayouts.putLast(5, (RelativeLayout)rootView.findViewById(R.id.tag_other));
			tagTexts = new HashList<>();

			tagTexts.putLast(0, (TextView)rootView.findViewById(R.id.tv_tag_main));
			tagTexts.putLast(1, (TextView)rootView.findViewById(R.id.tv_tag_doc));
			tagTexts.putLast(2, (TextView)rootView.findViewById(R.id.tv_tag_img));
			tagTexts.putLast(3, (TextView)rootView.findViewById(R.id.tv_tag_video));
			tagTexts.putLast(4, (TextView)rootView.findViewById(R.id.tv_tag_music));
			tagTexts.putLast(5, (TextView)rootView.findViewById(R.id.tv_tag_other));
			for(int i = 0; i < tagLayouts.size(); i++){
				final int tag = tagLayouts.keyAt(i);

				// A click colours the tag itself and then reports it; the listener ignores a tag
				// that is already current.
				tagLayouts.getAt(i).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setSelectedTag(tag);
						if(listener != null){
							listener.onTagSelected(tag);
						}
					}
				});
			}
		}
		
		void release() {
			tagLayouts.clear();
			tagTexts.clear();
			tagLayouts=null;
			tagTexts=null;
		}

		/**
		 * The old tag turns black and the new one dodgerblue; a type with no entry, such as -1 or
		 * 6, simply has no text to colour.
		 */
		void setSelectedTag(int tag) {
			if(selectedTag == tag){
				return;
			}
			TextView oldView = tagTexts.get(selectedTag);
			if(oldView != null) {
				oldView.setTextColor(netdiskActivity.getColorRes(R.color.black));
			}
			
			selectedTag = tag;
			TextView selectedView = tagTexts.get(selectedTag);
			if(selectedView != null) {
				selectedView.setTextColor(netdiskActivity.getColorRes(R.color.dodgerblue));
			}
		}

		void setListener(OnTagSelectedListener listener) {
			this.listener = listener;
		}

		void setVisible(boolean visible) {
			tagContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
}
