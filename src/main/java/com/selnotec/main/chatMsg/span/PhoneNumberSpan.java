/*
 * Clickable phone number span. A tap hides the soft keyboard and opens a phone menu for the number
 * on the top activity, and the number is drawn in a theme colour without underline. On one named
 * activity the menu opens only on every second tap. Each tap is logged; with no top activity, a
 * toast asks the user to try later.
 */
package com.selnotec.main.chatMsg.span;

import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.messaging.ToastHelper;
import com.selnotec.main.widget.menu.optionmenu.PhoneMenu;

/**
 * 电话号码 Span
 */
public class PhoneNumberSpan extends ActionSpan {
    /**
     * 电话号码
     */
    private String number = null;

    /**
     * 点击次数
     */
    private int clickCount = 0;

    /**
     * 构造函数
     *
     * @param hasLink 忽略
     */
    public PhoneNumberSpan(MainApp app, String num, boolean hasLink) {
        super(app);
        number = num;
        setListener(new OnSpanClickListener() {
            @Override
            public void onSpanClick(View view) {
                BaseActivity act = PhoneNumberSpan.this.app.getActivityStackManager().getTopActivity();
                String loginText = "CCNumberSpan, number= " + number;
                if (act != null) {
                    loginText += ", className= " + act.getActivityName() + ", focusView= " + act.getCurrentFocus();

                    if (act.getCurrentFocus() != null) {
                        act.closeSoftInput(act.getCurrentFocus());
                    }


                    // Exact name match. On that screen the first tap is only counted; the second
                    // opens the menu and resets the count to 0.
                    if (act.getActivityName().equals("com.norraVik.activity.ModifyCoGroupMaterialActivity")) {
                        clickCount++;
                        loginText += ", num= " + clickCount;
                        if (clickCount == 2) {
                            PhoneMenu.create(act, number, "", 1);
                            clickCount = 0;
                        }
                    } else {
                        PhoneMenu.create(act, number, "", 1);
                    }

                } else {
                    loginText += ", act is null";
                    ToastHelper.showMessageRes(PhoneNumberSpan.this.app, R.string.act_exception_please_try_letter);
                }


                AppLogger.logVerbose(loginText);
            }
        });
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super is not called, so no underline; the shadow layer is cleared as well.
        ds.setColor(app.getResources().getColor(R.color.background_head_bar));
        ds.clearShadowLayer();
    }

    @Override
    public void onClick(View view) {
        // A null number disables taps. The highlight is set after super has cleared it to
        // transparent, so the number colour is what remains.
        if (number != null) {
            super.onClick(view);
            if (view instanceof TextView) {
                ((TextView) view).setHighlightColor(app.getResources().getColor(R.color
                        .background_number));
            }
        }
    }

}
