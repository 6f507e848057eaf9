/*
 * Shows company contacts as one alphabetical list with a letter sidebar and a pinned header
 * showing the current section letter. The manager supplies data through LetterContactsAdapter and
 * signals changes through listener key "0". A command handler for command 11, sub-command 15,
 * decides whether content is shown once loading ends. When the manager reports the data as not
 * loaded, onResumeView or reloadData hides the content and requests a refresh, and the loading
 * layout appears only if the manager accepts that request. The scroll listener moves the pinned
 * header and switches the adapter's update suppression on and off.
 */
package com.selnotec.main.view.companyContacts;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.adapter.company.LetterContactsAdapter;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.objmgr.list.CompanyContactManager;
import com.selnotec.main.processPM.ProcessPacket;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.widget.bar.SideBar;
import com.selnotec.main.widget.ConfirmDialogs.DataChangeListener;

//////////////////////////////////////////////////////////////////////////////
//                                                                          //
// @class desc 在企业通讯录界面的主view(根据字母顺序进行分组)                        //
//                                                                          //
//////////////////////////////////////////////////////////////////////////////
public class CompanyContactsByLetterView extends BaseView {

    private ListView listView;                          //列表view
    private View fragmentView = null;                   //整个内容view

    private LinearLayout topLayout;                     //头部布局
    private TextView topCharView,hintText;              //头部文本
    private SideBar sideBar;                            //侧边栏
    /**
     * Starts at -1, which firstVisibleItem never equals, so the first onScroll call always resets
     * the header.
     */
    private int lastFirstVisible = -1;                  //上一次第一个可见项的位置
    /**
     * True while the last list item is visible; set in onScroll and read in onScrollStateChanged.
     */
    private boolean locked = false;                     //列表已滚动到底部

    private RelativeLayout loadingLayout = null;        //加载中的布局

    private CompanyContactManager companyManager = null;//企业通讯录管理器
    private LetterContactsAdapter letterAdapter;                //列表适配器


    /**
     * 构造方法
     */
    public CompanyContactsByLetterView() {
        setLayoutRes(R.layout.act_company_contacts_by_letter);
    }

    /**
     * 创建view
     * @param compManager - 企业通讯录管理器
     */
    public static CompanyContactsByLetterView createView(BaseActivity activity, CompanyContactManager compManager) {

        CompanyContactsByLetterView view = new CompanyContactsByLetterView();
        // Assigned before attachActivity, which builds LetterContactsAdapter from this manager.
        view.companyManager = compManager;
        view.attachActivity(activity);
        view.inflateView();

        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity) {

        super.attachActivity(activity);
        letterAdapter = new LetterContactsAdapter(this.activity, companyManager);
    }

    //view初始化
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        fragmentView = rootView.findViewById(R.id.fragment);
        topLayout = (LinearLayout) rootView.findViewById(R.id.top_layout);
        topCharView = (TextView) rootView.findViewById(R.id.top_char);
        sideBar = (SideBar) rootView.findViewById(R.id.sidrbar);
        hintText = (TextView) rootView.findViewById(R.id.dialog);
        sideBar.setTextView(hintText);
        listView = (ListView) rootView.findViewById(R.id.rv_list);
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.rl_loading);

        //隐藏侧边栏与顶部布局
        sideBar.setVisibility(View.INVISIBLE);
        topLayout.setVisibility(View.INVISIBLE);

        setupListeners();

        return rootView;
    }

    //view被展示时
    @Override
    public void onResumeView() {

        super.onResumeView();

        boolean hasLoaded = companyManager.isCurrentLoaded();
        AppLogger.logFatal("companyContact~", "CompanyContactsByLetterView(onShow) : " + hasLoaded);

        // Not loaded: with state 3 the content is hidden and a refresh requested, with state 0 the
        // network error shows, and any other state shows a please-wait message; when loaded, the
        // list is just redrawn.
        if(!hasLoaded) {

            //如果 网络是可用的，LoadingVisible，否则，showMsg网络不可用
            if( activity.getMainApp().getNetworkMonitor().getState() == 3 ) {

                fragmentView.setVisibility(View.GONE);
                if(companyManager.notifyRefreshAllByLetter(activity)) {
                    loadingLayout.setVisibility(View.VISIBLE);
                }

            } else if(activity.getMainApp().getNetworkMonitor().getState() == 0) {
                activity.showMessageRes(R.string.net_error_please_check);
            } else {

                activity.showMessageRes(R.string.msg_loading_please_hold_on);
            }

        } else {
            letterAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 重新加载数据
     */
    public void reloadData() {

        boolean hasLoaded = companyManager.isCurrentLoaded();
        AppLogger.logFatal("companyContact~", "CompanyContactsByLetterView(reloadData) : " + hasLoaded);

        // Unlike onResumeView, the refresh is requested without checking network state.
        if(!hasLoaded) {

            fragmentView.setVisibility(View.GONE);
            if(companyManager.notifyRefreshAllByLetter(activity)) {
                loadingLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    //设置listener
    private void setupListeners() {

        //设置 ： 数据刷新监听器
        companyManager.setListener(String.valueOf(0), new DataChangeListener(){
            @Override
            public void onDataChanged(boolean goTop) {
                if(letterAdapter != null) letterAdapter.notifyDataSetChanged();
            }
            @Override
            public void onItemChanged(int dataIndex, int listIndex, String data) {
                if(letterAdapter != null) letterAdapter.notifyItemChanged(Integer.valueOf(data));
            }
        });

        //设置 ： 侧边栏的字母点击处理
        //将相应的字母到adapter中去获取相应的位置，然后setSelection（）即可
        sideBar.setOnTouchingLetterChangedListener( new SideBar.OnLetterChangedListener() {

            @Override
            public void onLetterChanged(char c) {

                // A result of -1 means the letter has no section, and the list keeps its position.
                int position = letterAdapter.getPositionForSection(c);
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });

        //设置 ： 点击列表项
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                companyManager.clickCompanyItem(activity, 0, position);
            }
        });

        //设置 ： 列表的滚动监听器
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            /*
             * 静止时，或已到底部时快速滑动，停止加载并刷新列表
             */
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

                if (letterAdapter != null) {
                    // Traced: IDLE gives false; FLING gives false only while locked; TOUCH_SCROLL,
                    // or FLING away from the bottom, gives true. The result is passed to
                    // setSuppressUpdates, and whenever it is false the whole list is also redrawn.
                    boolean loadEnabled = (scrollState == SCROLL_STATE_FLING && locked) || scrollState == SCROLL_STATE_IDLE ? false : true;
                    letterAdapter.setSuppressUpdates(loadEnabled);
                    AppLogger.logInfo("刷新测试, scrollState=" + scrollState + ", locked=" + locked);
                    if (!loadEnabled) {
                        letterAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // For example, with first visible 40, 10 visible and 50 total, the last row is
                // showing, so suppression is turned off at once and locked becomes true; an empty
                // list never locks.
                if (totalItemCount != 0 && visibleItemCount + firstVisibleItem == totalItemCount) {
                    letterAdapter.setSuppressUpdates(false);
                    locked = true;
                } else {
                    locked = false;
                }

                // The section value is a character code, so 65 would show "A" in the header, and
                // section + 1 looks up where the next letter's rows begin.
                int section = letterAdapter.getSectionForPosition(firstVisibleItem);

                //获取下一个section对应的Position
                int nextSecPosition = letterAdapter.getPositionForSection((section + 1));

                //当第一个可见项变化或为0时，重置顶部布局
                if (firstVisibleItem != lastFirstVisible || firstVisibleItem == 0) {

                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) topLayout.getLayoutParams();
                    params.topMargin = 0;
                    topLayout.setLayoutParams(params);
                    topCharView.setText(String.valueOf((char) section));
                }

                //下一个分组从下一项开始时，顶部布局随之被推上去
                if (nextSecPosition == firstVisibleItem + 1) {
                    View childView = view.getChildAt(0);
                    if (childView != null) {
                        int titleHeight = topLayout.getHeight();//获取顶部布局的高度
                        int bottom = childView.getBottom();//获取第一个可见子View的底部位置
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) topLayout.getLayoutParams();
                        if (bottom < titleHeight) {//数据往上滑动
                            float pushedDistance = bottom - titleHeight;//滑动距离
                            params.topMargin = (int) pushedDistance;
                            topLayout.setLayoutParams(params);
                        } else if (params.topMargin != 0) {
                            params.topMargin = 0;
                            topLayout.setLayoutParams(params);
                        }
                    }
                }
                // Kept for comparison on the next scroll callback.
                lastFirstVisible = firstVisibleItem;

            }
        });

        // The adapter is attached only after the listeners, and it receives a reference to the
        // list.
        listView.setAdapter(letterAdapter);
        letterAdapter.setListView(listView);
    }

    //注册指令监听器
    @Override
    protected void registerCallbacks() {

        registerHandler(11, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {

                ProcessPacket pp = ProcessPacket.fromBundle(msg.getData());
                int op = pp.getSubCMD();

                if (op == 15) {
                    // Only sub-command 15 for the company currently shown is handled; packets for
                    // any other company id are ignored. A positive getCount21 hides the loading
                    // layout and shows the content, sidebar and header. Zero hides them and the
                    // loading layout as well.
                    if (pp.getValue44(0) == companyManager.getCurrentCompanyId()) {
                        // getCount21 is compared against zero only: a positive value shows the
                        // content, and zero or a negative value hides everything.
                        if (pp.getCount21() > 0) {
                            loadingLayout.setVisibility(View.GONE);
                            fragmentView.setVisibility(View.VISIBLE);
                            sideBar.setVisibility(View.VISIBLE);
                            topLayout.setVisibility(View.VISIBLE);

                        } else {
                            loadingLayout.setVisibility(View.GONE);
                            fragmentView.setVisibility(View.GONE);
                            sideBar.setVisibility(View.INVISIBLE);
                            topLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        });
    }

    //界面释放
    @Override
    public void onReleaseView() {

        super.onReleaseView();

        fragmentView = null;
        listView = null;
        sideBar = null;
        hintText = null;
        topLayout = null;
        topCharView = null;
        // The scroll state returns to its initial values along with the dropped references.
        lastFirstVisible = -1;
        locked = false;

        loadingLayout = null;
        companyManager = null;

        // The adapter is released before the reference is dropped; the listener registered under
        // key "0" checks it for null afterwards.
        if(letterAdapter != null) {
            letterAdapter.release();
            letterAdapter = null;
        }
    }
}
