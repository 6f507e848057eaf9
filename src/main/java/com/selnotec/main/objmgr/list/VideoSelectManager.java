/*
 * Tracks which videos are picked from a list and sends their paths in a request for file URLs.
 * select and deselect keep selectedByPath and selectedItems in step: the map gives the count and
 * catches duplicate paths, and the list keeps the order of selection. Both redraw the adapter if
 * one is set. sendSelectedPaths reads both collections to build its request.
 */
package com.selnotec.main.objmgr.list;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.adapter.VideoSelectAdapter;
import com.selnotec.main.misc.BitmapCache;
import com.selnotec.main.processPM.FetchFileUrlRequest;
import com.selnotec.main.viewData.mediadata.VideoItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoSelectManager extends ListenerHolder {

	private BitmapCache helper;

	private ArrayList<VideoItem> items;

	private HashMap<String, VideoItem> selectedByPath;

	private int currentIndex;

	private String searchKeyword;

	private ArrayList<VideoItem> selectedItems;

	private VideoSelectAdapter adapter;

	private String lastQuery, lastSource;

	public VideoSelectManager() {
		searchKeyword = lastQuery = lastSource = "";
		adapter = null;
		currentIndex = -1;
		selectedByPath = new HashMap<String, VideoItem>();
		items = new ArrayList<VideoItem>();
		selectedItems = new ArrayList<VideoItem>();
		helper = new BitmapCache();

	}

	public void setItems(List<VideoItem> _items) {
		// The list must be an ArrayList, or the cast throws ClassCastException. Every item is
		// unselected, but the current selection collections are not cleared.
		items = (ArrayList<VideoItem>) _items;
		for (VideoItem i : items) {
			i.setSelected(false);
		}
	}

	public ArrayList<VideoItem> getItems() {
		return items;
	}

	public int getSelectedCount() {
		return selectedByPath.size();
	}

	public void deselect(VideoItem _item) {
		_item.setSelected(false);
		selectedByPath.remove(_item.getMediaPath());
		selectedItems.remove(_item);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	public void select(VideoItem _item) {
		_item.setSelected(true);
		// put returns null only for a new path, so selecting the same item twice adds it to the
		// ordered list once.
		if (selectedByPath.put(_item.getMediaPath(), _item) == null) {
			selectedItems.add(_item);
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	public void clearSelection() {
		selectedByPath.clear();
		selectedItems.clear();
	}

	public void setAdapter(VideoSelectAdapter _adapter) {
		this.adapter = _adapter;
	}

	@Override
	public void release() {
		super.release();
		selectedByPath.clear();
		selectedItems.clear();
		currentIndex = -1;
	}

	public VideoItem getItem(int _index) {
		// The index is into the selection order, not into items.
		return selectedItems.get(_index);
	}

	public void onMemberDelete(String _search) {
		searchKeyword = _search;
	}

	public String getSearchKeyword() {
		return searchKeyword;
	}

	public ArrayList<String> getSelectedPaths() {
		ArrayList<String> tl = new ArrayList<String>();
		for (VideoItem it : selectedItems) {
			tl.add(it.getMediaPath());
		}
		return tl;
	}

	public BitmapCache getHelper() {
		return helper;
	}

	public boolean sendSelectedPaths(BaseActivity _ctx) {
		int network = _ctx.getMainApp().getNetworkMonitor().getState();
		// Only network state 3 allows sending; any other state shows the network error and returns
		// false.
		if (network == 3) {
			int count = getSelectedCount();
			if (count == 0) {
				return false;
			}
			String[] paths = new String[count];
			// count comes from the map and the paths come from the list; they match because every
			// method that changes one also changes the other.
			for (int i = 0; i < count; i++) {
				paths[i] = getItem(i).getMediaPath();
			}
			FetchFileUrlRequest msg = FetchFileUrlRequest
					.create(4);
			msg.setPaths(paths);
			msg.setUserId(_ctx.getMainApp().getUserViewData().getIndex());
			_ctx.addTask(msg);
			return true;
		} else {
			_ctx.showMessage(_ctx.getStringRes(R.string.net_error_please_check));
		}
		return false;
	}

}
