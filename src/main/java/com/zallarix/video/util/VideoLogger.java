/*
 * Logging sink with two modes: the no-argument and tag constructors send every message to logcat,
 * while the Context constructor sets up Logger to write into a log file under logDirectory and
 * records a launch banner describing the app and device. Each log method prefixes the sub-tag onto
 * the message and routes it by useLogcat.
 */
package com.zallarix.video.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.zallarix.video.xlog.LogConfiguration;
import com.zallarix.video.xlog.Logger;
import com.zallarix.video.xlog.formatter.LogFormatter;
import com.zallarix.video.xlog.printer.AndroidLogPrinter;
import com.zallarix.video.xlog.printer.file.FilePrinter;
import com.zallarix.video.xlog.printer.naming.FixedNameGenerator;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoLogger implements LogSink {

    private static String tag = "VideoLibrary";
    public final static String logDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/dymediasdk/videolib";
    /**
     * Fixed at construction; true sends entries to android.util.Log, false sends them to Logger.
     */
    private boolean useLogcat;

    public VideoLogger(){
        useLogcat = true;
    }

    public VideoLogger(String tag){
        this.tag = tag;
        useLogcat = true;
    }

    /**
     * Builds the file name from the current time run through a SimpleDateFormat, with a .log
     * suffix.
     */
    public String createLogFileName(){
        long t = System.currentTimeMillis();
        Date d = new Date(t);
        SimpleDateFormat s = new SimpleDateFormat("");
        String date = s.format(d);
        return ""+date+".log";
    }

    public VideoLogger(Context c){
        useLogcat = false;
        String name = logDirectory + "/"+ createLogFileName();
        // Splits the full path at its last slash into folder and file name for the file printer.
        int index = name.lastIndexOf("/");
        String folder = null;
        String fileName = null;
        if( index >0 ){
            folder = name.substring( 0, index );
            fileName = name.substring( index + 1, name.length());
        }
        // Logger is configured with an AndroidLogPrinter and a FilePrinter that writes into folder
        // under the fixed fileName through LogFormatter.
        if( folder != null && fileName != null)
            Logger.init(
                new LogConfiguration.Builder().setLogLevel(2)
                        .setTag(tag).build(),
                new AndroidLogPrinter(),
                new FilePrinter.Builder(new File( folder ).getPath())
                        .setNameGenerator(new FixedNameGenerator(fileName))
                        .setFormatter(new LogFormatter()).build()
            );
        else
            Log.e(tag, "Log path error! path:"+name);

        PackageManager pm = c.getPackageManager();
        PackageInfo info = null;
        try {
            // A missing package is only printed; the version line below is then skipped.
            info = pm.getPackageInfo( c.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch( PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
        // The banner goes through info, so in this mode it is written through Logger.
        info(tag, "============================VideoSession Launch============================");
        if( info != null)
            info(tag,"App Version:"+ info.versionName + "_" + info.versionCode);
        info(tag, "OS version:" + android.os.Build.VERSION.RELEASE + "_" + android.os.Build.VERSION.SDK_INT);
        info(tag,"Vendor:" + android.os.Build.MANUFACTURER);
        info(tag,"Model:" + android.os.Build.MODEL);
        info(tag,""+ Build.CPU_ABI);
        info(tag, "===========================================================================");

    }


    @Override
    public void warnThrowable(String subTag, Throwable e){
        if( useLogcat)
            Log.w(tag, "["+subTag+"]", e);
        else
            Logger.logThrowable(tag, e);
    }

    @Override
    public void warn(String subTag, String msg){
        if( subTag != tag)
            msg = "" + subTag + "]>>" + msg;

        if( useLogcat)
            Log.w(tag, msg);
        else
            Logger.warn(msg);
    }

    @Override
    public void error(String subTag, String msg){
        if( subTag != tag)
            msg = "" + subTag + "]>>" + msg;
        if( useLogcat)
            Log.e(tag, msg);
        else
            Logger.error(msg);
    }

    @Override
    public void debug(String subTag, String msg){
        if( subTag != tag)
            msg = "" + subTag + "]>>" + msg;
        if( useLogcat)
            Log.d(tag, msg);
        else
            Logger.debug(msg);
    }

    @Override
    public void info(String subTag, String msg){
        if( subTag != tag)
            msg = "" + subTag + "]>>" + msg;
        if( useLogcat)
            Log.i(tag, msg);
        else
            Logger.info(msg);
    }
}
