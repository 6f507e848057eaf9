/*
 * Shows details of a file on local storage: its name, an icon chosen from the name, its formatted
 * size and a fixed state text, plus an action bar offering to open, forward or save it. The path
 * comes from setFilePath, and the panel is filled only in onResumeView through refreshFileInfo, so
 * the path must be set before the view resumes for the details to appear. Actions arrive as clicks
 * whose Integer tag selects what to do.
 */
package com.selnotec.main.view.webdisk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.webdisk.WebFileLocalActivity;
import com.selnotec.main.chatMsg.segment.WebFileParser;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.FileUtils;
import com.selnotec.main.misc.SizeUtils;
import com.selnotec.main.serialization.selectMember.transponder.TransponderLocalFileItem;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.widget.ActionBar2;
import com.selnotec.main.widget.DownloadProgressView;

import java.io.File;

/*
   本地文件查看页面 - LocalViewer
*/

public class WebFileLocalView extends BaseView
{
    //发生绑定的交互环境
    private WebFileLocalActivity localActivity = null;

    //文件路径
    private String filePath = "";

    //ActionBar的样式
    private ActionBar2 fileNameBar = null;

    //下载进度控件
    private DownloadProgressView actionBar = null;

    //文件类型图标
    private ImageView fileIcon = null;

    //文件名
    private TextView fileNameText = null;

    //文件大小
    private TextView fileSizeText = null;

    //文件状态
    private TextView fileStateText = null;

    //正在加载中，假状态交互
    private ProgressBar loadingBar = null;

    //constructor.
    public WebFileLocalView()
    {
        setLayoutRes(R.layout.file_view_page);
    }

    public static WebFileLocalView create(BaseActivity activity)
    {
        WebFileLocalView fileViewPage = new WebFileLocalView();
        fileViewPage.attachActivity(activity);

        return fileViewPage;
    }

    @Override
    public void attachActivity(BaseActivity activity)
    {
        super.attachActivity(activity);

        // The cast means this view can only be attached to a WebFileLocalActivity; any other
        // activity throws ClassCastException.
        this.localActivity = (WebFileLocalActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        //调用父类的事件
        super.onCreateView(inflater, container, savedInstanceState);

        //progress loading.
        loadingBar = (ProgressBar) rootView.findViewById(R.id.progress_loading);

        //create controls
        fileNameBar = new ActionBar2(rootView, localActivity);
        // In this view the download progress control is only ever told to hide its progress
        // layout.
        actionBar = new DownloadProgressView(rootView, localActivity);

        //get controls
        fileIcon = (ImageView) rootView.findViewById(R.id.web_file_image);
        fileNameText = (TextView) rootView.findViewById(R.id.web_file_name);
        fileSizeText = (TextView) rootView.findViewById(R.id.web_file_size);
        fileStateText = (TextView) rootView.findViewById(R.id.web_file_state);

        //绑定事件回调
        bindActions();

        //return
        return rootView;
    }

    //绑定事件回调
    private void bindActions()
    {
        //全部的按钮点击事件处理
        fileNameBar.setItemClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Object tag = v.getTag();
                // Clicks whose tag is missing or not an Integer are ignored.
                if (tag
                        == null || !(tag
                        instanceof Integer))
                {
                    return;
                }

                int id = (Integer) tag
                        ;
                AppLogger.logDebug("webFileView, item Click = " + id);

                // Tag 14 opens the file with FileUtils.openFile, 13 forwards it to a member
                // picker, and 15 only shows the undone_work message; any other tag does nothing.
                switch (id)
                {
                    //使用本地文件打开
                    case 14:
                    {
                        //打开内置选择器
                        FileUtils.openFile(localActivity, filePath);
                        break;
                    }

                    //转发
                    case 13:
                    {
                        // Forwarding is refused with a message when the main app has no
                        // WebFileListManager; otherwise the single path is wrapped in a
                        // one-element array for TransponderLocalFileItem.
                        if (localActivity.getMainApp().getWebFileListManager() == null)
                        {
                            localActivity.showMessage(localActivity.getStringRes(R.string.cannot_send_webfile));
                            return;
                        }

                        //segue to transponder
                        String[] paths = {filePath};
                        ActivitySwitcher.switchToSelectMember(localActivity, new TransponderLocalFileItem(paths));
                        break;
                    }

                    //保存到云盘
                    case 15:
                    {
                        localActivity.showMessage(localActivity.getStringRes(R.string.undone_work));
                        break;
                    }
                }
            }
        });
    }

    //设置文件路径
    public void setFilePath(String filePath)
    {
        this.filePath = filePath;
        // The log line records whether the file exists at the moment the path is set.
        AppLogger.logTrace("测试", "WebFileLocalView, setFilePath, " + this.filePath + ", " + new File(this.filePath).exists());
    }

    @Override
    public void onResumeView()
    {
        super.onResumeView();

        //刷新文件信息
        refreshFileInfo(this.filePath);
    }

    //刷新面板中的文件信息
    private void refreshFileInfo(String filePath)
    {
        // A null or empty path returns before the loading bar is hidden, so the panel keeps
        // showing its loading state.
        if (filePath == null || filePath.equals(""))
        {
            return;
        }
        File file = new File(filePath);

        //文件不存在或者是目录
        boolean bFailedLoad = !file.exists() || file.isDirectory();

        //隐藏正在加载中
        loadingBar.setVisibility(View.GONE);

        // A missing file or a directory blanks every text field, shows the unknown icon, hides the
        // progress layout and gives the action bar an empty name.
        if (bFailedLoad)
        {
            //无文件数据反馈
            fileNameText.setText("");
            fileIcon.setImageResource(R.drawable.icon_small_unknow);
            fileSizeText.setText("");
            fileStateText.setText("");

            //不显示进度条控件
            actionBar.setProgressLayoutVisible(false);

            //不显示ActionBar
            fileNameBar.showTextActions("");

            return;
        }
        fileNameText.setText(file.getName());
        fileIcon.setImageResource(WebFileParser.iconForName(file.getName()));//获取文件图标
        // file.length() is the size in bytes, which SizeUtils.formatSize turns into display text.
        fileSizeText.setText(SizeUtils.formatSize(file.length()));//文件大小
        fileStateText.setText(localActivity.getStringRes(R.string.web_file_save_forever));//文件期限

        //隐藏进度条控件
        actionBar.setProgressLayoutVisible(false);

        //显示 ActionBar
        fileNameBar.showTextActions(file.getName());
    }
}
