/*
 * Wraps the lifecycle callbacks with pairs of hooks that can stop the normal flow and switch to a
 * restart path. onCreate, onStart, onNewIntent, onResume, onBasePause and onBaseStop each AND a
 * hook before and a hook after the super call into canProceed, then call tryFinishStart. Once a
 * hook or checkAppRestart clears the flag, it stays false, and the next tryFinishStart calls
 * launchProxy, at most once because of proxyPending. Subclasses override the protected hooks; the
 * private hooks here always return true.
 */
package com.selnotec.main.activity.base;

import android.content.Intent;
import android.os.Bundle;

import com.selnotec.main.activity.ActivitySwitcher;

public abstract class BaseActivityProxy extends BaseActivityEnterprise {

    /**
     * Sticky flag: it is only ever ANDed or set to false, so once cleared it never becomes true
     * again.
     */
    private boolean canProceed = true;
    /**
     * Cleared after the first launch so launchProxy runs at most once per instance.
     */
    private boolean proxyPending = true;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The short-circuit && means that after canProceed turns false, later hooks are not called
        // at all; the super call and onProxyCreate still run.
        this.canProceed = this.canProceed && this.canPrepareCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        this.onProxyCreate(savedInstanceState);
        this.canProceed =
                this.canProceed && this.canFinishCreate(savedInstanceState);
        // Example: if canPrepareCreate returns false, super.onCreate and onProxyCreate still run,
        // canFinishCreate is skipped, and this call launches the proxy.
        this.tryFinishStart();
    }

    @Override
    protected void onStart() {
        this.canProceed = this.canProceed && this.showProhibitDialog();
        super.onStart();
        this.canProceed = this.canProceed && this.startCoService();
        this.tryFinishStart();
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        this.canProceed = this.canProceed && this.canHandleIntent(intent);

        super.onNewIntent(intent);
        this.canProceed = this.canProceed && this.canPostNewIntent(intent);
        this.tryFinishStart();
    }

    @Override
    public void onResume() {
        this.canProceed = this.canProceed && this.canPrepareResume();

        super.onResume();
        this.canProceed = this.canProceed && this.restoreLoginState();
        this.tryFinishStart();
    }

    @Override
    protected void onBasePause() {
        this.canProceed = this.canProceed && this.canPrePause();
        super.onBasePause();
        this.canProceed = this.canProceed && this.fixScaledDensity();
        this.tryFinishStart();
    }

    @Override
    protected void onBaseStop() {
        this.canProceed = this.canProceed && this.canPrepareStop();
        super.onBaseStop();
        this.canProceed = this.canProceed && this.canFinishStop();
        this.tryFinishStart();
    }
    /**
     * Marks the activity for release on switch-out before leaving for the restart screen.
     */
    private void tryFinishStart() {
        if (!this.canProceed && this.proxyPending) {
            this.setReleaseOnSwitchOut(true);
            this.launchProxy();
            this.proxyPending = false;
        }
    }

    @Override
    protected boolean checkAppRestart() {
        if (this.getMainApp().getUiManager().getPending()) {
            this.getMainApp().getUiManager().setPending(false);
            this.canProceed = false;
            return true;
        }

        return false;
    }

    private boolean canPrepareResume() {
        return true;
    }

    // 在onPause开始前执行的动作，返回true表示可以继续执行后续流程，false将中断正常流程进入代理流程
    protected boolean canPrePause() {
        return true;
    }

    // 在onCreate中super.onCreate之后执行的初始化
    void onProxyCreate(final Bundle savedInstanceState) {
    }

    // 在onCreate开始前执行的动作，返回true表示可以继续执行后续流程，false将中断正常流程进入代理流程
    protected boolean canPrepareCreate(final Bundle savedInstanceState) {
        return true;
    }

    // 在onCreate结束前执行的动作，返回true表示可以继续执行后续流程，false将中断正常流程进入代理流程
    protected boolean canFinishCreate(final Bundle savedInstanceState) {
        return true;
    }

    // 在onStart结束后执行的动作，返回true表示可以继续执行后续流程，false将中断正常流程进入代理流程
    protected boolean startCoService() {
        return true;
    }

    // 在onResume结束前执行的动作，返回true表示可以继续执行后续流程，false将中断正常流程进入代理流程
    protected boolean restoreLoginState() {
        return true;
    }

    // 在onNewIntent开始前执行的动作，返回true表示可以继续执行后续流程，false将中断正常流程进入代理流程
    private boolean canHandleIntent(final Intent intent) {
        return true;
    }

    // 在onNewIntent结束前执行的动作，返回true表示可以继续执行后续流程，false将中断正常流程进入代理流程
    protected boolean canPostNewIntent(final Intent intent) {
        return true;
    }

    // 在onStart开始前执行的动作，返回true表示可以继续执行后续流程，false将中断正常流程进入代理流程
    private boolean showProhibitDialog() {
        return true;
    }

    private boolean canPrepareStop() {
        return true;
    }

    private boolean canFinishStop() {
        return true;
    }

    protected boolean fixScaledDensity() {
        return true;
    }

    private void launchProxy() {
        ActivitySwitcher.switchToStartAfterKill(this);
    }

    /**
     * Re-declared abstract so each concrete activity must build its own views.
     */
    @Override
    protected abstract void initViews();
}
