/*
 * Implements the logger interface on top of Mars Xlog, writing each process's logs to its own
 * files. init must run before any logging. It picks a log directory, cache directory and file-name
 * prefix by comparing the current process name with the package name and a push-service suffix,
 * opens Xlog with them, and installs Xlog as the Log backend. The four level methods put the
 * buildt argument in front of each message and log under one fixed tag.
 */
package com.selnotec.main.utils;

import android.content.Context;
import android.os.Environment;

import com.tencent.mars.xlog.Log;
import com.tencent.mars.xlog.Xlog;
import com.jallenia.pushservice.sdk.misc.ILogger;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.ProcessUtil;

public class XlogLogger implements ILogger {

    /**
     * Evaluated when the class loads. The cache paths below sit under external storage, and the
     * log paths sit under the app's internal files directory.
     */
    private static final String STORAGE_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();
    private String TAG = "MyLogger";

    @Override
    public void init(Context context) {
        final String processName = ProcessUtil.getCurrentProcessName();

        final String logPath;//Xlog 日志文件的路径
        final String cachePath;
        final String prefixPath;//日志文件名字的前缀
        // The main process runs under the package name itself. Any process matching neither this
        // nor the push-service suffix goes to the child branch.
        if(processName.equals(MainApp.getInstance().getPackageName()))//区分主进程日志和子进程日志
        {
            logPath = context.getFilesDir() +"/xlog/"+"mainprocess";
            cachePath= STORAGE_ROOT+"/mars/xlog/mainprocess";
            prefixPath = "Mars_main_log";
        }else if(processName.endsWith("zallarix_push_service"))
        {
            logPath = context.getFilesDir() +"/xlog/"+"pushprocess";
            cachePath= STORAGE_ROOT+"/mars/xlog/pushprocess";
            prefixPath = "Mars_push_log";
        }else
        {
            logPath = context.getFilesDir() +"/xlog/"+"childprocess";
            cachePath= STORAGE_ROOT+"/mars/xlog/childprocess";
            prefixPath = "Mars_child_log";
        }

        //init xlog
        Xlog.open(true, 1, 0, logPath, cachePath, prefixPath,
                "5afed37e7f1aa67bff1cb3533417e34049e4b9af1008979d0db7cda0e286b0055fdd1bd3cd1547cd16e4ec4c60cea495a5c6d2328cb3260e42bf837a4fe3d424");

        // Console output is turned off after opening, so messages go only to the files.
        Xlog.setConsoleLogOpen(false);
        // Sends all later Log calls to the Xlog appender.
        Log.setLogImp(new Xlog());
    }

    @Override
    public void info(String buildt, String msg) {
        // Every level logs under the fixed tag "MyLogger" and puts buildt into the message as
        // "buildt : msg".
        Log.i(TAG, buildt + " : " + msg);
    }

    @Override
    public void debug(String buildt, String msg) {
        Log.d(TAG, buildt + " : " + msg);
    }

    @Override
    public void warn(String buildt, String msg) {
        Log.w(TAG, buildt + " : " + msg);
    }

    @Override
    public void error(String buildt, String msg) {
        Log.e(TAG, buildt + " : " + msg);
    }
}
