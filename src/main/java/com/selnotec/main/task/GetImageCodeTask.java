/*
 * Fetches an image verification payload over HTTP and feeds it into the login flow. execute()
 * downloads a string from the image-verify URL, passing the device's unique ID as the device query
 * parameter. attach() wraps a non-empty result in a LoginRequest created with 30 and sends it
 * through CoService.
 */
package com.selnotec.main.task;

import android.content.Context;
import android.text.TextUtils;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.EmulatorDetector;
import com.selnotec.main.misc.ServerUrls;
import com.selnotec.main.net.DownloadConfig;
import com.selnotec.main.net.Downloader;
import com.selnotec.main.processPM.LoginRequest;
import com.selnotec.main.task.taskMgr.BaseTask;

public class GetImageCodeTask extends BaseTask {
    private CoService coService = null;
    private String imageCode = null;

    public GetImageCodeTask(CoService coService) {
        super("getResultForGetImageCode");
        this.coService = coService;
    }

    @Override
    public void execute() {
        AppLogger.logFatal("debugTest", "KPW CCGetImageCodeTask(onHandle) : CCMacro.getSelectedRegisterUrl() " + ServerUrls.getWebBaseUrl());
        // The task's starter is handed to the download as its controller, so the download runs
        // under the same task control as this task.
        DownloadConfig downloadConfig = DownloadConfig.Builder.create().setTimeout(1000).setTaskController(this.starter).build();
        this.imageCode = Downloader.getString(ServerUrls.getImageVerifyUrl() + "?device=" + EmulatorDetector.getDeviceUniqueId(this.coService), downloadConfig);
    }

    @Override
    public void attach(Context context) {
        // Covers both a failed download and a second attach() after the code was already sent and
        // cleared.
        if (TextUtils.isEmpty(this.imageCode)) {
            AppLogger.logInfo("KPW GetImageCodeTask ImageCode is null");
            return;
        }
        LoginRequest loginRequest = LoginRequest.create(30);
        loginRequest.setImageCodeHttpResult(this.imageCode);
        this.coService.sendPm(loginRequest);
        // Clearing the field means a repeated attach() sends nothing until execute() fetches a new
        // code.
        this.imageCode = null;
    }
}
