/*
 * Draws a monthly bar chart of three CRM statistics (visits, payback amounts and contract amounts)
 * read from the app's CRM main state. onCreateView lets BaseView build the root, finds the
 * BarChart and calls onShow. onShow configures the axes and rebuilds the three grouped data sets
 * each time it runs. When no statistics object exists yet, onShow configures the chart but leaves
 * its data unset.
 */
package com.selnotec.main.view.crm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.objects.crm.CustomStatisticsInfo;
import com.selnotec.main.view.BaseView;

import java.util.ArrayList;
import java.util.List;

@ViewLayoutId(R.layout.act_crm_custom_statistics_chart)
public class CRMCustomStatisticsChartView extends BaseView {
    private BarChart chart;

    /**
     * Only attaches the activity; the view hierarchy is built later in onCreateView.
     */
    public static CRMCustomStatisticsChartView create(BaseActivity activity) {
        CRMCustomStatisticsChartView view = new CRMCustomStatisticsChartView();
        view.attachActivity(activity);
        return view;
    }

    /**
     * The chart must be looked up before onShow runs, since onShow configures it directly.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 父类初始化
        super.onCreateView(inflater, container, savedInstanceState);

        // 获取图表
        chart = (BarChart) rootView.findViewById(R.id.bcStatisticsChart);

        // 加载数据
        onShow();

        return rootView;
    }

    @Override
    public void onShow() {
        // 禁用缩放
        chart.setScaleEnabled(false);

        // 设置 X 轴
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // Asks for 12 labels, one per monthly group.
        xAxis.setLabelCount(12);
        xAxis.setGridColor(activity.getColorRes(R.color.gray));

        // 设置右侧坐标轴
        chart.getAxisRight().setEnabled(false);

        // 设置左侧坐标轴
        chart.getAxisLeft().setAxisMinimum(0.0F);

        chart.setDrawGridBackground(false);

        // A null statistics object returns here, after the axis setup above, leaving whatever data
        // the chart already had.
        CustomStatisticsInfo statisticsInfo = activity.getMainApp().getCrmMainState().getStatisticsInfo();
        if (statisticsInfo == null) return;
        // Each array is indexed by month minus one and must hold at least 12 values, or the loop
        // below throws ArrayIndexOutOfBoundsException.
        int[] visitCounts = statisticsInfo.getVisitTimeStatistics();
        int[] paybackAmounts = statisticsInfo.getPaybackTimeStatistics();
        int[] contractAmounts = statisticsInfo.getContractMoneyStatistics();

        // 设置数据源
        List<BarEntry> visitEntries = new ArrayList<>();
        List<BarEntry> paybackEntries = new ArrayList<>();
        List<BarEntry> contractEntries = new ArrayList<>();
        // x runs from 1 to 12 while the array index runs from 0 to 11; for i = 3 each entry takes
        // the third value of its array.
        for (int i = 1; i <= 12; i++) {
            visitEntries.add(new BarEntry(i, visitCounts[i - 1]));
            paybackEntries.add(new BarEntry(i, paybackAmounts[i - 1]));
            contractEntries.add(new BarEntry(i, contractAmounts[i - 1]));
        }

        // 简单条形图
        BarDataSet visitDataSet = new BarDataSet(visitEntries, "拜访次数");
        visitDataSet.setColor(activity.getColorRes(R.color.crm_visit_statistics));
        visitDataSet.setValueTextColor(activity.getColorRes(R.color.crm_visit_statistics));

        // 数值取整显示
        IValueFormatter roundValueFormatter = new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry,
                                          int dataSetIndex, ViewPortHandler viewPortHandler) {
                // The cast drops any fraction, so 12.7 shows as 12; since every entry comes from
                // an int, the labels show whole numbers with no decimal part.
                return String.valueOf((int) value);
            }
        };

        // One formatter instance is shared by all three data sets.
        visitDataSet.setValueFormatter(roundValueFormatter);
        BarDataSet paybackDataSet = new BarDataSet(paybackEntries, "回款金额");
        paybackDataSet.setColor(activity.getColorRes(R.color.crm_payback_statistics));
        paybackDataSet.setValueTextColor(activity.getColorRes(R.color.crm_payback_statistics));
        paybackDataSet.setValueFormatter(roundValueFormatter);
        BarDataSet contractDataSet = new BarDataSet(contractEntries, "订单金额");
        contractDataSet.setColor(activity.getColorRes(R.color.crm_contact_statistics));
        contractDataSet.setValueTextColor(activity.getColorRes(R.color.crm_contact_statistics));
        contractDataSet.setValueFormatter(roundValueFormatter);
        // Data set order fixes the bar order within each month: visits, then payback, then
        // contract.
        BarData barData = new BarData(visitDataSet, paybackDataSet, contractDataSet);
        barData.setBarWidth(0.3f);
        // With bar width 0.3, three sets and bar space 0, each group spans 0.3 × 3 + 0.09 = 0.99
        // on the x axis, starting from x 0.45; groupBars repositions the entries into these
        // groups.
        barData.groupBars(0.45f, 0.09f, 0f);
        chart.setData(barData);

        // 设置图例说明
        chart.getLegend().setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);

        // 隐藏描述
        chart.getDescription().setText("");
    }
}
