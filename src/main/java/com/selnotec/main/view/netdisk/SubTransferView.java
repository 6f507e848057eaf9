/*
 * Shows transfer tasks in an expandable list: groups are ResultCache buckets and children are
 * their FileItems, taken from the manager's search cache. attachActivity creates the adapter and
 * hands it to the cache, and onCreateView binds the same adapter to the list. A long click sets
 * the manager's loaded flag and marks the item pending; while that flag is set, child clicks
 * toggle pending keys. Otherwise, clicks in buckets of non-zero kind open file details, open a
 * local folder, or request the child list and offer a re-download. Command 39 replies update the
 * cache, after which the title and footer are refreshed.
 */
package com.selnotec.main.view.netdisk;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.netdisk.NetdiskActivity;
import com.selnotec.main.adapter.netdisk.NetDiskAdapter;
import com.selnotec.main.adapter.netdisk.TaskOperationListener;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.objmgr.list.NetdiskFileListManager;
import com.selnotec.main.objmgr.list.ResultCache;
import com.selnotec.main.processPM.MemberListPM;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.viewData.FileItem;
import com.selnotec.main.widget.newDialog.CommonDialog;

import java.io.File;

public class SubTransferView extends BaseView implements TaskOperationListener {
	private NetdiskActivity netdiskActivity=null;
	private NetdiskFileListManager netdiskManager=null;
	private ResultCache transferManager=null;
	private NetdiskView netdiskView=null;
	private ExpandableListView listView =null;
	private NetDiskAdapter transferAdapter=null;
	
	public SubTransferView() {
		setLayoutRes(R.layout.netdisk_transfer_layout);
	}
	
	public static SubTransferView createTransfer(BaseActivity activity, NetdiskView view) {
		SubTransferView netdiskTransferView=new SubTransferView();
		netdiskTransferView.attachActivity(activity);
		netdiskTransferView.setNetdiskView(view);
		netdiskTransferView.inflateView();
		return netdiskTransferView;
	}
	
	@Override
	public void attachActivity(BaseActivity activity) {
		if (netdiskActivity==activity){
			return;
		}
		
		super.attachActivity(activity);
		netdiskActivity = (NetdiskActivity)activity;
		netdiskManager = netdiskActivity.getMainApp().getNetdiskManager();
		transferManager = netdiskManager.getSearchCache();
		transferAdapter = new NetDiskAdapter(netdiskActivity, this);
		// The cache keeps this adapter until onDestroyView detaches it.
		transferManager.setAdapter(transferAdapter);
	}
	
	private void setNetdiskView(NetdiskView view) {
		netdiskView = view;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		listView = (ExpandableListView)rootView.findViewById(R.id.lv);
		// Removes the default expand arrow from the groups.
		listView.setGroupIndicator(null);
		listView.setAdapter(transferAdapter);
		transferAdapter.setListView(listView);
		
		initListeners();
		return rootView;
	}
	
	private void initListeners(){
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, final int groupPosition, final int childPosition, long id) {
				
				ResultCache.Bucket bucket=transferManager.getBucket(groupPosition);
				if (bucket==null) {
					// Returning true consumes the click even when nothing is done.
					return true;
				}
				
				final FileItem fileItem = bucket.getItem(childPosition);
				if(fileItem == null){
					return true;
				}
				
				final String fileKey = fileItem.getKey();
				AppLogger.logDebug("netDiskInfo", "SubTransferView_onClickClick, groupPos="+groupPosition
						+", childPos=" + childPosition + ", keyID=" + fileItem.getKey());
				// While the loaded flag is set, a click toggles the key in the pending set and
				// refreshes only that row plus the title and footer.
				if(netdiskManager.isLoaded()) {
					if(!netdiskManager.isPending(fileKey)) {
						netdiskManager.addPending(fileKey);
					} else {
						netdiskManager.removePending(fileKey);
					}
					
					transferAdapter.refreshTaskByKey(fileKey);
					netdiskView.refreshTitleAndFooter();
				} else if(bucket.getKind()!= 0){
					boolean needCheck=true;
					// Items with folder flag 0 open the detail screen and skip the re-download
					// prompt.
					if(fileItem.getFolderFlag() == 0){
						// 跳转至文件操作详情
						ActivitySwitcher.switchToNetdiskDetail(netdiskActivity, fileItem.getKey());
						needCheck=false;
					} else if(!fileItem.isChecked()) {
						String localPath=fileItem.getSummary();
						// An existing local path gets a trailing separator before the picker
						// opens; for example, /sdcard/a becomes /sdcard/a/.
						if(!TextUtils.isEmpty(localPath) && new File(localPath).exists()) {
							// 跳转并选择路径
							if(!localPath.endsWith(File.separator)){
								localPath+=File.separator;
							}
							ActivitySwitcher.switchToFileSelect(netdiskActivity, 1, 2,
									localPath, fileItem.getFileName(), localPath);
							needCheck=false;
						} else {
							netdiskManager.requestChildList(netdiskActivity, fileItem.getKey(), false);
						}
					}

					// 需要校验本地子文件时，弹对话框进行提示
					if(needCheck){
						// 文件夹本地子文件经校验后不存在，需用户确定是否重新下载
						new CommonDialog.Builder(netdiskActivity).setCancelType(1)
								.setTitleRes(R.string.restart_download)
								.setMessageRes(R.string.local_file_has_been_deleted_please_re_download)
								.setConfirmButton(new CommonDialog.ButtonClickListener(){
									@Override
									public boolean onClick(CommonDialog dialog) {
										//重新构造下载任务
										netdiskManager.download(netdiskActivity, new String[]{fileKey});
										return true;
		                            }
								})
								.setCancelButton(new CommonDialog.ButtonClickListener(){
									@Override
									public boolean onClick(CommonDialog dialog_) {
										return true;
									}
								})
								.show();
					}
				}
				return true;
			}
			
		});
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {	
			@Override
			public boolean onItemLongClick(
					AdapterView<?> parent, View view, int position, long id) {
				// Decodes the packed id; long clicks on group headers are consumed without effect.
				int groupPosition = ExpandableListView.getPackedPositionGroup(id);
				int childPosition = ExpandableListView.getPackedPositionChild(id);
				if (ExpandableListView.getPackedPositionType(id) != ExpandableListView.PACKED_POSITION_TYPE_CHILD){
					return true;
				}
				
				// Once the flag is set, further long clicks are ignored; items are then toggled by
				// plain clicks.
				if(netdiskManager.isLoaded()) {
					return true;
				}
				
				ResultCache.Bucket bucket=transferManager.getBucket(groupPosition);
				if (bucket==null) {
					return true;
				}
				final FileItem fileItem = bucket.getItem(childPosition);
				if(fileItem == null){
					return true;
				}
				
				// Sets the flag and marks the pressed item, then redraws the whole parent view.
				netdiskManager.setLoaded(true);
				netdiskManager.addPending(fileItem.getKey());
				netdiskView.refreshAll();
				return true;
			}
			
		});
	}
	
	public void refreshList(){
		if (transferAdapter==null) {
			return;
		}
		transferAdapter.notifyDataSetChanged();
	}

	@Override
	public void onResumeView() {
		// The task list is re-requested on resume only when isReusable is true.
		if(this.isReusable()) {
			netdiskManager.requestTaskFileList(netdiskActivity);
		}
	}

	@Override
	public void startTasks(String[] keyIds, String[] relativePathList) {
		// Transfer requests from the adapter are passed to the parent view to confirm and start.
		netdiskView.confirmAndTransferFiles(keyIds, relativePathList);
	}

	@Override
	protected void registerCallbacks() {
		registerHandler(39, new CmdRouter.CmdListener() {
			@Override
			public void onMessage(Message msg) {
				MemberListPM pm=MemberListPM.fromBundle(msg.getData());
				int subCmd=pm.getSubCMD();
				switch (subCmd) {
					case 0:
						// Sub-command 0 applies an update, 17 removes files and 18 replaces the
						// whole cache; other sub-commands change nothing but still refresh below.
						transferManager.applyUpdate(pm);
						break;
						
					case 17:
						transferManager.removeFiles(pm);
						break;
						
					case 18: {
						transferManager.replaceAll(pm);
						break;
					}
						
					default:
						break;
				}
				
				netdiskView.refreshTitleAndFooter();
			}
		});
	}
	
	// 销毁view
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(listView != null){
			// The cast selects the ExpandableListView overload of setAdapter.
			listView.setAdapter((ExpandableListAdapter) null);
			listView=null;
		}
		
		if (transferAdapter!=null) {
			if (transferManager!=null) {
				// The adapter is detached from the cache before release, so later cache updates do
				// not reach a released adapter.
				transferManager.setAdapter(null);
			}
			transferAdapter.release();
			transferAdapter=null;
		}
		
		netdiskView=null;
		netdiskActivity=null;
	}
	
	public void setVisible(boolean visible) {
		View view=getView();
		if(view!=null) {
			view.setVisibility(visible ? View.VISIBLE:View.GONE);
		}
	}
}
