/*
 * Builder keeps push options in the order the add methods are called. Unless custom push is
 * disabled, build appends a CustomPush last, so the chain ends with an option that always accepts.
 * build also installs the logger named by setLogger before it creates the chain. Most options
 * capture the builder's context for their support checks; XiaomiPush and FcmPush do not.
 */
package com.jallenia.pushservice.sdk.object;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.jallenia.pushservice.sdk.misc.ILogger;
import com.jallenia.pushservice.sdk.misc.LogTool;

import java.util.ArrayList;
import java.util.List;

/**
 * Built once through Builder. It carries the context, the handler chain and the mix and out-test
 * flags read by JalleniaPushClient.
 */
public class PushParam {
    /**
     * Read only in build, where it goes to LogTool.setLogger. It is null when no logger was set.
     */
    private String mLogClassName;

    public static class Builder {
        private PushParam mParam = null;
        private boolean mHasCustom = false;
        private List<IPushOpt> mHandlers = new ArrayList<>();
        /**
         * Defaults to true, so a CustomPush is appended unless this is turned off.
         */
        private boolean mFlagJalleniaCustomPush = true;

        public Builder(Context context) {
            mParam = new PushParam();
            mParam.mContext = context;
        }

        /**
         * Call order sets the order in which options are tried. E.g. addHuaweiPush then
         * addXiaomiPush on a Xiaomi phone tries Huawei first, which fails its EMUI check, then
         * Xiaomi.
         */
        public Builder addHuaweiPush(boolean enableHwNotifyMsg) {
            IPushOpt huaweiPush = new HuaweiPush(mParam.getContext(), enableHwNotifyMsg);
            return addPush(huaweiPush);
        }

        public Builder addXiaomiPush(String appId, String appKey) {
            // XiaomiPush gets no context here; it uses the one passed to handlePush.
            IPushOpt xiaomiPush = new XiaomiPush(appId, appKey);
            return addPush(xiaomiPush);
        }

        public Builder addMeizuPush(String appId, String appKey) {
            IPushOpt meizuPush = new MeizuPush(appId, appKey, mParam.getContext());
            return addPush(meizuPush);
        }

        public Builder addOppoPush(String appKey, String appSecret) {
            IPushOpt oppoPush = new OppoPush(mParam.getContext(), appKey, appSecret);
            return addPush(oppoPush);
        }

        public Builder addVivoPush() {
            IPushOpt vivoPush = new VivoPush(mParam.getContext());
            return addPush(vivoPush);
        }

        public Builder addFcmPush() {
            IPushOpt fcmPush = new FcmPush();
            return addPush(fcmPush);
        }

        public Builder addHmsPush() {
            IPushOpt hmsPush = new HmsPush(mParam.getContext());
            return addPush(hmsPush);
        }

        /**
         * Returns void, so it cannot be chained with the other calls. Below Android O it does
         * nothing.
         */
        public void addNotificationChannel(String channelId, String channelName) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                NotificationManager mNotificationManager = mParam.mContext.getSystemService(NotificationManager.class);
                mNotificationManager.createNotificationChannel(channel);
            }
        }

        private Builder addPush(IPushOpt handler) {
            // Duplicates are kept, so adding the same vendor twice gives two entries, each tried
            // in turn.
            mHasCustom = mHasCustom || (handler instanceof CustomPush);
            mHandlers.add(handler);
            return this;
        }

        @SuppressWarnings("WeakerAccess")
        public Builder setEnablePushMix(boolean isEnable) {
            mParam.mFlagMixPush = isEnable;
            return this;
        }

        @SuppressWarnings("WeakerAccess")
        public Builder setEnableJalleniaCustomPush(boolean enable) {
            this.mFlagJalleniaCustomPush = enable;
            return this;
        }

        public Builder setEnableOutTest(boolean isEnable) {
            mParam.mFlagOutTest = isEnable;
            return this;
        }

        /**
         * Sets the same out-test flag as setEnableOutTest.
         */
        public Builder setEnable(boolean isEnable) {
            mParam.mFlagOutTest = isEnable;
            return this;
        }

        public Builder setLogger(String clsName) {
            mParam.mLogClassName = clsName;
            return this;
        }

        public Builder setLogger(Class<? extends ILogger> cls) {
            mParam.mLogClassName = cls.getName();
            return this;
        }

        @SuppressWarnings("WeakerAccess")
        public PushParam build() {
            LogTool.setLogger(mParam.getContext(), mParam.mLogClassName);
            // E.g. two vendors added with default settings give a chain of three, with custom
            // last. With custom disabled and no vendor supported, the chain only logs that no
            // handler is left.
            if (!mHasCustom && mFlagJalleniaCustomPush) {
                // 添加默认 custom
                IPushOpt custom = new CustomPush();
                mHandlers.add(custom);
            }
            // The list is not cleared, so a second build call appends another CustomPush and
            // replaces the chain on the same PushParam.
            mParam.mChain = new HandlerChain(mHandlers);
            return mParam;
        }
    }

    private Context mContext = null;
    private HandlerChain mChain = null;
    private boolean mFlagMixPush = false;
    private boolean mFlagOutTest = false;

    Context getContext() {
        return mContext;
    }

    HandlerChain getChain() {
        return mChain;
    }

    boolean getFlagMixPush() {
        return mFlagMixPush;
    }

    boolean getFlagOutTest() {
        return mFlagOutTest;
    }

}
