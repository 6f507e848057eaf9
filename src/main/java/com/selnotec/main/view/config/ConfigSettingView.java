/*
 * Hosts a settings screen that puts a SettingView2 controller into the layout's container and acts
 * as its SettingHost. The controller gets the activity, a flag for whether user data exists, and
 * this view as host. sync saves the controller, the static config values and the pushed settings,
 * and refresh runs sync before the controller's pending actions. A background message with
 * sub-command 4 installs an APK from a given path.
 */
package com.selnotec.main.view.config;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.FileUtil;
import com.selnotec.main.misc.FileUtils;
import com.selnotec.main.misc.setting.SettingHost;
import com.selnotec.main.misc.setting.SettingLoader;
import com.selnotec.main.misc.setting.SettingView2;
import com.selnotec.main.misc.setting.StaticConfigStore;
import com.selnotec.main.processPM.SharedDataMessage;
import com.selnotec.main.view.BaseView;

import java.io.File;

/** 设置界面
 * @description 系统设置项的界面
 */
public class ConfigSettingView extends BaseView implements SettingHost
{
    private BaseActivity settingActivity          = null;                       // Activity引用
    private SettingView2 settingController      = null;                 // 设置控制器

    public ConfigSettingView()
    {
        setLayoutRes(R.layout.layout_config_setting);
    }

    /** @描述 创建一个SettingView
     */
    public static ConfigSettingView create(BaseActivity activity)
    {
        ConfigSettingView view = new ConfigSettingView();
        view.attachActivity(activity);
        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity)
    {
        super.attachActivity(activity);
        settingActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        // 找到布局容器，并创建设置控制器
        LinearLayout container2 = (LinearLayout) rootView.findViewById(R.id.layout);
        // The second argument is true only when the app has user data when the view is created.
        settingController = new SettingView2(settingActivity,settingActivity.getMainApp().getUserViewData() != null,this);
        settingController.addToLayout(container2);

        return rootView;
    }

    @Override
    public void onReleaseView()
    {
        super.onReleaseView();
        if(settingController != null)
        {
            settingController.release();
            settingController = null;
        }
        settingActivity = null;
    }

    /** @描述 刷新设置界面
     */
    public void refresh()
    {
        // 进行参数保存
        sync();

        // Saving runs first, so pending actions see the saved values.
        if(settingController != null) settingController.runPendingActions();
    }

    @Override
    public BaseActivity getHostActivity()
    {
        return settingActivity;
    }

    @Override
    protected void registerCallbacks()
    {
        // 注册后台消息
        registerHandler(28, new CmdRouter.CmdListener ()
        {
            @Override
            public void onMessage(Message msg)
            {
                // Only sub-command 4 of message 28 is handled; any other is ignored.
                final SharedDataMessage dataMessage = SharedDataMessage.fromBundle(msg.getData());

                switch (dataMessage.getSubCMD())
                {
                    case 4:   // 安装测试包
                    {
                        final String path = dataMessage.getFirstText();
                        AppLogger.logTrace("config_debug", "ConfigSettingView:onBackGroundMsg:96:path="+path);
                        // An empty path or a missing file shows an error message and installs
                        // nothing.
                        if(TextUtils.isEmpty(path) || !FileUtil.fileExists(path))
                        {
                            settingActivity.showMessage("安装测试包出错，请重试");
                            return;
                        }

                        // 安装APK
                        FileUtils.installApk(settingActivity, new File(path));
                    }
                    break;
                }
            }
        });
    }

    @Override
    public void sync()
    {
        // With no controller, before onCreateView or after release, sync saves nothing.
        if(settingController != null)
        {
            settingController.save();
            // The controller saves first, then the static values, then the settings are pushed,
            // each step working from what the previous one stored.
            StaticConfigStore.saveStaticValues(settingActivity);
            SettingLoader.pushSettings(settingActivity);
        }
    }
}
