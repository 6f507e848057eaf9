/*
 * Manages the app's log files on disk: the constructor resolves directories from FileManager, then
 * starts either a logcat process writing to a tmp file or, when AppLogger.fileLogEnabled is set,
 * LogcatRecorder and LogHelper, and prunes old daily logs on a background thread.
 * rotateLogIfNeeded and flushLog move the tmp content into log_<date>.log files, keyed by logDate.
 * setDigitId installs CrashHandler as the default uncaught handler. On a crash it saves a crash
 * log and a per-stack md5 report, using the login lines written by saveLoginInfo, kills the other
 * recorded processes and exits. Report files are also written under LOG_REPORT and listed back.
 */
package com.selnotec.main.misc;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.CoService;
import com.selnotec.main.core.FileManager;
import com.selnotec.main.environment.AppInfoPrefs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * 应用层日志管理类
 *
 */
public class LogManager {
    public static int logMarker = 12298;

    /**
     * Holds the yyyy-MM-dd day the current tmp log belongs to; checkDateChanged compares against
     * it, and saveTmpLog uses it as the target file's suffix.
     */
    private String logDate = null;  // 日志文件创建日期
    private Context context = null;

    // 定义临时日志文件
    private File tmpLogFile = null;

    // 日志根目录
    private String logDir = null;

    // 普通日志文件夹
    private String normalLogDir = null;
    // crash日志文件夹
    private String crashLogDir = null;
    //日志md5存放目录
    private String md5Dir = null;

    //RTV 普通日志和Crash日志存放目录
    private  String rtvNormalLogDir = null;
    private  String rtvCrashLogDir = null;

    // 统计数据存放目录
    private  String statClientDataDir = null;
    private  String statEventDataDir = null;

    /**
     * Built once in the constructor from android.os.Build fields; flushLog logs it, and the crash
     * handler logs it as well.
     */
    private String deviceInfo = null;

    /**
     * Overwritten on every crash by CrashHandler; the handler itself is created lazily by
     * setDigitId, so no crash handling exists before that call.
     */
    private String crashFilePath = null;
    private String crashFileName = null;
    private CrashHandler crashHandler = null;

    // 当前运行的logcat进程
    private Process logcatProcess = null;

    /**
     * context may be null; the crash handler checks it before touching preferences.
     */
    public LogManager(@Nullable Context context, FileManager fm) {

        this.context = context;
        crashFilePath = null;
        crashFileName = null;
        crashHandler = null;

        // 获取相应的log目录
        try {
            // If any lookup throws, the later directories stay null and logcat is not started; the
            // exception is only printed, and construction carries on.
            logDir = fm.getDirPath("LOG");
            normalLogDir = fm.getDirPath("LOG_NOR");
            crashLogDir = fm.getDirPath("LOG_CRASH");
            md5Dir = fm.getDirPath("MD5");
            this.rtvNormalLogDir = fm.getDirPath("RTV_ENGINE_NORMAL_LOG");
            this.rtvCrashLogDir = fm.getDirPath("RTV_ENGINE_CRASH_LOG");
            this.statClientDataDir = fm.getDirPath("STAT_CLIENT_DATA");
            this.statEventDataDir = fm.getDirPath("STAT_EVENT_DATA");
            // The name is logDir and "tmp" joined directly, so the path relies on logDir's own
            // trailing separator.
            tmpLogFile = new File(logDir + "tmp");
            // logDate starts null, so this call always counts as a change and sets today's date
            // before startLogcat needs it.
            checkDateChanged(true);
            // 启动Logcat实时日志保存
            startLogcat(false, logDate);
            AppLogger.logDebug("CCLogToFile, init logFile, time=" + logDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // Pruning runs on its own thread and keeps the newest 30 dated files in normalLogDir; it
        // may overlap with logging that has already started.
        new Thread() {
        	public void run() {
        		deleteOldLogs(30);
        	}
        }.start();

        deviceInfo = "Product:" + android.os.Build.PRODUCT + "\n"
                + "CPU_ABI:" + android.os.Build.CPU_ABI + "\n"
                + "TAGS:" + android.os.Build.TAGS + "\n"
                + "VERSION_CODES.BASE:" + android.os.Build.VERSION_CODES.BASE + "\n"
                + "MODEL:" + android.os.Build.MODEL + "\n"
                + "SDK:" + android.os.Build.VERSION.SDK + "\n"
                + "VERSION.RELEASE:" + android.os.Build.VERSION.RELEASE + "\n"
                + "DEVICE:" + android.os.Build.DEVICE + "\n"
                + "DISPLAY:" + android.os.Build.DISPLAY + "\n"
                + "BRAND:" + android.os.Build.BRAND + "\n"
                + "BOARD:" + android.os.Build.BOARD + "\n"
                + "FINGERPRINT:" + android.os.Build.FINGERPRINT + "\n"
                + "ID:" + android.os.Build.ID + "\n"
                + "MANUFACTURER:" + android.os.Build.MANUFACTURER + "\n"
                + "USER:" + android.os.Build.USER;

        // In this mode startLogcat and saveTmpLog return at once, so this thread drives
        // LogcatRecorder instead of the tmp file.
        if (AppLogger.fileLogEnabled) {
            // 启动Logcat实时日志保存
            new Thread(new Runnable()
            {
                @Override
                public void run() {
                    // %tC followed by %ty gives a four-digit year, so the name is
                    // log_YYYY-MM-DD.log, which is the same pattern that saveTmpLog writes and
                    // parseLogFileTime reads.
                    String logName = String.format("log_%1$tC%1$ty-%1$tm-%1$td.log",
                            new Date(System.currentTimeMillis()));
                    final File f = new File(normalLogDir, logName);
                    // The size before the recorder starts is the baseline for the two-second
                    // growth check below.
                    final long logSize = f.length();
                    // The recorder is started, LogHelper is pointed at the same directory, and
                    // then the recorder is stopped; the follow-up thread decides whether to run it
                    // again.
                    LogcatRecorder.start(normalLogDir);
                    LogHelper.configure(normalLogDir);
                    LogcatRecorder.stop();
                    // The delayed check only runs when this thread's id differs from
                    // CoService.mainThreadId.
                    if (android.os.Process.myTid() != CoService.mainThreadId) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                SystemClock.sleep(2000);

                                // 2秒后日志文件未增长则重新启动记录
                                if (f.length() <= logSize) {
                                    LogcatRecorder.start(normalLogDir);
                                    AppLogger.logInfo("CCLogToFile, init anLog.");
                                } else {
                                    LogcatRecorder.stop();
                                }
                            }
                        }).start();
                    }
                }
            }).start();
        }
    }

    /**
     * 检测日志日期切换
     * @return true - 日期切换了, false - 日期没有切换
     */
    private boolean checkDateChanged(boolean updateLogDate) {

        boolean changed;
        // The current day is derived from TimeUtil's elapsed seconds, in the same yyyy-MM-dd form
        // that logDate holds.
        String curDate = TimeUtil.formatSeconds(TimeUtil.getElapsedSeconds(), "yyyy-MM-dd");
        if (logDate == null || !logDate.equals(curDate)) {
            // With false, the date is only compared and logDate is left unchanged.
            if (updateLogDate) {
            	logDate = curDate;
            }
        	changed = true;
        }else {
        	changed = false;
        }
        return changed;
    }

    /**
     * 如果日期切换, 重启Logcat实时日志保存文件.
     */
    public void rotateLogIfNeeded() {

        // The old date must be read before checkDateChanged overwrites logDate, so that
        // yesterday's tmp content is saved under yesterday's name rather than today's.
        String oldDate = logDate;
        if ( !checkDateChanged(true) ) {
            return;
        }

        AppLogger.logDebug("CCLogToFile, 检测到写log时间变更, 旧时间=" + oldDate
                + ", 新时间=" + logDate);
        startLogcat(true, oldDate);
    }

    /**
     * 启动Logcat实时日志保存
     * @param clearTmpLog 是否先把临时日志文件保存为真正的日志文件
     * @param date 临时日志文件的创建日期
     */
    private void startLogcat(boolean clearTmpLog, String date) {

        // While file logging is enabled, the LogcatRecorder path replaces this one entirely.
        if(AppLogger.fileLogEnabled) return;

        // The old logcat process is ended before the tmp file is saved or deleted, so nothing is
        // still writing into it.
        if (logcatProcess != null) {
            logcatProcess.destroy();
            logcatProcess = null;
        }

        // 把临时日志文件保存为真正的日志文件
        if(clearTmpLog && date!=null && !date.equals("")){
            saveTmpLog(date);
        }

        // 删除并重新生成临时日志文件
        tmpLogFile = new File(logDir + "tmp");
        if(tmpLogFile.exists()){
            tmpLogFile.delete();
        }

        try {
            tmpLogFile.createNewFile();
            String cmd = "logcat -f " + tmpLogFile.getAbsolutePath() + " -v time " + "-s selnotec_inc";
            // Clear the device log buffer, then capture only tag selnotec_inc, with timestamps,
            // into the tmp file.
            Runtime.getRuntime().exec("logcat -c");
            logcatProcess = Runtime.getRuntime().exec(cmd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 把临时日志文件保存为真正的日志文件
     * @param timer 临时日志文件的创建时间(目标日志文件后缀名)
     */
    private void saveTmpLog(String timer){

        // This is a no-op under file logging, matching startLogcat.
        if(AppLogger.fileLogEnabled) return;

    	if(timer==null || timer.equals(""))
    		return;
    	
        if(tmpLogFile!=null && tmpLogFile.exists()){
        	
        	// 判断是否目录
        	if(tmpLogFile.isDirectory()){
        		// A directory occupying the tmp path is removed, and nothing is saved.
        		FileManager.deleteFile(tmpLogFile.getAbsolutePath());
        		return;
        	}
        	
        	// With a yyyy-MM-dd timer this gives log_yyyy-MM-dd.log inside normalLogDir, a name
        	// that deleteOldLogs can parse and prune.
        	String fileName = normalLogDir + "log_" + timer + ".log";
        	File tmpFile = new File(fileName);
        	
        	AppLogger.logDebug("CCLogToFile, 保存tmp文件, 文件名=" + fileName
        			+ ", 是否存在同名?" + tmpFile.exists());
        	
    		boolean renamed, deleted;
        	// 如果不存在已存在的同名文件
        	if(!tmpFile.exists()){
        		// Both results are only logged; neither of them changes the flow.
        		renamed = tmpLogFile.renameTo(tmpFile);
        		deleted = tmpLogFile.delete();
        		AppLogger.logDebug("CCLogToFile, 直接保存文件, r1=" + renamed + ", r2=" + deleted);
        	}
        	// 如果已存在同名文件, 则将临时文件内容追加到同名文件末尾
        	else{
        		// If the existing target is not a regular file, the tmp file is left where it is.
        		if(!tmpFile.isFile()){
        			return;
        		}
        		
        		FileInputStream in = null;
        		FileOutputStream out = null;
        		try {
            		in = new FileInputStream(tmpLogFile);
            		// Append mode adds the tmp bytes to the end of the day's existing file, copied
            		// through a 2 MiB buffer.
            		out = new FileOutputStream(tmpFile, true);
            		int byteRead;
            		byte[] buffer = new byte[2*1024*1024];
            		while((byteRead=in.read(buffer))!=-1){
            			out.write(buffer, 0, byteRead);
            		}
            		in.close();
            		out.flush();
            		out.close();
            		// 删除临时文件
            		deleted = tmpLogFile.delete();
        		} catch (Exception e) {
        			// On a copy failure the tmp file is not deleted here; when this runs from
        			// startLogcat, that method deletes it right afterwards anyway.
        			AppLogger.logErrorWithThrowable("", e);
        		} finally{
        			// After a normal run both streams are already closed, and closing them again
        			// here has no further effect.
        			if (in!=null) {
        				try {
        					in.close();
        				} catch (IOException e) {
        					e.printStackTrace();
        				}
        			}
        			
        			if (out!=null) {
        				try {
        					out.close();
        				} catch (IOException e) {
        					e.printStackTrace();
        				}
        			}
        		}
        	}
        }
    }

    /**
     * 刷出设备信息
     */
    public void flushLog(){

        // Device info goes into the log first, then the current tmp content is moved into today's
        // file.
        AppLogger.logInfo(deviceInfo);
        // 同时, 先把log刷出
        saveTmpLog(logDate);

    }

    /**
     * 自定义异常处理:收集错误信息,保存错误报告等
     *
     */
    class CrashHandler implements Thread.UncaughtExceptionHandler {
        /**
         * Both fields are package-private and are written directly by setDigitId and setUserId;
         * userId stays null until setUserId runs.
         */
        String digitId = null;
        String userId = null;

        // 系统默认的UncaughtException处理类
        private Thread.UncaughtExceptionHandler defaultHandler;

        /**
         * The previous default handler is captured before setDigitId installs this one, so the
         * crash is passed on to it rather than back to this handler.
         */
        CrashHandler(String digitId) {
            super();
            this.digitId = digitId;
            // 获取系统默认的UncaughtException处理器
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            StringWriter errors = new StringWriter();
            ex.printStackTrace(new PrintWriter(errors));
            // The trace is capped at its first 100 lines; the same text is later hashed to name
            // the md5 report.
            String errStack = StringUtils.firstLines(errors.toString(), 100);
            // A crash whose trace names both UnsupportedOperationException and HardwareRenderer
            // clears the web hardware flag in AppInfoPrefs, but only when a context exists.
            if (context != null && errStack.contains("UnsupportedOperationException") &&
                    errStack.contains("HardwareRenderer")) {

                AppLogger.logInfo("WebBrowser", "MyExceptionHandler(uncaughtException) :close web hardware mark");
                AppInfoPrefs info = AppInfoPrefs.getInstance(context);
                info.setWebHardwareStarted(false);
            }

            AppLogger.logError(errStack);
            AppLogger.logError(deviceInfo);
            AppLogger.logError("异常退出！！！！！！");

            // 记录发生时间
            Date crashTime = new Date();
            long crashMillis = System.currentTimeMillis();
            crashTime.setTime(crashMillis);

            // 每次crash都产生一个文件(有多少crash就有多少文件)
            String[] loginInfo = readLoginInfo();
            String enterpriseId = loginInfo[3];
            AppLogger.logDebug("CCLogToFile, crash, digitID=" + this.digitId);
            // A null userId or digitId becomes "not_login" in the file name.
            crashFileName = buildCrashFileName(userId, this.digitId, enterpriseId);
            crashFilePath = crashLogDir + crashFileName;

            File f = new File(crashFilePath);
            // In file-logging mode the last 1500 lines of today's normal log are copied into the
            // crash file; otherwise the logcat tmp file itself becomes the crash file.
            if(AppLogger.fileLogEnabled) {
                String cTime = TimeUtil.formatSeconds(TimeUtil.getElapsedSeconds(), "yyyy-MM-dd");
                String strLogFileName = "log_" + cTime + ".log";
                // 将最新1500行日志拷贝到新的crash文件中
                File srcFile = new File(normalLogDir, strLogFileName);
                FileUtil.copyLastLines(srcFile.getAbsolutePath(), f.getAbsolutePath(), 1500);
            }else{
                // 将日志名tmp重命名为规定命名方式
                tmpLogFile.renameTo(f);
                tmpLogFile.delete();
            }

            writeCrashReport(errStack);

            // A pid of -1 means none is recorded; otherwise that process is killed before this one
            // ends.
            if (CoService.servicePid != -1) {
                AppLogger.logInfo("CC结束Activity进程");
                android.os.Process.killProcess(CoService.servicePid);
            }
            if (BaseActivity.lastStatus != -1) {
                AppLogger.logInfo("CC结束Service进程");
                android.os.Process.killProcess(BaseActivity.lastStatus);
            }

            // 交给系统默认的异常处理器处理, 然后结束进程
            defaultHandler.uncaughtException(thread, ex);
            System.exit(0);

        }

        /**
         * 将崩溃信息的概要及设备信息等另保存一份, 只在首次发生该崩溃时被保存
         * @param errStack 崩溃信息的概要
         */
        void writeCrashReport(String errStack){

            // The md5 of the stack names the file in md5Dir, so a given stack is reported only the
            // first time; getLastModifiedSeconds reads these files' times.
            String md5Value = HashUtil.md5(errStack);
            File dirFile = new File(md5Dir, md5Value);
            // 如果该崩溃的信息已经被保存过来, 不再重复保存
            if (dirFile.exists()) {
                return;
            }

            try {
                dirFile.createNewFile();
                BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(dirFile)));
                // Slot order follows saveLoginInfo: 0 is the name, 1 the digit id, 2 the version,
                // and 3 the comma-joined item ids.
                String[] loginInfo = readLoginInfo();
                StringBuffer reportBuffer = new StringBuffer();
                reportBuffer.append("用户昵称：")
                    .append(loginInfo[0]).append("\n")
                    .append("星河帐号：").append(loginInfo[1]).append("\n")
                    .append("星河企业id：").append(loginInfo[3]).append("\n")
                    .append("设备厂商：").append(android.os.Build.BRAND).append("\n")
                    .append("手机型号：").append(android.os.Build.MODEL).append("\n")
                    .append("系统版本：").append(android.os.Build.VERSION.RELEASE)
                    .append("\n")
                    .append("软件版本：").append(loginInfo[2])
                    .append("\n")
                    .append("崩溃时间：")
                    .append(TimeUtil.formatSeconds(TimeUtil.getElapsedSeconds(), "yyyy_MM_dd_HH_mm_ss"))
                    .append("\n")
                    .append("崩溃原因：")
                    .append("\n\n")
                    .append(errStack)
                    .append("\n");
                out.write(reportBuffer.toString());
                // 提交写操作
                out.flush();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    public void setDigitId(String digitId) {
        // Only the first call installs the handler; later calls only replace digitId on the
        // existing one.
        if (crashHandler == null) {
            AppLogger.logDebug("CCLogToFile, init handler");
            crashHandler = new CrashHandler(digitId);
            Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        } else {
            crashHandler.digitId = digitId;
        }
    }

    public void setUserId(Context context, String userId) {
        // This is ignored until setDigitId has created the handler, and ignored for a null userId.
        if (crashHandler != null && userId != null) {
            String pinyinStr = PinyinHelper.toPinyinParts(userId)[0];
            if (pinyinStr == null) {
                pinyinStr = "";
            }

            // Dashes and underscores are stripped because the crash file name uses them as
            // separators; the result is then cut to 20 characters.
            pinyinStr = pinyinStr.replace("-", "");
            pinyinStr = pinyinStr.replace("_", "");
            if (!TextUtils.isEmpty(pinyinStr)) {
                if (pinyinStr.length() > 20) {
                    pinyinStr = pinyinStr.substring(0, 20);
                }
            }

            crashHandler.userId = pinyinStr;
        }
    }

    private String buildCrashFileName(String userName, String digitID, String enterpriseId) {
        if (userName == null) {
            userName = "not_login";
        }
        if (digitID == null) {
            digitID = "not_login";
        }

        // 格式：crash_yyyy_MM_dd_HH_mm_ss-userName-digitID-0-.log
        StringBuilder sb = new StringBuilder();
        sb.append("crash_");
        // The timestamp is to the second, so two crashes with the same ids in the same second
        // produce the same name.
        sb.append(TimeUtil.formatSeconds(TimeUtil.getElapsedSeconds(), "yyyy_MM_dd_HH_mm_ss"));
        sb.append("-");
        sb.append(userName);
        sb.append("-");
        sb.append(digitID);
        sb.append("-");
        sb.append("0");
        sb.append("-");
        sb.append(".log");

        return sb.toString();
    }

    public void saveLoginInfo(CoService service) {

        // The login user is loaded twice with the same session key, once for the digit id and once
        // for the name.
        String digitId = service.getObjectManager().loadLoginUser(service.getSessionState().msgKey).getDigitId();
        String ccVersion = VersionUtil.getVersionName(service);
        String userName = service.getObjectManager().loadLoginUser(service.getSessionState().msgKey).getName();
        // An empty name is stored as the literal text "null".
        if (userName == null || userName.equals("")) {
            userName = "null";
        }

        AppLogger.logDebug("登录时获取crash info, userName: " + userName + " | digitID: " + digitId + " | ccVersion: " + ccVersion);

        // The info file is replaced on each login; its line order must match the indexes that
        // readLoginInfo's callers use.
        File dirFile = new File(logDir, "info");
        if (dirFile.exists()) {
            dirFile.delete();
        }
        try {
            dirFile.createNewFile();
            BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(dirFile)));

            // Four lines are written with no trailing newline; the last line is the comma-joined
            // item ids.
            out.write(userName + "\n" + digitId + "\n" + ccVersion + "\n" + getJoinedIds(service));

            // 提交写操作
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private String[] readLoginInfo() {
        // There are always four slots; a missing file or missing lines leave nulls instead of
        // failing.
        String[] datas = new String[4];
        File dirFile = new File(logDir, "info");
        if (dirFile.exists()) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(dirFile));
                String line;
                int i = 0;
                while ((line = reader.readLine()) != null) {
                    datas[i++] = line;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
				e.printStackTrace();
			} finally {
                IoUtils.closeQuietly(reader);
            }
        }
        return datas;
    }

    /**
     * 获取md5目录下最新创建的文件的最后修改时间(一般表示最后一次崩溃的时间)
     * @return 最后修改时间(秒), 为0时表示没有发生过崩溃
     */
    public static int getLastModifiedSeconds(FileManager fm){

        // Returns 0 when the directory is missing, is not a directory, or has no files.
        int lastCrashTime = 0;
        String lastCrashTimePath = fm.getDirPath("MD5");
        File lastCrashTimeDir = new File(lastCrashTimePath);
        if(lastCrashTimeDir.exists() && lastCrashTimeDir.isDirectory()){
            File[] dirFiles = lastCrashTimeDir.listFiles();
            if(dirFiles==null || dirFiles.length==0){
                return 0;
            }

            long lastCrashMillisTime = 0;

            // 遍历所有崩溃底下的md5文件
            for(File f : dirFiles){
                if(f.exists() && f.isFile() && f.lastModified()>lastCrashMillisTime){
                    lastCrashMillisTime = f.lastModified();
                }
            }
            // The newest millisecond time is cut to whole seconds, e.g. 12,345 ms becomes 12.
            // writeUploadTestFile's file lives here too and counts.
            lastCrashTime = (int)(lastCrashMillisTime / 1000);
        }

        return lastCrashTime;
    }

    public void saveReport(FileManager fm, int classId, String reportInfo) {

        String reportDirPath = fm.getDirPath("LOG_REPORT");
        FileManager.ensureDirExists(reportDirPath);
        // With classId 7 the name is reportNew_7_, then 8 date digits, _, then 9 time digits
        // (HHmmssSSS), which is the pattern listReportFiles matches.
        String fileName = String.format("reportNew_%1$d_%2$tC%2$ty%2$tm%2$td_%2$tH%2$tM%2$tS%2$tL",
                classId, new Date(System.currentTimeMillis()));
        File reportFile = new File(reportDirPath, fileName);
        FileUtil.writeTextFile(reportFile.getAbsolutePath(), reportInfo);

    }

    /**
     * 查找所有report文件
     */
    public List<String> listReportFiles(FileManager fm){

        String reportDirPath = fm.getDirPath("LOG_REPORT");
        File reportDir = new File(reportDirPath);
        // The method returns null, not an empty list, when the directory is missing or no file
        // matches.
        List<String> list = null;
        if(!reportDir.exists() || !reportDir.isDirectory())
            return list;

        File[] files = reportDir.listFiles();
        if(files!=null){
            for(File file : files){
                // 匹配saveReport生成的文件名
                if(file.length()<1048576L
                        && file.getName().matches("reportNew_-?\\d+_\\d{8}_\\d{9}")){
                    if(list==null){
                        list = new LinkedList<String>();
                    }
                    list.add(file.getAbsolutePath());
                }
            }
        }

        return list;
    }

    public void writeUploadTestFile() {
        // The fixed hash makes the name constant, so the file is written only once.
        String fn = HashUtil.md5("日志上传测试");
        File futest = new File(md5Dir, fn);
        if (futest.exists()) return;
        try {
            futest.createNewFile();
            BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(futest)));
            out.write(CrashReportInfo.buildCrashReport());
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 删除旧日志
     */
    public void deleteOldLogs(int maxLogCount) {
    	File logFold = new File(normalLogDir);
    	if(!logFold.exists() || logFold.isFile()) {
    		return;
    	}
    	
    	File[] logFiles = logFold.listFiles();
    	if(logFiles == null) {
    		return;
    	}
    	
    	List<LogFileEntry> list = new ArrayList<LogFileEntry>();
    	for(int i=0; i<logFiles.length; i++) {
    		if(logFiles[i].isDirectory()) {
    			continue;
    		}
    		// Only names that parse to a nonzero number are kept, so files with other names are
    		// never deleted.
    		long time = parseLogFileTime(logFiles[i].getName());
    		if(time != 0) {
    			LogFileEntry en = new LogFileEntry();
    			en.file = logFiles[i];
    			en.time = time;
    			list.add(en);
    		}
    	}
    	// The sort is ascending by date number, so the oldest files come first.
    	Collections.sort(list, new LogFileComparator());
    	
		// With 33 dated files and a limit of 30, count is 3 and the three oldest are deleted; a
		// zero or negative count deletes nothing.
		int count = list.size() - maxLogCount;
    	for(int i=0; i<count; i++) {
    		LogFileEntry f = list.get(i);
    		f.file.delete();
    	}
    }
    
    /**
     * 获取log文件中的日期数字，如log_1990-05-10.log文件名中的19900510
     * @param logFileName log文件名称
     * @return 1990-05-10的数字化表示，如果不是log文件则返回0
     */
    private long parseLogFileTime(String logFileName) {
    	if(logFileName == null) {
    		return 0;
    	}
    	
    	// The first '_' and the first '.' bound the date; for log_yyyy-MM-dd.log the dashes are
    	// removed and yyyyMMdd is parsed.
    	int underscorePos = logFileName.indexOf('_');
    	int dotPos = logFileName.indexOf('.');
    	if(underscorePos<0 || dotPos<0 || underscorePos>=dotPos) {
    		return 0;
    	}
    	
    	// A name like notes_x.txt yields "x", which fails to parse; the error is logged and 0 is
    	// returned.
    	try {
    		String timeStr = logFileName.substring(underscorePos+1, dotPos);
    		timeStr = timeStr.replace("-", "");
    		return Long.parseLong(timeStr);
    	}catch (Exception e) {
    		AppLogger.logError("CCLogToFile, 解析log文件名出错, fileName=" + logFileName + ", [" + (underscorePos + 1) + ", " + dotPos + "]");
    		e.printStackTrace();
    	}
    	return 0;
    }
    
    class LogFileEntry {
    	long time = 0;
    	File file = null;
    }
    
    /**
     * This is a raw Comparator that casts both arguments, and compareTime compares the longs
     * directly rather than subtracting, so large values cannot overflow an int.
     */
    class LogFileComparator implements Comparator {
		@Override
		public int compare(Object o1, Object o2) {
			return compareTime((LogFileEntry)o1, (LogFileEntry)o2);
		}
		
		public int compareTime(LogFileEntry o1, LogFileEntry o2){
			
			if(o1.time < o2.time){
				return -1;
			}
			else if(o1.time > o2.time){
				return 1;
			}
			return 0;
		}
    }

    private static String getJoinedIds(CoService service) {
        // The login user's item ids are joined with commas, e.g. [3, 8] gives "3,8".
        LinkedList<Integer> joinedIds = service.getObjectManager().loadLoginUser(service.getSessionState().msgKey).getItemIds();
        return TextUtils.join(",", joinedIds.toArray(new Integer[joinedIds.size()]));
    }

}
