/*
 * Hosts the web-disk file browser: a ViewPager with one WebFileListChildView per tabTypes entry, a
 * row of seven tab labels with a sliding underline, and a bottom bar shown in select mode. The
 * shared WebFileListManager holds the hash key, current index, select mode and selection. Menu
 * items toggle the refresh flag or select mode, and refreshAllTabs pushes the new state to the
 * toolbar and to every created page. As the child Callback it relabels the delete button when the
 * selection count changes and routes delete requests, for one file or for all selected files,
 * through a confirmation dialog into fileManager.deleteFiles. A command-21 reply with sub-command
 * 19 is applied to the manager and then refreshes every page.
 */
package com.selnotec.main.view.webdisk;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.webdisk.WebFileListActivity;
import com.selnotec.main.adapter.webdisk.WebFileViewAdapter;
import com.selnotec.main.core.CmdListener;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objmgr.list.WebFileListManager;
import com.selnotec.main.processPM.FetchFileUrlRequest;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.widget.newDialog.ButtonOrientation;
import com.selnotec.main.widget.newDialog.CommonDialog;

public class WebFileListView extends BaseView implements WebFileListChildView.Callback
{
    //主界面的分组类别
    public static final int[] tabTypes = {101, 0, 1, 2, 3, 4, 100};

    //资源管理对象
    private WebFileListActivity listActivity = null;
    /**
     * Obtained from the main app in attachActivity, where registerHandlers is called on it with
     * the activity on each attach.
     */
    private WebFileListManager fileManager = null;

    //选项集合
    private ViewPager viewPager = null;
    private WebFileViewAdapter pagerAdapter = null;

    //标签绘制逻辑
    private TabIndicator tabBar = null;

    //选择状态，底部按钮
    private RelativeLayout selectBar = null;
    private TextView selectAllText = null;
    private Button deleteButton = null;

    //constructor.
    public WebFileListView()
    {
        setLayoutRes(R.layout.act_web_file);
    }

    //factory.
    public static WebFileListView create(BaseActivity activity)
    {
        WebFileListView listView = new WebFileListView();
        listView.attachActivity(activity);
        return listView;
    }

    //attach activity
    @Override
    public void attachActivity(BaseActivity activity)
    {
        super.attachActivity(activity);

        this.listActivity = (WebFileListActivity) activity;

        //絮取资源环境管理对象
        fileManager = listActivity.getMainApp().getWebFileListManager();
        fileManager.registerHandlers(listActivity);
    }

    //设置所属资源对象
    public void setRootPath(String hashKey)
    {
        // Forwards the key to fileManager.onMemberDelete; this view stores nothing itself.
        fileManager.onMemberDelete(hashKey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        //调用父类的事件
        super.onCreateView(inflater, container, savedInstanceState);

        //controls
        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        selectBar = (RelativeLayout) rootView.findViewById(R.id.selectBarRl);
        selectAllText = (TextView) rootView.findViewById(R.id.selectAllTv);
        deleteButton = (Button) rootView.findViewById(R.id.deleteBtn);

        //init tab bar
        tabBar = new TabIndicator();

        //事件处理
        bindEvents();

        //set adapter
        pagerAdapter = new WebFileViewAdapter(listActivity, this);
        // The adapter receives this view as well as the activity; getChildView on it is later used
        // to reach the pages by index, returning null for pages not yet created.
        viewPager.setAdapter(pagerAdapter);

        //return
        return rootView;
    }

    //事件处理
    private void bindEvents()
    {
        //select all
        selectAllText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

            }
        });

        //delete
        deleteButton.setOnClickListener(new View.OnClickListener()
        {
            // The bottom delete button passes a null item, which onFileSelected treats as a
            // request to delete every selected file.
            @Override
            public void onClick(View view)
            {
                //弹窗确定
                onFileSelected(null);
            }
        });

        //绑定下标的滚动事件
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
                if (tabBar != null)
                {
                    // Forwards live drag progress so the underline follows the finger between
                    // tabs.
                    tabBar.moveLine(position, positionOffset);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                //获取当前页码下标
                if (fileManager.getCurrentIndex() == position)
                {
                    return ;
                }

                AppLogger.logFatal("webFile~", "WebFileListView(onPageSelected) : " + fileManager.getCurrentIndex() + " --> " + position);

                //设置选择项
                tabBar.selectTab(position);
                if (tabBar != null)
                {
                    // setSelectedTab stores the index selectTab has just set; moveLine measures
                    // its offsets from this stored index.
                    tabBar.setSelectedTab(position);
                }
            }
        });
    }

    //处理菜单项
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch ( item.getItemId() )
        {
            case android.R.id.home:
            {
                listActivity.onBackClicked();
                break;
            }

            case R.id.item_first:
            {
                //刷新
                fileManager.toggleRefreshFlag();
                // After toggling the refresh flag, only the page at the manager's current index is
                // refreshed, and nothing happens if that page has not been created.
                int nIndex = fileManager.getCurrentIndex();
                WebFileListChildView childView = pagerAdapter.getChildView(nIndex);
                if (childView != null)
                {
                    childView.refreshData();
                }
                break;
            }

            // Select mode is held in the manager for all pages, so toggling it refreshes the
            // toolbar and every created page, not only the current one.
            case R.id.item_second:
            {
                //切换选择
                if ( pagerAdapter == null )
                    break;

                //switch mode
                fileManager.toggleSelectMode();

                //refresh
                refreshAllTabs();
                break;
            }
        }

        // Every branch, including unknown item ids, reports the menu event as handled.
        return true;
    }

    //在view显示到前台时更新标题并刷新当前页
    @Override
    public void onResumeView()
    {
        super.onResumeView();

        //update title & toolbar
        updateTitle();

        //refresh
        if (null != pagerAdapter)
        {
            int nIndex = fileManager.getCurrentIndex();

            // The current page is resumed by hand only when its index is not 0; resuming
            // re-subscribes its data listener and reruns its refreshData.
            if (nIndex != 0)
            {
                WebFileListChildView childView = pagerAdapter.getChildView(nIndex);
                if (childView != null)
                {
                    childView.onResumeView();
                }
            }
        }
    }

    //刷新整个界面
    private void refreshAllTabs()
    {
        // Toolbar first, then each page index from 0 to 6; pages the adapter has not created
        // return null and are skipped.
        updateToolbar();

        for ( int i = 0; i < tabTypes.length; i++ )
        {
            WebFileListChildView child = pagerAdapter.getChildView(i);
            if ( child != null )
                child.notifyDataChanged();
        }
    }

    //-------------------------------- 顶部 --------------------------------

    //更新界面顶部标题
    private void updateTitle()
    {
        String hashKey = fileManager.getHashKey();
        // A null hash key leaves both the toolbar and the title unchanged.
        if (hashKey == null)
            return;

        //update toolbar
        updateToolbar();

        int titleId = R.string.my_file;
        // An empty key keeps the my_file title; otherwise ChatTarget.parseType decides, with types
        // 1, 2 and 3 giving webfile_list and every other type giving offline_file.
        if ( hashKey.equals("") == false )
        {
            switch ( ChatTarget.parseType(hashKey) )
            {
                case 1:
                case 2:
                case 3:
                {
                    titleId = R.string.webfile_list;
                    break;
                }

                default:
                {
                    titleId = R.string.offline_file;
                    break;
                }
            }
        }

        //设置新标题
        listActivity.setTitle(titleId);
    }

    //更新工具条
    private void updateToolbar()
    {
        //set float button
        listActivity.getMenuHelper().setItem(1, false,
                fileManager.isSelectMode() ? R.string.cancel : R.string.choose);

        //是否打开了选择模式
        selectBar.setVisibility(fileManager.isSelectMode() ? View.VISIBLE : View.GONE);
    }

    //在选择模式下，选择的项目发生变化所触发的事件回调
    @Override
    public void getHeadLoader(int count)
    {
        // A count of 0 restores the plain delete label; otherwise the count fills the delete_n
        // format string, so 3 selected files puts 3 into that text.
        if (count == 0)
        {
            deleteButton.setText(R.string.delete);
        }
        else
        {
            deleteButton.setText(String.format(listActivity.getStringRes(R.string.delete_n), count));
        }
    }

    //删除指定的文件；item 为空时删除所有已选择的文件
    //   如果文件已经下载到本地，额外提供同时删除本地文件的选项
    @Override
    public void onFileSelected(final WebFileListManager.FileItem item)
    {
        //是否需要加真正删除
        boolean hasDownLoad = false;

        // A null item is the bulk delete from the bottom button and is refused with a message when
        // nothing is selected; a non-null item comes from a child page's long-press menu.
        if (item == null)
        {
            //没有选择任何文件，弹层提示需要选择至少一个文件
            if (fileManager.getSelectedCount() == 0)
            {
                listActivity.showMessageRes(R.string.please_select_file);
                return;
            }

            //检测所有被选择的文件是否已经被下载到本地
            hasDownLoad = fileManager.hasDownloadedFile(listActivity.getMainApp());
        }
        else
        {
            //是否已经下载
            hasDownLoad = item.isInDownloadDir(listActivity.getMainApp());
        }

        // The confirm and neutral buttons both pass the same item through, so null still means all
        // selected files; the boolean tells deleteFiles whether to remove downloaded local copies
        // as well.
        CommonDialog.Builder confirmDialog = new CommonDialog.Builder(activity)
                .setCancelType(2)
                .setTitleRes(R.string.confirm_delete_select_file)
                .setMessageRes(R.string.can_not_find_when_deleted)
                .setButtonOrientation(ButtonOrientation.HORIZONTAL)
                .setConfirmButtonRes(R.string.delete, new CommonDialog.ButtonClickListener()
                {
                    @Override
                    public boolean onClick(CommonDialog dialog)
                    {
                        fileManager.deleteFiles(listActivity, false, item);
                        return true;
                    }
                })
                .setCancelButtonRes(R.string.cancel, new CommonDialog.ButtonClickListener()
                {
                    @Override
                    public boolean onClick(CommonDialog dialog)
                    {
                        //do nothing
                        return true;
                    }
                });

        // The third button is added only when a downloaded copy exists, and the buttons then
        // switch to a vertical layout, overriding the horizontal setting above.
        if (hasDownLoad)
        {
            confirmDialog.setNeutralButtonRes(R.string.delete_msg_and_loaded_file, new CommonDialog.ButtonClickListener()
            {
                @Override
                public boolean onClick(CommonDialog dialog)
                {
                    fileManager.deleteFiles(listActivity, true, item);
                    return true;
                }
            }).setButtonOrientation(ButtonOrientation.VERTICAL);
        }
        confirmDialog.show();
    }

    //-------------------------------- with C core --------------------------------

    //注册关注的后台消息
    @Override
    protected void registerCallbacks()
    {
        //删除云端文件
        registerHandler(21, new CmdListener()
        {
            @Override
            public void onMessage(Message msg)
            {
                //解析后台返回的通信协议对象
                FetchFileUrlRequest info = FetchFileUrlRequest.fromBundle(msg.getData());

                //选出目的回复，并执行
                switch ( info.getSubCMD() )
                {
                    case 19:
                    {
                        // The manager applies the deletion reply first, so the pages redraw from
                        // its updated lists.
                        fileManager.onFilesDeleted(info);

                        //所有分组界面需要刷新
                        refreshAllTabs();
                        break;
                    }

                    default:
                        break;
                }
            }
        });
    }

    //-------------------------------- 标签绘制辅助类 --------------------------------

    private class TabIndicator implements View.OnClickListener
    {
        //已经载入的视图集合
        private HashList<Integer, TextView> tabViews = null;

        //tab line
        private ImageView tabLine = null;

        //宽度
        private float tabWidth = 0.0f;

        //当前所选中的下标
        private int selectedTab = 0; //默认为第一栏

        /**
         * Labels are stored under keys 0 to 6 in the same order as the pager pages, and onClick
         * relies on getAt returning them in that order so a label's index equals its page number.
         */
        TabIndicator()
        {
            //init
            tabViews = new HashList<>();

            //TextView 0
            TextView tv_all = (TextView) rootView.findViewById(R.id.tv_all);
            tv_all.setOnClickListener(this);
            tabViews.putLast(0, tv_all);

            //TextView 1
            TextView tv_folder = (TextView) rootView.findViewById(R.id.tv_folder);
            tv_folder.setOnClickListener(this);
            tabViews.putLast(1, tv_folder);

            //TextView 2
            TextView tv_doc = (TextView) rootView.findViewById(R.id.tv_doc);
            tv_doc.setOnClickListener(this);
            tabViews.putLast(2, tv_doc);

            //TextView 3
            TextView tv_image = (TextView) rootView.findViewById(R.id.tv_image);
            tv_image.setOnClickListener(this);
            tabViews.putLast(3, tv_image);

            //TextView 4
            TextView tv_video = (TextView) rootView.findViewById(R.id.tv_video);
            tv_video.setOnClickListener(this);
            tabViews.putLast(4, tv_video);

            //TextView 5
            TextView tv_audio = (TextView) rootView.findViewById(R.id.tv_audio);
            tv_audio.setOnClickListener(this);
            tabViews.putLast(5, tv_audio);

            //TextView 6
            TextView tv_others = (TextView) rootView.findViewById(R.id.tv_others);
            tv_others.setOnClickListener(this);
            tabViews.putLast(6, tv_others);

            //tab line
            tabLine = (ImageView) rootView.findViewById(R.id.iv_tab_anime_line);

            //layout
            layoutLine();
        }

        //计算并设置起始位置与宽度
        void layoutLine()
        {
            //计算屏幕的像素宽度
            DisplayMetrics dm = new DisplayMetrics();
            listActivity.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);

            //设置控件的宽度
            ViewGroup.LayoutParams lp = tabLine.getLayoutParams();
            // The screen width is split evenly across the tabTypes entries using integer division,
            // so 1080 pixels over 7 tabs gives 154 rather than 154.29.
            tabWidth = dm.widthPixels / tabTypes.length;
            lp.width = (int)tabWidth;
            tabLine.setLayoutParams(lp);
        }

        //设置标签下标
        void setSelectedTab(int index)
        {
            selectedTab = index;
        }

        //根据ViewPage的滚动改变线条
        void moveLine(int position, float positionOffset)
        {
            //设置左边距
            LinearLayout.LayoutParams line01 = (LinearLayout.LayoutParams) tabLine.getLayoutParams();
            float nXOffset = tabWidth * positionOffset;
            float nHeadOffset = tabWidth * selectedTab;
            // The underline starts at selectedTab times tabWidth. Dragging forward, the pager
            // reports position equal to selectedTab and the line moves right by the offset;
            // dragging back, it reports the previous page and the line moves left by tabWidth
            // minus the offset. With tabWidth 154 and selectedTab 2, forward at offset 0.5 gives
            // 308 + 77 = 385, and back toward page 1 at offset 0.5 gives 308 - 77 = 231.
            line01.leftMargin = (int)(nHeadOffset + (position == selectedTab ? nXOffset : -(tabWidth - nXOffset)));
            tabLine.setLayoutParams(line01);
        }

        //选中某个标签下标
        void selectTab(int index)
        {
            //相同的就没有必要再操作
            if (selectedTab == index)
            {
                return;
            }

            //unselect
            TextView textView = tabViews.get(selectedTab);
            if (textView != null)
            {
                // The old label turns gray and the new one dodger blue; an index with no stored
                // label is skipped.
                textView.setTextColor(listActivity.getColorRes(R.color.gray));
            }

            //选中
            selectedTab = index;

            //select
            textView = tabViews.get(selectedTab);
            if (textView != null)
            {
                textView.setTextColor(listActivity.getColorRes(R.color.dodgerblue));
            }
        }

        //点击触发的事件回调
        @Override
        public void onClick(View v)
        {
            // The clicked view is matched by identity against each stored label, and its position
            // in tabViews is taken as the page number.
            int nPageCount = (tabViews == null) ? 0 : tabViews.size();

            for (int i = 0; i < nPageCount; i++)
            {
                TextView textView = tabViews.getAt(i);
                if (v == textView)
                {
                    // selectTab runs first, so the colors change here and the selectTab call in
                    // onPageSelected then finds the index unchanged and returns early.
                    tabBar.selectTab(i); //更新标签文字颜色

                    //设置页面下标，ViewPager 控件自动触发 onPageSelect
                    viewPager.setCurrentItem(i, false);
                    return;
                }
            }
        }
    }
}
