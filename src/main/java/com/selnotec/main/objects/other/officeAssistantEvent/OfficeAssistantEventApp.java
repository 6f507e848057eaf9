/*
 * Opens an app target when a TYPE_APP button is clicked. The raw "data" string is kept at parse
 * time and only interpreted at click time, where the span's event type picks the route: kind 24
 * reads it as JSON and opens a web page, an appeal detail or a record screen, and every other kind
 * passes it unchanged to ActivitySwitcher.openAppWeb.
 */
package com.selnotec.main.objects.other.officeAssistantEvent;

import android.text.TextUtils;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.chatMsg.SpanData.OfficeAssistantSpanData;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.viewData.MediaViewData;
import com.selnotec.main.viewData.UserViewData;

import org.json.JSONException;
import org.json.JSONObject;

public class OfficeAssistantEventApp extends OfficeAssistantEventBase {

    private String mExtraFix = "";

    public OfficeAssistantEventApp() {
        super(TYPE_APP);
    }

    @Override
    protected void parseData(JSONObject jsonData) {
        // Keeps the current empty value when "data" is absent, so mExtraFix is never null.
        mExtraFix = jsonData.optString("data", mExtraFix);
    }

    @Override
    public void triggerEvent(BaseActivity act, OfficeAssistantSpanData posterSpanData, String strData) {
        String logError = "debugTest";
        AppLogger.logVerbose(logError, "OfficeAssistantEventApp, triggerEvent, " + strData + " , " + mExtraFix);
        // posterSpanData must be non-null; its event type selects the branch below.
        int appKind = posterSpanData.getEventType();
        MediaViewData media = MainApp.getInstance().getCacheManager().findApp(ChatTarget.makeHashKey(4, appKind));
        // False when no app entry is cached for this kind.
        boolean appExpand = media != null && media.isExpanded();
        switch (appKind){
            case 24:
                // Kind 24 needs mExtraFix to be a JSON object; empty or unparsable data is logged
                // and the click is dropped.
                if (TextUtils.isEmpty(mExtraFix)) {
                    AppLogger.logFatal("attendance~", "OfficeAssistantEventApp(triggerEvent) :attendance data null ");
                    return;
                }
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(mExtraFix);
                } catch (JSONException e) {
                    AppLogger.logFatal("attendance~", "OfficeAssistantEventApp(triggerEvent) :attendance data error " + mExtraFix);
                    return;
                }
                String json = jsonObject.optString("urlPostFix");
                if (!TextUtils.isEmpty(json)) { // url 有这个参数跳转Web
                    ActivitySwitcher.openAppWeb(act, posterSpanData.getPriority(), ChatTarget.makeHashKey(4, appKind),
                            posterSpanData.getEventId(), json, appExpand);
                } else { // App
                    MainApp app = act.getMainApp();
                    UserViewData user = app.getUserViewData();
                    // The record screen needs the user's index, so without loaded user data the
                    // user is told to wait.
                    if (user == null) {
                        act.showMessageRes(R.string.wait_until_data_loaded);
                        return;
                    }
                    int priority = posterSpanData.getPriority();
                    // A true result from the access check ends the click here with no screen
                    // opened.
                    if (app.checkEnterpriseAccess(priority)) {
                        return;
                    }
                    // appealId takes precedence over recordDate: {"appealId":7} opens the appeal
                    // detail for 7 with the span's priority, {"recordDate":N} with N non-zero
                    // opens the record screen, and an object with neither opens nothing.
                    int appealId = jsonObject.optInt("appealId", -1);
                    if (appealId != -1) { // 申诉详情
                        AppLogger.logFatal("attendance~", "OfficeAssistantEventApp(triggerEvent) : " + priority + " , " + appealId);
                        ActivitySwitcher.switchToAttendanceAppealsDetail(act, priority, null, appealId);
                    } else {
                        int recordDate = jsonObject.optInt("recordDate", 0);
                        if (recordDate != 0) { // 考勤文件
                            AppLogger.logFatal("attendance~", "OfficeAssistantEventApp(triggerEvent) : " + priority + " , " + recordDate);
                            ActivitySwitcher.switchToAttendanceRecord(act, priority, user.getIndex(), recordDate);
                        }
                    }
                }
                break;
            default:
                ActivitySwitcher.openAppWeb(act, posterSpanData.getPriority(), ChatTarget.makeHashKey(4, appKind),
                        posterSpanData.getEventId(), mExtraFix, appExpand);
                break;
        }
    }
}
