/*
 * Forwards app statistics to a shared StatisticsCollector instance. init must run first. Until it
 * stores the collector, every other method checks isReady and does nothing. Most methods are
 * direct pass-throughs. The picture upload report turns the network type into text and back, then
 * builds its detail string and sends a value event on a new thread.
 */
package com.selnotec.main.misc;

import android.content.Context;

import com.zallarix.statisticscollectorlib.core.StatisticsCollector;
import com.zallarix.statisticscollectorlib.util.Logger2;
import com.selnotec.main.core.CoService;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.net.NetWorkStateMgr;

public class StatisticsHelper {
    /**
     * Set only by init; while null, every report is skipped.
     */
    private static StatisticsCollector collector = null;

    public static void init(Context context, int appId) {
        // Calling init again replaces the stored collector with whatever getInstance returns for
        // the new arguments.
        collector = StatisticsCollector.getInstance(context, appId);
    }

    private static boolean isReady() {
        return collector != null;
    }

    public static void setUserId(String userId) {
        // Logged both before and after the readiness check, so the log shows whether the ID was
        // dropped because init had not run.
        Logger2.log("StatisticsHelper setUserId userId1 : " + userId);
        if (isReady()) {
            Logger2.log("StatisticsHelper setUserId userId2 : " + userId);
            collector.setUserId(userId);
        }
    }

    public static void setDebug(boolean isDebug) {
        if (isReady()) {
            collector.setIsDebug(isDebug);
        }
    }

    public static void start() {
        if (isReady()) {
            collector.startUpload();
        }
    }

    /**
     * 保存用户信息
     *
     * @param sex       性别
     * @param age       年龄
     * @param userType  用户类型
     * @param regTime   注册时间
     */
    public static void saveUserInfo(int sex, int age, int userType, long regTime) {
        if (isReady()) {
            // The final argument is passed as null.
            collector.saveUserInfo(sex, age, userType, regTime, null);
        }
    }

    /**
     * Reports count event 1 (entrance 0) through the collector's startUploadDefault, which caches
     * it and resends it once the service connects. It neither stops the collector nor uploads.
     */
    public static void reportDefaultCountEvent() {
        if (isReady()) {
            collector.startUploadDefault();
        }
    }

    /**
     * 计数事件
     *
     * @param indexId   已定义的枚举ID
     * @param entranceId 入口ID
     */
    public static void reportCount(int indexId, int entranceId) {
        if (isReady()) {
            // indexId and entranceId pass straight through, with null as the final argument.
            collector.onCountEvent(indexId, entranceId, null);
        }
    }


    /**
     *
     * @param pic_serverip  图片服务器地址
     * @param pic_key       图片名称 就上传的文件名
     * @param file_path     图片路径
     * @param start_time    图片开始上传时间
     * @param end_time      图片上传完成时间
     * @param pic_size      图片大小
     */
    public static void reportImageTime( String pic_serverip, String pic_key, String file_path, long start_time, long end_time, long pic_size){
        // Passes the network type (NetWorkStateMgr) as its number text.
        reportPicUpload(String.valueOf(CoService.getInstance().getNetStateMgr().getNetworkType()), pic_serverip, pic_key, file_path, start_time, end_time, pic_size);
    }

    /**
     * 图片上传时间和图片大小的统计
     * @param i_iNetType    网络类型（数字文本，解析失败时使用当前网络类型）
     * @param pic_serverip  图片服务器地址
     * @param pic_key       图片名称
     * @param file_path     图片路径
     * @param start_time    图片开始上传时间
     * @param end_time      图片上传完成时间
     * @param pic_size      图片大小
     */
    public static void reportPicUpload(final String i_iNetType, final String pic_serverip, final String pic_key, final String file_path, final long start_time, final long end_time, final long pic_size ) {
        // 统计图片上传时间
        final int iNetType = parseIntOrDefault(i_iNetType);
        // The network type is parsed on the calling thread before this check. The rest runs on a
        // fresh thread for each call, so the device ID, network code and version lookups stay off
        // the caller's thread.
        if (isReady()){
            new Thread(
                    new Runnable() {
                        @Override public void run() {
                            String strDeviceID = EmulatorDetector.getDeviceUniqueId( MainApp.getInstance() );
                            // This reading is separate from iNetType and is taken from
                            // NetWorkStateMgr.getNetworkCode at send time.
                            int iNetworkTypeReal = NetWorkStateMgr.getNetworkCode();

                            String strVersionName = VersionUtil.getVersionName( MainApp.getInstance() );

                            StringBuilder builder = new StringBuilder();
                            // The detail text is comma-separated key:value pairs, e.g.
                            // file_path:/a.jpg,start_time:100,end_time:250,concurrency:0,nettype:3,pic_serverip:...,version:...,
                            // where concurrency and nettype are fixed values, not the inputs.
                            builder.append("file_path:").append(file_path).append(",");
                            builder.append("start_time:").append(start_time).append(",");
                            builder.append("end_time:").append(end_time).append(",");
                            builder.append("concurrency:").append(0).append(",");
                            builder.append("nettype:").append(3).append(",");
                            builder.append("pic_serverip:").append( NetworkUtil.resolveHost(pic_serverip) );
                            builder.append(",version:").append( strVersionName );

                            // The first argument is TimeUtil.getElapsedSeconds(). "${remoteIp}" is
                            // sent as literal text with no substitution here. The size goes out as
                            // pic_size: followed by the byte count.
                            collector.onValueEvent( TimeUtil.getElapsedSeconds(),
                                    "", 1,
                                    strDeviceID,
                                    iNetType,
                                    iNetworkTypeReal,
                                    "${remoteIp}",
                                    "pic",
                                    pic_key,
                                    builder.toString(),
                                    "pic_size:" +pic_size );
                        }
                    }
                    ).start();
        }

    }

    /**
     * "3" yields 3, while null or non-numeric text such as "wifi" throws inside parseInt and falls
     * back to CoService's current network type, so a number always comes back.
     */
    private static int parseIntOrDefault(String text) {
        int result;
        try{
            result = Integer.parseInt(text);
        }catch (Exception e){
            AppLogger.logInfo("mirror_zh", "StatisticsHelper:onValueImageTime:1367:exception =" + e.getMessage());/// 流量
            result = CoService.getInstance().getNetStateMgr().getNetworkType();
        }
        return result;
    }
}
