/*
 * Lists company contacts grouped by first letter in a RecyclerView, with a side letter bar for
 * jumping, a sticky top letter header that the next group pushes up, and a dialog on each contact
 * for setting its netdisk permission. Contact data lives in a ContactManager created in
 * attachActivity. onResumeView either requests the member list, depending on the network monitor
 * state, or refreshes the adapter. The reply to command 39, sub-command 35, switches between the
 * list and the empty state, and the side bar and header stay hidden until that reply arrives. The
 * first options item opens member selection for the netdisk manager's current mode.
 */
package com.selnotec.main.view.netdisk;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.adapter.netdisk.CompanyContactsAdapter;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.ToastUtils;
import com.selnotec.main.objmgr.list.ContactManager;
import com.selnotec.main.objmgr.list.NetdiskFileListManager;
import com.selnotec.main.processPM.MemberListPM;
import com.selnotec.main.serialization.selectMember.NetDiskPermissionSelectedItem;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.widget.bar.SideBar;
import com.selnotec.main.widget.ConfirmDialogs;
import com.selnotec.main.widget.newDialog.CommonDialog;

import java.util.ArrayList;

public class NetDiskPermissionView extends BaseView
{
    private View fragmentView;                                  /* 列表所在的布局 */
    private ContactManager permissionMgr;                      /* 联系人管理对象（ContactManager） */
    private RecyclerView recyclerView;                          /* 联系人列表（RecyclerView） */
    private CompanyContactsAdapter permissionAdapter;         /* 公司联系人列表adapter（CompanyContactsAdapter） */
    private SideBar sideBar;                                    /* 右侧字母表（SideBar） */
    private LinearLayout topLayout;                             /* 顶部字母栏（LinearLayout） */
    private TextView topChar;                                       /* 顶部显示字母（TextView） */
    private TextView dialogText;                                    /* 字母表上面的字母显示（TextView） */
    /**
     * Position of the first visible row at the previous onScrolled; the header's letter and margin
     * are reset only when this changes or the list is at position 0.
     */
    private int lastFirstPosition = -1;                         /* 上一次显示的条目 */
    /**
     * True while the adapter's last item is visible; while it is set, the SETTLING scroll state
     * counts as not scrolling and lets the adapter refresh.
     */
    private boolean locked;                                 /* 移动时是否被锁定 */
    private RelativeLayout loadingLayout;                       /* 加载成员的布局 */


    public NetDiskPermissionView()
    {
        setLayoutRes(R.layout.act_netdisk_permission);
    }

    public static NetDiskPermissionView newInstance(BaseActivity activity)
    {
        NetDiskPermissionView netDiskView = new NetDiskPermissionView();
        netDiskView.attachActivity(activity);

        return netDiskView;
    }

    @Override
    public void attachActivity(BaseActivity activity)
    {
        super.attachActivity(activity);

        /* 创建联系人管理对象 */
        permissionMgr = new ContactManager();
        permissionMgr.registerHandlers(activity);
        permissionAdapter = new CompanyContactsAdapter(this.activity, permissionMgr);
    }

    /**
     * 设置选择的条目在什么地方
     */
    public void setChooseId(int chooseId) {
        // -1 means no selection and leaves the manager's selection untouched.
        if (chooseId == -1)
            return;

        permissionMgr.setSelectedId(chooseId);
    }

    @Override
    public void onResumeView()
    {
        super.onResumeView();

        boolean dataReady = permissionMgr.isDataReady();
        AppLogger.logFatal("companyContact~", "CompanyContactsByLetterView(onShow) : " + dataReady);

        // Without data, the member list is requested only when the network monitor reports state
        // 3; state 0 shows the network-error message, and any other state shows the please-wait
        // message. When data is already present, the adapter just reloads it.
        if (!dataReady) {
            if (activity.getMainApp().getNetworkMonitor().getState() == 3) {
                permissionMgr.requestMemberList(activity);
            } else if(activity.getMainApp().getNetworkMonitor().getState() == 0) {
                activity.showMessageRes(R.string.net_error_please_check);
            } else {
                activity.showMessageRes(R.string.msg_loading_please_hold_on);
            }
        }
        else
            permissionAdapter.refreshData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        fragmentView = rootView.findViewById(R.id.fragment);
        topLayout = (LinearLayout) rootView.findViewById(R.id.top_layout);
        topChar = (TextView) rootView.findViewById(R.id.top_char);
        sideBar = (SideBar) rootView.findViewById(R.id.sidrbar);

        dialogText = (TextView) rootView.findViewById(R.id.dialog);
        sideBar.setTextView(dialogText);     //设置右侧边栏中间显示字母也通用

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_list);
        loadingLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_loading);

        // Both bars stay hidden until the member-list reply reports at least one member.
        sideBar.setVisibility(View.INVISIBLE);        //先隐藏右边栏和顶部栏
        topLayout.setVisibility(View.INVISIBLE);

        initListeners();
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Opens member selection with the netdisk manager's current mode and an empty initial
        // list; the method returns true for every item, whether or not it matched.
        if (item.getItemId() == R.id.item_first) {
            NetdiskFileListManager filelistMgr = this.activity.getMainApp().getNetdiskManager();
            NetDiskPermissionSelectedItem item1 = new NetDiskPermissionSelectedItem(filelistMgr.getMode(), new ArrayList<String>());
            ActivitySwitcher.switchToSelectMember(activity, item1);
        }

        return true;
    }

    private void initListeners() {
        /* 设置数据更新监听器 */
        permissionMgr.setListener(String.valueOf(0), new ConfirmDialogs.DataChangeListener() {
            @Override
            public void onDataChanged(boolean success) {
                if (permissionAdapter != null)
                    permissionAdapter.refreshData();
            }

            @Override
            public void onItemChanged(int index, int newCount, String startString) {
                /* 将列表滚到指定位置 */
                if (permissionAdapter != null)
                    permissionAdapter.scrollToLetter(Integer.valueOf(startString));
            }
        });

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnLetterChangedListener() {
            @Override
            public void onLetterChanged(char s)
            {
                //该字母首次出现的位置
                int position = permissionAdapter.getPositionForSection(s);
                if (position != -1) {
                    recyclerView.scrollToPosition(position);
                }
            }
        });

        permissionAdapter.setDataChangeListener(new CompanyContactsAdapter.DataChangeListener() {

        });

        permissionAdapter.setItemClickListener(new CompanyContactsAdapter.OnContactClickListener() {
            @Override
            public void onItemClick(View view, final int position, final int itemId) {
                //设置成员的读写互斥权限, 用码值区分
                final HashList<Integer, String> valueList = new HashList<>();
                valueList.putLast(0, "管理员");
                valueList.putLast(1, "普通成员");
                valueList.putLast(2, "访客");

                final HashList<Integer, String> infoList = new HashList<>();
                infoList.putLast(0, "可以删除文件，设置权限");
                infoList.putLast(1, "可以上传及下载文件");
                infoList.putLast(2, "仅能预览");

                new CommonDialog.Builder(activity).setTitle("权限设置").setGravity(1).setCancelType(2).setMultiItems(valueList, infoList, 0, new CommonDialog.IndexListener() {
                    //对应的下标，如预览为2
                    @Override
                    public void onIndexSelected(int index) {
                        NetdiskFileListManager filelistMgr = activity.getMainApp().getNetdiskManager();
                        // Shows the chosen label as a toast, then builds a member-list request
                        // with sub-command 36 that carries the contact's itemId and the index as a
                        // string under the netdisk manager's state key; addTask sends it.
                        ToastUtils.showMessage(activity.getMainApp(), valueList.get(index));

                        //设置好了后发送给服务器
                        MemberListPM pm1 = MemberListPM.create(36);
                        pm1.setCurrentMemberKey(itemId);
                        pm1.setMemberPermission(filelistMgr.getStateKey(), String.valueOf(index));

                        /* 发送cmd，同步给服务器 */
                        activity.addTask(pm1);
                    }
                }).show();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (permissionAdapter != null) {
                    //移动中【不能刷新】；静止时会刷新显示
                    boolean invalidate = 2 != newState || !locked;
                    invalidate = invalidate && newState != RecyclerView.SCROLL_STATE_IDLE;
                    permissionAdapter.setScrolling(invalidate);

                    AppLogger.logInfo("刷新测试, scrollState="+newState+", locked="+locked);

                    if (!invalidate) {
                        permissionAdapter.refreshData();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                if (manager instanceof LinearLayoutManager) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) manager;
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                    int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

                    //是否移动到了最后
                    if (permissionAdapter.getItemCount() != 0 && lastVisibleItemPosition + 1 == permissionAdapter.getItemCount()) {
                        //最后一个看完了，设置成不能刷新
                        permissionAdapter.setScrolling(false);
                        locked = true;
                    } else {
                        locked = false;
                    }

                    int headerChar = permissionAdapter.getSectionChar(firstVisibleItemPosition);
                    //获取下一个首字母不一样的的位置
                    int nextFirstVisiblePosition = permissionAdapter.getPositionForSection(headerChar + 1);

                    //第一次打开时。topChar需要显示
                    if (firstVisibleItemPosition != lastFirstPosition || firstVisibleItemPosition == 0) {
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) topLayout.getLayoutParams();
                        layoutParams.topMargin = 0;

                        topLayout.setLayoutParams(layoutParams);
                        topChar.setText(String.valueOf((char) headerChar));
                    }

                    //下一个字母分组紧跟在第一个可见条目之后
                    if (nextFirstVisiblePosition == firstVisibleItemPosition + 1) {

                        // Pushes the header up by the overlap: with a 40 px header and the first
                        // child's bottom at 25 px, topMargin becomes -15. Once the child's bottom
                        // is at or below the header height, the margin goes back to 0, and it is
                        // reassigned only if it is not already 0.
                        View childView = recyclerView.getChildAt(0);

                        //listview显示第一行时
                        if (childView != null) {
                            //getBottom():距离listview顶部的距离
                            //topView.getHeight():文字显示部分的高度
                            int top1 = topLayout.getHeight();
                            int top2 = childView.getBottom();
                            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) topLayout.getLayoutParams();
                            if (top2 < top1) { //小于时，说明需要move，因为top1不变
                                //top2-top1<0
                                layoutParams.topMargin = top2 - top1;  //移动了的距离
                                topLayout.setLayoutParams(layoutParams);  //刷新显示
                            } else {
                                //等于0或者大于0，说明不用move啊
                                if (layoutParams.topMargin != 0) {
                                    layoutParams.topMargin = 0;
                                    topLayout.setLayoutParams(layoutParams);
                                }
                            }
                        }
                    }

                    // Stored so that the next onScrolled resets the header only when the first
                    // visible row has changed.
                    lastFirstPosition = firstVisibleItemPosition;
                }
            }
        });

        // onScrolled casts the layout manager to LinearLayoutManager to find the visible
        // positions, and this is where that manager is set.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(permissionAdapter);

        /* 所要引用的ReclearView */
        permissionAdapter.setRecyclerView(recyclerView);
    }

    @Override
    protected void registerCallbacks()
    {
        super.registerCallbacks();
        // Handles command 39: sub-command 35 carries the member count. A positive count hides the
        // loading layout and shows the list, side bar and header; zero or less hides the list and
        // both bars.
        activity.registerHandler(39, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                 /* 接收服务端的信息 */
                 MemberListPM msgObj = MemberListPM.fromBundle(msg.getData());

                 switch(msgObj.getSubCMD()) {
                     /* 获取成员列表 */
                     case 35:
                         int memberNum = msgObj.getMemberNum();
                         msgObj.getCompanyKey();

                         Log.e("lalala", "memberNUm :" + memberNum);

                         if (memberNum > 0)
                         {
                             loadingLayout.setVisibility(View.GONE);
                             fragmentView.setVisibility(View.VISIBLE);
                             sideBar.setVisibility(View.VISIBLE);
                             topLayout.setVisibility(View.VISIBLE);
                         }
                         else  //没有联系人
                         {
                             fragmentView.setVisibility(View.GONE);
                             sideBar.setVisibility(View.INVISIBLE);
                             topLayout.setVisibility(View.INVISIBLE);
                         }
                 }
            }
        });
    }
}
