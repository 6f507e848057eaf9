/*
 * Lets the user edit one seller's yearly, quarterly and monthly sales targets and send them to the
 * server. attachActivity takes the seller and enterprise id from CrmMainState, and onShow copies
 * the stored targets into the fields. Saving parses every field, packs the values with the current
 * year into a SellerTargetData and queues request 44. The reply handler shows any error text and
 * leaves the screen when flag 5 is set. Four collapsible sections open from their set buttons and
 * close from arrow icons, with an animated height.
 */
package com.selnotec.main.view.crm;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.objects.crm.SellerTargetData;
import com.selnotec.main.objmgr.crm.CrmMainState;
import com.selnotec.main.processPM.CrmProcessMessage;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.viewData.SellerTargetItem;

import java.util.Date;

@ViewLayoutId(R.layout.act_crm_target_setting)
public class CRMTargetSettingView extends BaseView implements View.OnClickListener {
    private ImageView headImage; //头像

    private TextView nameView;//姓名

    /**
     * Each section pairs with one set button and one arrow icon in onClick.
     */
    private LinearLayout firstLayout, secondLayout, thirdLayout, fourthLayout;

    private EditText yearEdit; //年销售额
    /**
     * Filled and read by index, so index i must match position i of getQuarterTargetCopy and of
     * the saved quarter array.
     */
    private EditText[] quarterEdits; // 4个季度销售额
    /**
     * Index 0 is the January field through 11 for December, in the same order as
     * getMonthTargetCopy and the saved month array.
     */
    private EditText[] monthEdits; // 12个月销售额

    private TextView firstSetButton, secondSetButton, thirdSetButton, fourthSetButton;

    /**
     * Each height is measured when its section opens and reused as the start height when it
     * closes; it is 0 until the section is first opened.
     */
    private int firstSectionHeight = 0;
    private int secondSectionHeight = 0;
    private int thirdSectionHeight = 0;
    private int fourthSectionHeight = 0;

    /**
     * The only key handleKey accepts, set in attachActivity.
     */
    private int enterpriseId;

    /**
     * targetData holds the last save sent. It stays null until saveTarget gets past parsing, and
     * the reply handler depends on that.
     */
    private SellerTargetItem sellerInfo;
    private SellerTargetData targetData;

    /**
     * Binding the activity sets enterpriseId and sellerInfo, which onCreateView needs.
     */
    public static CRMTargetSettingView newInstance(BaseActivity act){
        CRMTargetSettingView cv = new CRMTargetSettingView();
        cv.attachActivity(act);
        return  cv;
    }

    @Override
    public void attachActivity(BaseActivity act){
        // Attaching the same activity again keeps the existing seller and enterprise id.
        if(activity == act){
            return;
        }
        super.attachActivity(act);
        CrmMainState crmState = activity.getMainApp().getCrmMainState();
        enterpriseId = crmState.getFollowId();
        // onCreateView calls methods on sellerInfo directly, so it must not be null by then.
        sellerInfo = crmState.getViewData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        headImage = (ImageView) rootView.findViewById(R.id.iv_head);
        nameView = (TextView) rootView.findViewById(R.id.tv_name);
        nameView.setText(sellerInfo.getLabel());

        quarterEdits = new EditText[4];
        monthEdits = new EditText[12];

        firstLayout = (LinearLayout) rootView.findViewById(R.id.ll_first);
        secondLayout = (LinearLayout) rootView.findViewById(R.id.ll_second);
        thirdLayout = (LinearLayout) rootView.findViewById(R.id.ll_third);
        fourthLayout = (LinearLayout) rootView.findViewById(R.id.ll_forth);

        yearEdit = (EditText) rootView.findViewById(R.id.et_year_target_value);

        quarterEdits[0] = (EditText) rootView.findViewById(R.id.et_first_target_value);
        quarterEdits[1] = (EditText) rootView.findViewById(R.id.et_second_target_value);
        quarterEdits[2] = (EditText) rootView.findViewById(R.id.et_third_target_value);
        quarterEdits[3] = (EditText) rootView.findViewById(R.id.et_forth_target_value);

        monthEdits[0] = (EditText) rootView.findViewById(R.id.et_target_jan);
        monthEdits[1] = (EditText) rootView.findViewById(R.id.et_target_feb);
        monthEdits[2] = (EditText) rootView.findViewById(R.id.et_target_mar);
        monthEdits[3] = (EditText) rootView.findViewById(R.id.et_target_apr);
        monthEdits[4] = (EditText) rootView.findViewById(R.id.et_target_may);
        monthEdits[5] = (EditText) rootView.findViewById(R.id.et_target_jun);
        monthEdits[6] = (EditText) rootView.findViewById(R.id.et_target_jul);
        monthEdits[7] = (EditText) rootView.findViewById(R.id.et_target_aug);
        monthEdits[8] = (EditText) rootView.findViewById(R.id.et_target_sep);
        monthEdits[9] = (EditText) rootView.findViewById(R.id.et_target_oct);
        monthEdits[10] = (EditText) rootView.findViewById(R.id.et_target_nov);
        monthEdits[11] = (EditText) rootView.findViewById(R.id.et_target_dec);

        firstSetButton = (TextView) rootView.findViewById(R.id.tv_set_first);
        secondSetButton = (TextView) rootView.findViewById(R.id.tv_set_second);
        thirdSetButton = (TextView) rootView.findViewById(R.id.tv_set_third);
        fourthSetButton = (TextView) rootView.findViewById(R.id.tv_set_forth);
        // bindListeners and onShow use the widgets found above, so they must run after every
        // lookup.
        bindListeners();
        onShow();
        return rootView;
    }

    @Override
    public void onShow() {
        super.onShow();
        yearEdit.setText(String.valueOf(sellerInfo.getYearTarget()));
        int[] monthTarget = sellerInfo.getMonthTargetCopy();
        for (int i=0; i<monthEdits.length; i++) {
            monthEdits[i].setText(String.valueOf(monthTarget[i]));
        }

        int[] quarterTarget = sellerInfo.getQuarterTargetCopy();
        for (int i=0; i<quarterEdits.length; i++) {
            quarterEdits[i].setText(String.valueOf(quarterTarget[i]));
        }
    }

    private void bindListeners(){
        // Also starts loading the seller's head image into the view.
        sellerInfo.loadImage(activity, headImage);
        firstSetButton.setOnClickListener(this);
        secondSetButton.setOnClickListener(this);
        thirdSetButton.setOnClickListener(this);
        fourthSetButton.setOnClickListener(this);
        rootView.findViewById(R.id.iv_arrow01).setOnClickListener(this);
        rootView.findViewById(R.id.iv_arrow02).setOnClickListener(this);
        rootView.findViewById(R.id.iv_arrow03).setOnClickListener(this);
        rootView.findViewById(R.id.iv_arrow04).setOnClickListener(this);
    }

    @Override
    public boolean handleKey(int key) {
        return enterpriseId == key;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()){
            case android.R.id.home:
                activity.onBackClicked();
                break;
            case R.id.item_first:
                saveTarget();
                break;
        }
        // Returns true for every item, including ones this switch does not handle.
        return true;
    }

    private void saveTarget() {
        // Empty or missing year text counts as 0. Empty quarter or month fields keep the 0 from
        // the newly created array.
        String yearMoney = yearEdit.getText() == null ?  "" : yearEdit.getText().toString();
        int saveYear;
        int[] saveQuarter = new int[4];
        int[] saveMonth = new int[12];
        try {
            // Example: "1200" gives 1200, and "-5" is accepted as -5. "12.5" or "3000000000"
            // throws, and nothing is sent.
            saveYear = !TextUtils.isEmpty(yearMoney) ? Integer.valueOf(yearMoney) : 0;
            for (int i=0; i<4; i++) {
                String money =  quarterEdits[i].getText() == null ?  "" : quarterEdits[i].getText().toString();
                if(!TextUtils.isEmpty(money)){
                    saveQuarter[i] = Integer.valueOf(money);
                }
            }

            for (int i=0; i<12; i++) {
                String money =  monthEdits[i].getText() == null ?  "" : monthEdits[i].getText().toString();
                if(!TextUtils.isEmpty(money)){
                    saveMonth[i] = Integer.valueOf(money);
                }
            }
        } catch (NumberFormatException e) {
            // A value that is not a whole number within the int range is not saved.
            return;
        }

        // Assigned only after every field has parsed, so a failed parse keeps the previous
        // targetData.
        targetData = new SellerTargetData(sellerInfo.getIndex());
        targetData.setYearTarget(saveYear);
        targetData.setMonthTargetData(saveMonth);
        targetData.setQuarterTargetData(saveQuarter);
        // The sale year is the current time formatted with %tY as a four-digit year, using the
        // default time zone, and then parsed back into an int.
        long millis = TimeUtil.updateElapsedMillis();
        int year = Integer.parseInt(String.format("%tY", new Date(millis)));
        targetData.setSaleYear(year);

        // value1 carries the enterprise id, and the data is stored under the class's simple name.
        CrmProcessMessage msg = CrmProcessMessage.create(44);
        msg.setValue1(enterpriseId);
        msg.setSerializable(SellerTargetData.class.getSimpleName(), targetData);
        activity.addTask(msg);
    }


    @Override
    public void registerCallbacks(){
        // Only sub-command 44 is handled. A reply that arrives before this view has saved anything
        // is ignored, because targetData is still null.
        registerHandler(47, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                CrmProcessMessage crmInfo = CrmProcessMessage.fromBundle(msg.getData());
                switch (crmInfo.getSubCMD()){
                    case 44:
                        if (targetData == null) {
                            return;
                        }

                        String errorMsg = crmInfo.getText4();
                        // The error text and the exit flag are checked independently, so a single
                        // reply can both show a message and go back.
                        if (!TextUtils.isEmpty(errorMsg)) {
                            activity.showMessage(errorMsg);
                        }

                        if (crmInfo.isFlag5()) {
                            activity.onBackClicked();
                        }
                        break;
                }
            }
        });
    }

    // Animates the section's height from start to end and swaps it with its "set" button
    public void animateSection(int start, int end, final View section, final View textView) {
        // Each frame writes the animated value into the section's layout height. Opening (start 0)
        // shows the section and hides the button at once. Any nonzero start counts as closing: the
        // swap waits 300 ms, the same as the duration, so the section shrinks while still visible.
        com.nineoldandroids.animation.ValueAnimator slideAnimator = com.nineoldandroids.animation.ValueAnimator.ofInt(new int[]{start, end});
        slideAnimator.addUpdateListener(new com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(com.nineoldandroids.animation.ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = section.getLayoutParams();
                layoutParams.height = value;
                section.setLayoutParams(layoutParams);
            }
        });
        if (start == 0) {
            section.setVisibility(View.VISIBLE);
            textView.setVisibility(View.GONE);
        } else {
            section.postDelayed(new Runnable() {
                @Override
                public void run() {
                    section.setVisibility(View.GONE);
                    textView.setVisibility(View.VISIBLE);
                }
            },300L);
        }
        slideAnimator.setDuration(300L).start();
    }

    // The height of a section (hidden until its "set" button opens it) at the width of the screen's content
    private int heightOf(View section) {
        // Measures with the parent's current width as the exact width and an unbounded height, so
        // the parent must already be laid out. A parent width of 0 gives the height at zero width.
        section.measure(View.MeasureSpec.makeMeasureSpec(((View) section.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return section.getMeasuredHeight();
    }

    @Override
    public void onClick(View v) {
        // Example: tapping the first set button might measure 240 px, store it in
        // firstSectionHeight and animate from 0 to 240. The first arrow then animates from 240
        // back to 0, reusing the stored height without measuring again.
        switch (v.getId()) {
            case R.id.iv_arrow01:
                animateSection(firstSectionHeight,0, firstLayout, firstSetButton);
                break;
            case R.id.iv_arrow02:
                animateSection(secondSectionHeight, 0, secondLayout, secondSetButton);
                break;
            case R.id.iv_arrow03:
                animateSection(thirdSectionHeight, 0, thirdLayout, thirdSetButton);
                break;
            case R.id.iv_arrow04:
                animateSection(fourthSectionHeight, 0, fourthLayout, fourthSetButton);
                break;
            case R.id.tv_set_first:
                firstSectionHeight = heightOf(firstLayout);
                animateSection(0, firstSectionHeight, firstLayout, firstSetButton);
                break;
            case R.id.tv_set_second:
                secondSectionHeight = heightOf(secondLayout);
                animateSection(0, secondSectionHeight, secondLayout, secondSetButton);
                break;
            case R.id.tv_set_third:
                thirdSectionHeight = heightOf(thirdLayout);
                animateSection(0, thirdSectionHeight, thirdLayout, thirdSetButton);
                break;
            case R.id.tv_set_forth:
                fourthSectionHeight = heightOf(fourthLayout);
                animateSection(0, fourthSectionHeight, fourthLayout, fourthSetButton);
                break;
        }
    }
}
