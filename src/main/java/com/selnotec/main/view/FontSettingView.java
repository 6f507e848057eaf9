/*
 * Shows a picker with four font sizes and a sample sent and received message whose text size
 * follows the choice. When the view is created, the stored level is read from the app's user
 * settings, its indicator image is shown and the size is applied to both samples. Tapping another
 * choice hides the old indicator, shows the new one, resizes the samples and queues a settings
 * packet carrying the new level. fontSizeIndex holds the level on screen and is the value sent.
 */
package com.selnotec.main.view;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.FontSettingActivity;
import com.selnotec.main.misc.ScreenInfo;
import com.selnotec.main.misc.TextStyle;
import com.selnotec.main.processPM.SettingsProcessMessage;
import com.selnotec.main.viewData.UserViewData;

public class FontSettingView extends BaseView
{
    private FontSettingActivity fontSettingActivity = null;
    private RelativeLayout smallFontLayout = null;
    private RelativeLayout normalFontLayout = null;
    private RelativeLayout middleFontLayout = null;
    private RelativeLayout bigFontLayout = null;

    private ImageView sendHeadImage = null;
    private ImageView recHeadImage = null;

    private TextView sendHintText = null;
    private TextView recHintText = null;

    private ImageView smallPreview = null;
    private ImageView normalPreview = null;
    private ImageView middlePreview = null;
    private ImageView bigPreview = null;

    /**
     * The level currently shown. changeFontSize compares taps against it and uses it to find which
     * indicator to hide.
     */
    private int fontSizeIndex = -1;

    public FontSettingView()
    {
        setLayoutRes(R.layout.font_setting);
    }

    public static FontSettingView create(BaseActivity baseActivity)
    {
        FontSettingView fontSettingView = new FontSettingView();
        fontSettingView.attachActivity(baseActivity);
        return fontSettingView;
    }

    @Override
    public void attachActivity(BaseActivity activity)
    {
        super.attachActivity(activity);
        // The cast requires the host to be a FontSettingActivity.
        this.fontSettingActivity = (FontSettingActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        smallFontLayout = (RelativeLayout) rootView.findViewById(R.id.rl_font_small);
        normalFontLayout = (RelativeLayout) rootView.findViewById(R.id.rl_font_normal);
        middleFontLayout = (RelativeLayout) rootView.findViewById(R.id.rl_font_middle);
        bigFontLayout = (RelativeLayout) rootView.findViewById(R.id.rl_font_big);
        sendHeadImage = (ImageView) rootView.findViewById(R.id.head_send);
        recHeadImage = (ImageView) rootView.findViewById(R.id.head_rec);
        sendHintText = (TextView) rootView.findViewById(R.id.tv_msg_send_hint);
        recHintText = (TextView) rootView.findViewById(R.id.tv_msg_rec_hint);

        smallPreview = (ImageView) rootView.findViewById(R.id.iv_small);
        normalPreview = (ImageView) rootView.findViewById(R.id.iv_normal);
        middlePreview = (ImageView) rootView.findViewById(R.id.iv_middle);
        bigPreview = (ImageView) rootView.findViewById(R.id.iv_big);

        // Message bubbles are capped at two thirds of the screen width; for example, 1080 px gives
        // a 720 px maximum in integer arithmetic.
        sendHintText.setMaxWidth(ScreenInfo.getScreenWidth() * 2 / 3);
        recHintText.setMaxWidth(ScreenInfo.getScreenWidth() * 2 / 3);

        loadFontSize();
        setupClickListeners();

        return rootView;
    }

    private void loadFontSize()
    {
        // A stored value outside the four levels shows no indicator, but it is still passed to
        // TextStyle.sizeForLevel.
        fontSizeIndex = fontSettingActivity.getMainApp().getUserSettingFlagZero();
        loadHeadImages();
        getHeadLoader(fontSizeIndex);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                fontSettingActivity.onBackClicked();
                break;

        }
        // Returns true for every item, so any menu item counts as handled, though only home does
        // anything.
        return true;
    }

    private void setupClickListeners()
    {
        View.OnClickListener onClickListener = new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                // font levels: 2 small, -1 normal, 1 middle, 0 big
                if (v == smallFontLayout)
                {
                    changeFontSize(2);
                }
                else if (v == normalFontLayout)
                {
                    changeFontSize(-1);
                }
                else if (v == middleFontLayout)
                {
                    changeFontSize(1);
                }
                else if (v == bigFontLayout)
                {
                    changeFontSize(0);
                }
            }
        };

        smallFontLayout.setOnClickListener(onClickListener);
        normalFontLayout.setOnClickListener(onClickListener);
        middleFontLayout.setOnClickListener(onClickListener);
        bigFontLayout.setOnClickListener(onClickListener);
    }

    private void loadHeadImages()
    {
        // The received-side avatar is always the image engine's service_account icon.
        Drawable recService = fontSettingActivity.getMainApp().getImageEngine().getIcon("service_account");

        recHeadImage.setImageDrawable(recService);

        UserViewData userViewData = fontSettingActivity.getMainApp().getUserViewData();

        // Without user data, the sent-side avatar keeps whatever the layout gives it.
        if (userViewData != null)
            userViewData.loadImage(fontSettingActivity, sendHeadImage);
    }

    private void getHeadLoader(int fontSizeStyle)
    {
        // Only shows the chosen indicator. changeFontSize hides the previous one before calling
        // this.
        switch (fontSizeStyle)
        {
            case 2:
                smallPreview.setVisibility(View.VISIBLE);
                break;
            case -1:
                normalPreview.setVisibility(View.VISIBLE);
                break;
            case 1:
                middlePreview.setVisibility(View.VISIBLE);
                break;
            case 0:
                bigPreview.setVisibility(View.VISIBLE);
                break;
        }
        sendHintText.setTextSize(TextStyle.sizeForLevel(fontSizeStyle));
        recHintText.setTextSize(TextStyle.sizeForLevel(fontSizeStyle));
        // Stores the level, so sendFontSizeRequest and later taps see the new value.
        this.fontSizeIndex = fontSizeStyle;
    }

    private void changeFontSize(int fontSizeStyle)
    {
        // Tapping the choice already shown does nothing and sends no packet.
        if (fontSizeIndex == fontSizeStyle)
            return;

        switch (fontSizeIndex)
        {
            case 0:
                bigPreview.setVisibility(View.GONE);
                break;
            case 2:
                smallPreview.setVisibility(View.GONE);
                break;
            case -1:
                normalPreview.setVisibility(View.GONE);
                break;
            case 1:
                middlePreview.setVisibility(View.GONE);
                break;
        }

        getHeadLoader(fontSizeStyle);
        // Sent after getHeadLoader stores the level. Example: tapping big while normal is shown
        // hides the normal indicator, shows the big one, sizes the samples for 0 and sends 0.
        sendFontSizeRequest();
    }

    private void sendFontSizeRequest()
    {
        // Without user data or a digit id, the change stays on screen only and nothing is sent.
        if (fontSettingActivity.getMainApp().getUserViewData() == null) return;

        if (TextUtils.isEmpty(fontSettingActivity.getMainApp().getUserViewData().getDigitId()))
            return;

        SettingsProcessMessage settingsPacket =

                SettingsProcessMessage.create(0);
        settingsPacket.setIntArray(new int[]{2});
        // The level goes into value4, read from fontSizeIndex after getHeadLoader updated it.
        settingsPacket.setValue4(fontSizeIndex);
        fontSettingActivity.addTask(settingsPacket);
    }
}
