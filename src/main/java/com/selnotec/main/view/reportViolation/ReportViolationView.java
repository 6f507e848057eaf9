/*
 * Builds the report-violation screen: a header row with the reported account's name and title,
 * then one tappable row for each reason. Tapping a reason row opens the edit screen with the
 * report's hash key and that row's index as "themeType". The "must know" text opens its own
 * screen. setReportData must run before onCreateView for the header to be filled, and before any
 * tap for the edit screen to open.
 */
package com.selnotec.main.view.reportViolation;

import android.os.Bundle;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.reportViolation.ReportViolationActivity;
import com.selnotec.main.activity.reportViolation.ReportViolationEditActivity;
import com.selnotec.main.activity.reportViolation.ReportViolationMustKnowActivity;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.serialization.ReportData;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.widget.CommonViewRL;
import com.selnotec.main.widget.divider.DividerLinearLayout;

@ViewLayoutId(R.layout.act_report_violation)
public class ReportViolationView extends BaseView implements View.OnClickListener {
    /**
     * Null until setReportData is called. While null, onCreateView leaves the header empty and
     * onClick only shows an error message.
     */
    private ReportData reportData;

    /**
     * Array order sets the themeType sent for each reason, because the index becomes the row tag.
     * For example, R.string.others at index 4 sends themeType 4, so reordering this array changes
     * the values sent.
     */
    private final int[] reasonTitles = new int[]{
            R.string.fraud,             //欺诈
            R.string.sex,               //色情
            R.string.gambling,          //赌博
            R.string.spread_bad_information,
            R.string.others
    };

    private DividerLinearLayout reportListLayout;   //举报的理由列表

    public static ReportViolationView create(ReportViolationActivity activity)
    {
        ReportViolationView view = new ReportViolationView();
        view.attachActivity(activity);
        return view;
    }

    public void setReportData(ReportData data)
    {
        this.reportData = data;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater,container,savedInstanceState);

        CommonViewRL rlAccountForReport = (CommonViewRL)rootView.findViewById(R.id.crlAccountForReport);
        TextView tvReportKnow = (TextView)rootView.findViewById(R.id.tvReportKnow);
        reportListLayout = (DividerLinearLayout)rootView.findViewById(R.id.dllReportList);

        // Without data the header keeps its layout defaults, but the reason rows are still built.
        if (reportData != null) {
            rlAccountForReport.setRightContentText(reportData.getShowName());
            rlAccountForReport.setTitleText(reportData.getReportTitle());
        }

        for (int index = 0; index < reasonTitles.length; ++index) {
            addReasonItem(reasonTitles[index],index);
        }


        tvReportKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivitySwitcher.builderFor(ReportViolationMustKnowActivity.class).
                        start(activity);
            }
        });
        // The header row gets no click listener in this code, so its arrow is hidden. Reason rows
        // keep theirs.
        rlAccountForReport.setRightArrowVisible(false);
        return rootView;
    }

    private void addReasonItem(@StringRes int titleId,int themeType)
    {
        CommonViewRL item = new CommonViewRL(activity.getBaseContext());
        reportListLayout.addView(item);
        // The index is stored as a boxed Integer tag, and onClick unboxes it with an (int) cast.
        item.setTag(themeType);

        item.setTitleText(titleId);
        item.setRightArrowVisible(true);
        item.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // Checks run in order: missing data shows a message, no network returns silently, and a
        // view that is not a reason row is ignored.
        if (reportData == null) {
            activity.showMessageRes(R.string.data_error_back_and_refresh);
            return;
        }

        if (!activity.isNetworkReady()) return;

        // Only the reason rows are CommonViewRL with a tag. The "must know" text has its own
        // listener.
        if (!(v instanceof CommonViewRL)) return;

        ActivitySwitcher.builderFor(ReportViolationEditActivity.class)
                .putString3("hashKey", reportData.getHashKey())
                .putInt2("themeType",(int)v.getTag())
                .start(activity);
    }
}
