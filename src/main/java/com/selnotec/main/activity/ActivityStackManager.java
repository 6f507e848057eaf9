/*
 * Keeps the app's back stack as a list of activity class names whose top is index 0, with a
 * name-to-Intent map and a separate name-to-instance map. pushActivity and popActivity change only
 * the names and intents; live BaseActivity instances are added and dropped through putActivity and
 * removeActivity, so a name on the stack may have no instance, and an instance may have no name.
 * Lookups read the name list first and then fetch the instance, so they return null when nothing
 * is registered. The bulk finish methods work mostly on the instance map; only clearStack also
 * empties the names and intents.
 */
package com.selnotec.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.selnotec.main.annotation.NotPushToActivityStack;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.widget.ConfirmDialogs.ActivityFilter;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Activity栈管理器
 */
public class ActivityStackManager {
    /**
     * Starts empty and is only read and written through getCurrentTag and setCurrentTag.
     */
    private String currentTag = "";
    /**
     * 记录所有Activity的名字
     */
    private LinkedList<String> activityNames = new LinkedList<>();
    /**
     * Activity Intent 记录器
     */
    private Hashtable<String, Intent> intents = new Hashtable<>();
    /**
     * 保存所有Activity的实例
     */
    private ConcurrentHashMap<String, BaseActivity> activityInstances = new ConcurrentHashMap<>();

    /**
     * Activities that are not BaseActivity subclasses; closeAllPlainActivities finishes and
     * empties them before the two finishAll methods walk the BaseActivity instances.
     */
    private Hashtable<String, Activity> nonBaseActivities = new Hashtable<String, Activity>();
    
    /**
     * The top is index 0 because pushActivity adds with push, which inserts at the front. Returns
     * null on an empty stack, or when no intent was stored under the top name.
     */
    public Intent getTopIntent() {
        if(activityNames.size()==0){
            return null;
        }
        String tmpName = activityNames.getFirst();
        return intents.get(tmpName);
    }

    public void setCurrentTag(String tag) {
        currentTag = tag;
    }

    public String getCurrentTag() {
        return currentTag;
    }

    /**
     * Index 1 is the entry just below the top, so at least two names are needed.
     */
    public Intent getPreviousIntent() {
        if(activityNames.size()<2){
            return null;
        }
        String tmpName = activityNames.get(1);

        return intents.get(tmpName);
    }
    
    /**
     * 将Activity压入栈
     *
     * @param activity         Activity {@link BaseActivity}
     * @param calleeActivityIntent Intent
     */
    public void pushActivity(Class<?> activity, Intent calleeActivityIntent) {
        // A class carrying this annotation leaves the names and intents untouched.
        NotPushToActivityStack notPushAnno = activity.getAnnotation(NotPushToActivityStack.class);
        if (notPushAnno != null) {// 不需要push
            AppLogger.logInfo("debugTest","CCActivityMgr,no need push, "+activity.getName());
            return;
        }
        AppLogger.logFatal("debugTest","CCActivityMgr,push, "+activity.getName());
        String calleeActivityName = activity.getName();
        int listSize = activityNames.size();
        int prevIndex = activityNames.indexOf(calleeActivityName);
        // prevIndex == 0 ; 则被调用者位于栈顶
        if (prevIndex == 0 && listSize > 0) {
            // The callee is already on top, so its stored intent is kept and calleeActivityIntent
            // is not recorded.
            return;
        }
        // prevIndex == -1 ; 则栈内未存在被调用者
       else if (prevIndex != -1) {
            // Removes everything above the callee and the callee itself, together with their
            // intents. Example: for [C, B, A], pushing A gives prevIndex 2, so C, B and A are all
            // removed, and the push below leaves [A].
            for (int i = 0; i <= prevIndex; i++) {

                String tmpName = activityNames.removeFirst();

                intents.remove(tmpName);
            }
        }
        activityNames.push(calleeActivityName);// 加入Activity名称到栈

        intents.put(calleeActivityName, calleeActivityIntent);// 加入Activity启动参数

        // When MainActivity lands on top, every entry below it is dropped except LoginActivity and
        // InitializeActivity. Example: [Main, X, Login, Y] becomes [Main, Login].
        if (activityNames.peek().equals(MainActivity.class.getName())) {
            int i = 1;
            while (i < activityNames.size()) {
                String tmpName = activityNames.get(i);

                AppLogger.logFatal("debugTest","CCActivityMgr(push) : "+tmpName);

                // i advances only when an entry is kept, because remove(i) shifts the later
                // entries down into slot i.
                if (tmpName.equals(LoginActivity.class.getName()) || tmpName.equals(InitializeActivity.class.getName())) {
                    i++;
                    continue;
                }
                String name = activityNames.remove(i);
                intents.remove(name);
            }
        }
    }

    /**
     * 从ActivityIntent栈中获取对应的Activity {@link BaseActivity}
     *
     * @return Activity {@link BaseActivity}
     */
    public BaseActivity getTopActivity() {
        // Returns null when the top name has no registered instance, not only when the stack is
        // empty.
        String tag =getTopActivityName();
        if (tag == null)
            return null;
        return activityInstances.get(tag);
    }

    @Nullable
    public BaseActivity findFirstActivity() {
        // Walks from the top down and returns the first name that has a registered instance. With
        // [A, B], where only B is registered, it returns B.
        for (int i = 0; i < activityNames.size(); i++) {
            BaseActivity activity = activityInstances.get(activityNames.get(i));
            if (activity != null) {
                return activity;
            }
        }
        return null;
    }

    public Intent getIntentByName(String name) {
        return intents.get(name);
    }

    public String getTopActivityName() {
        if(activityNames.size()==0){
            return null;
        }
        String topTag = activityNames.getFirst();
        return topTag;
    }
    @Nullable
    public String getPreviousActivityName(){
        // Every call writes the whole stack to the error log before reading index 1.
        logActivityStack();
        if (activityNames.size()<2) {
            return null;
        } else {
            String second = activityNames.get(1);
            return second;
        }
    }
    public String popActivity() {
        if(activityNames.size()==0){
            return null;
        }
        // The instance registered under this name stays in activityInstances; only the name and
        // its intent are dropped.
        String tag = activityNames.removeFirst();
        intents.remove(tag);
        return tag;
    }


    /**
     * A second put under the same name replaces the earlier instance. It does not touch the name
     * stack.
     */
    public void putActivity(String activityName, BaseActivity activity) {
        activityInstances.put(activityName, activity);
    }

    public BaseActivity getActivityByName(String name) {
        return activityInstances.get(name);
    }

    public void removeActivity(BaseActivity activity) {
        BaseActivity activityInstance = activityInstances.get(activity.getActivityName());
        if (activityInstance == null) {
            return;
        }

        // The entry is removed only if the registered instance has the same hash code as the
        // argument. A different instance registered later under the same name is kept.
        if (activityInstance.hashCode() == activity.hashCode()) {
            activityInstances.remove(activity.getActivityName());
        }
    }


    /**
     * 关闭除登录页外的所有Activity
     */
    public void finishAllExceptLogin() {
        // Plain activities are finished first. Then every registered instance except LoginActivity
        // is finished, and the map is rebuilt with only the login instance. The name stack and
        // intents are left as they were.
        closeAllPlainActivities();
        LoginActivity loginActivity = null;
        for (Map.Entry<String, BaseActivity> val : activityInstances.entrySet()) {
            BaseActivity activity = val.getValue();
            if (activity instanceof LoginActivity) {
                loginActivity = (LoginActivity) activity;
            } else {
                activity.finish();
            }
        }
        activityInstances.clear();
        if (loginActivity != null) {
            // The instance is re-registered under its class name. If several LoginActivity entries
            // exist, the last one seen in iteration is the one kept.
            putActivity(loginActivity.getClass().getName(), loginActivity);
        }
    }

    /**
     * 逐一关闭所有的Activity
     */
    public void finishAllActivities() {

        // Finishes plain activities and every registered instance, then empties the instance map.
        // The names and intents stay.
        closeAllPlainActivities();
        for (Map.Entry<String, BaseActivity> val : activityInstances.entrySet()) {
            BaseActivity activity = val.getValue();
            activity.finish();
        }
        activityInstances.clear();
    }

    public void finishPhotoPages() {
        // Looks only at stack positions 1 and 2, just below the top. With fewer than three names
        // nothing happens, and positions with no registered instance are null and skipped.
        BaseActivity[] secondAndThirdActivities = getSecondAndThirdActivities();
        if (secondAndThirdActivities != null) {
            for (BaseActivity activity : secondAndThirdActivities) {
                if ((activity != null) && ((activity.getActivityName().equals(PhotoSelectActivity.class.getName()) || (activity.getActivityName().equals(PhotoAlbumActivity.class.getName())) ||
                        activity.getActivityName().equals(TakePhotoActivity.class.getName()) || activity.getActivityName().equals(TakePhotoOrRecordActivity.class.getName())))) {
                    activity.closeActivity();
                }
            }
        }
    }

    /** Closes the roam password screens (verify, code verify, set) wherever they are on the stack. */
    public void finishRoamPasswordPages() {
        // Looks at every registered instance, not at the name stack. It uses closeActivity rather
        // than finish and does not edit the names here.
        for (BaseActivity activity : activityInstances.values()) {
            String name = activity.getActivityName();
            if (name.equals(RoamPasswordVerifyActivity.class.getName()) || name.equals(RoamPasswordCodeVerifyActivity.class.getName())
                    || name.equals(RoamPasswordSetActivity.class.getName())) {
                activity.closeActivity();
            }
        }
    }

    /** Drops the registered instances that are finishing or destroyed. */
    public void clearFinishedActivities() {
        for (Map.Entry<String, BaseActivity> val : activityInstances.entrySet()) {
            BaseActivity activity = val.getValue();
            if (activity.isFinishing() || activity.isDestroyed()) {
                // ConcurrentHashMap iterators tolerate removal of the current key during
                // iteration, so this loop does not throw.
                activityInstances.remove(val.getKey());
            }
        }
    }

    public void clearStack() {
        // Unlike the finishAll methods, this does not close nonBaseActivities. It resets all three
        // structures: instances, names and intents.
        for (Map.Entry<String, BaseActivity> val : activityInstances.entrySet()) {
            BaseActivity activity = val.getValue();
            activity.finish();
        }
        activityInstances.clear();
        activityNames.clear();
        intents.clear();
    }

    /**
     * Activity栈中是否有对应的Activity
     *
     * @param activityName Activity名称
     * @return true表示有该Activity
     */
    public boolean hasActivity(String activityName) {
        // A null or empty name returns false without searching.
        if (TextUtils.isEmpty(activityName)) {
            return false;
        }
        return activityNames.contains(activityName);
    }

    public void logActivityStack() {
        int listCount = activityNames.size();
        for (int i = 0; i < listCount; i++) {
            String tmpName = activityNames.get(i);
            AppLogger.logError("CCActivityMgr(logActivityStack) stack name: "+i+" , "+tmpName);
        }
    }

    private BaseActivity[] getSecondAndThirdActivities() {
        int listCount = activityNames.size();
        // The returned array always has two slots, and either may be null when no instance is
        // registered for that name.
        if (listCount < 3) {
            return null;
        }
        String activityName2 = activityNames.get(1);
        String activityName3 = activityNames.get(2);

        return new BaseActivity[]{getActivityByName(activityName2), getActivityByName(activityName3)};
    }

    public BaseActivity getPreviousActivity() {
        String previousActivityName = getPreviousActivityName();
        // ConcurrentHashMap不接受null键
        if (previousActivityName == null) {
            return null;
        }
        return getActivityByName(previousActivityName);

    }

    public void removeActivitiesByFilter(ActivityFilter filter) {
        if (filter == null || activityNames == null) {
            return;
        }
        int listCount = activityNames.size();
        if (listCount == 0) {
            return;
        }

        int size = filter.getLimit();
        // A limit of zero or less, or one at least the stack size, means the whole stack is
        // checked. Example: with 5 names and limit 3, indices 2, 1 and 0 are tested.
        if (size <= 0 || size >= listCount) {
            size = listCount;
        }

        // Goes from the deepest checked index up to the top. Removing index i shifts only entries
        // below it, so the indices still to be visited stay valid.
        for (int i = size - 1; i >= 0; i--) {

            String tmpName = activityNames.get(i);
            boolean matches = filter.accept(tmpName);

            if (matches) {
                finishAndRemoveActivity(tmpName);
            }
        }
    }


    public void finishAndRemoveActivity(String activityName) {
        if (activityName == null || activityNames == null || activityNames.size() == 0) {
            return;
        }
        int index = activityNames.indexOf(activityName);

        if (index == -1) {
            return;
        }

        // Removes the name from all three structures. It finishes the activity only when an
        // instance was registered.
        BaseActivity activity =activityInstances.remove(activityName);
        intents.remove(activityName);
        activityNames.remove(index);
        if (activity != null) {
            activity.finish();
        }
    }

    public void dispatchMessage(Message msg) {
        for (Map.Entry<String, BaseActivity> val : activityInstances.entrySet()) {
            BaseActivity activity = val.getValue();
            // Each registered instance that is not finishing receives the same Message through its
            // messenger holder.
            if (!activity.isFinishing()) {
                activity.getMessengerHolder().dispatchMessage(msg);
            }
        }
    }


    public boolean isTopActivity(BaseActivity activity) {
        if (activity == null || activityNames == null || activityNames.size() == 0) {
            return false;
        }
        String topActivityName = activityNames.getFirst();
        // Compares by name, so any instance whose name matches the top entry counts as the top.
        return activity.getActivityName().equals(topActivityName);
    }


    private void closeAllPlainActivities() {
        for (Map.Entry<String, Activity> val : nonBaseActivities.entrySet()) {
            Activity value = val.getValue();
            // Activities that are already finishing are skipped. The map is cleared afterwards
            // either way.
            if (value != null && !value.isFinishing()) {
                value.finish();
            }
        }

        nonBaseActivities.clear();
    }
}
