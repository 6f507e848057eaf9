/*
 * Draws a line chart of money per period above the body that super.onCreateView builds, and lets
 * the user switch between quarterly (mode 2) and monthly (mode 3) views through a slide-down
 * filter panel. onCreateView wraps the body under a filter head and hands the chart to setChart.
 * The panel buttons call the subclass's getHeadLoader, and subclasses feed raw monthly records
 * through setChartData. That call copies the records into chartDataMap, reshapes them by
 * getTimeMode into twelve padded months or four quarters ending at the newest one, and redraws.
 * The axis formatters then read each label back from the same map by index.
 */
package com.selnotec.main.view.crm.chart;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.yun.qiao.iminc.R;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.ObjectComparator;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.objects.crm.CRMMoneyChartData;
import com.selnotec.main.view.BaseView;

import java.util.ArrayList;

import org.json.JSONObject;

public abstract class StatisticsChartBaseView extends BaseView {

    /**
     * Package-visible so subclasses can attach listeners; setChart must run before any data is
     * set, because it also creates chartDataMap.
     */
    LineChart chart;
    /**
     * Entries in display order: the x value and the x-axis label of point i both come from the
     * entry at position i. initShowList rebuilds it in place on each data update.
     */
    private HashList<String, CRMMoneyChartData> chartDataMap;

    private LinearLayout screenLayout;
    private TextView seasonButton;
    private TextView monthButton;
    protected TextView filterText;
    private View maskView;

    /**
     * Passed to the constructor of the four quarter buckets in initSeasonMode; index 0 to 3 stands
     * for quarters 1 to 4.
     */
    private String[] quarterNames = {"一季度", "二季度", "三季度", "四季度"};

    /**
     * Gives the chart a fresh empty data map and applies the fixed style; calling it again
     * discards any data already held.
     */
    void setChart(LineChart chart) {
        this.chart = chart;

        chartDataMap = new HashList<>();
        initChartStyle();
    }

    /**
     * Hides the description and the right axis, turns off pinch zoom, and draws grey grid lines on
     * the left axis and the bottom x axis. Runs once, since updateLineChart only changes
     * formatters and data.
     */
    private void initChartStyle() {
        chart.getDescription().setEnabled(false);
        chart.setNoDataText(activity.getStringRes(R.string.no_data_now));
        chart.setScaleEnabled(false);

        XAxis xAxis = chart.getXAxis();
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);
        rightAxis.setDrawGridLines(false);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setDrawAxisLine(true);
        leftAxis.setDrawGridLines(true);
        leftAxis.setGridColor(ContextCompat.getColor(activity, R.color.background_gray));

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(true);
        xAxis.setGridColor(ContextCompat.getColor(activity, R.color.background_gray));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // 在rootView之上增加一个筛选条
        View contentView = rootView;
        // The layout that super left in rootView becomes the body, and rootView is replaced by the
        // filter head. The head's root must be a RelativeLayout for the cast below.
        rootView = inflater.inflate(R.layout.view_crm_filter_head, null);

        filterText = (TextView) rootView.findViewById(R.id.tvFilter);

        // The chart lives in the filter head, not in the body, so it is looked up after rootView
        // is swapped.
        LineChart chart = (LineChart) rootView.findViewById(R.id.lcStatistics);
        setChart(chart);

        // Index 0 makes the body the first child, so later children such as the mask and the
        // filter panel draw over it; BELOW keeps it under the chart.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, chart.getId());
        ((RelativeLayout) rootView).addView(contentView, 0, params);

        maskView = rootView.findViewById(R.id.maskView);
        screenLayout = (LinearLayout) rootView.findViewById(R.id.llStatisticsScreen);
        monthButton = (TextView) rootView.findViewById(R.id.tvScreenMonth);
        seasonButton = (TextView) rootView.findViewById(R.id.tvScreenSeason);

        // Needs the views found above, so it runs last.
        initClickListeners();

        return rootView;
    }

    /**
     * Season selects mode 2 and month selects mode 3. Each copies its own text into the filter
     * label before the subclass reloads, then closes the panel. Tapping the label toggles the
     * panel; tapping the mask only closes it.
     */
    private void initClickListeners() {
        seasonButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterText.setText(seasonButton.getText());
                getHeadLoader(2);
                hideFilterPanel();
            }
        });

        monthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterText.setText(monthButton.getText());
                getHeadLoader(3);

                hideFilterPanel();
            }
        });

        filterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFilterPanelShown()) {
                    hideFilterPanel();
                } else {
                    showFilterPanel();
                }
            }
        });

        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFilterPanelShown()) {
                    hideFilterPanel();
                }
            }
        });
    }

    /**
     * Slides the panel down over 500 ms from one own height above its place, shows the mask that
     * catches outside taps, and swaps the label's right icon to the close icon.
     * setCompoundDrawables draws nothing without bounds, which is why setBounds uses the
     * drawable's minimum size.
     */
    private void showFilterPanel() {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0.0f,Animation.RELATIVE_TO_SELF,0.0f,
                Animation.RELATIVE_TO_SELF,-1.0f,Animation.RELATIVE_TO_SELF,0.0f);
        animation.setDuration(500);
        screenLayout.startAnimation(animation);

        screenLayout.setVisibility(View.VISIBLE);
        maskView.setVisibility(View.VISIBLE);

        Drawable drawableRight = activity.getResources().getDrawable(R.drawable.ic_close_depict);
        drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
        filterText.setCompoundDrawables(null, null, drawableRight, null);
    }

    /**
     * Mirrors showFilterPanel: it slides up by one own height, sets the panel and the mask to GONE
     * so they take no space, and restores the open icon.
     */
    public void hideFilterPanel() {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0.0f,Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, -1.0f);
        animation.setDuration(500);
        screenLayout.startAnimation(animation);

        screenLayout.setVisibility(View.GONE);
        maskView.setVisibility(View.GONE);

        Drawable drawableRight = activity.getResources().getDrawable(R.drawable.ic_open_depict);
        drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
        filterText.setCompoundDrawables(null, null, drawableRight, null);
    }

    /**
     * The panel state is read from its visibility alone; there is no separate flag.
     */
    public boolean isFilterPanelShown() {
        return screenLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Maps a chart x index back to its entry in display order.
     */
    CRMMoneyChartData getMoneyChartData(int index) {
        return chartDataMap.getAt(index);
    }

    /**
     * The last entry in display order, which is the newest point in both modes.
     */
    CRMMoneyChartData getLatestMoneyChartData() {
        return chartDataMap.getLastValue();
    }

    /**
     * Overrides must call this (CallSuper). It clears the chart and sets one label per entry, with
     * granularity 1 so labels fall only on whole indexes. It then builds a single filled bezier
     * line with x = position and y = getMoneyValue. With an empty map no data is set, so after
     * invalidate the chart shows its no-data text.
     */
    @CallSuper
    void updateLineChart() {
        chart.clear();

        XAxis xAxis = chart.getXAxis();
        xAxis.setLabelCount(chartDataMap.size());
        xAxis.setGranularity(1f);
        xAxis.setValueFormatter(new XAxisMonthFormatter());
        chart.getAxisLeft().setValueFormatter(new YAxisMoneyFormatter());

        AppLogger.logFatal("crm~", "StatisticsSaleDetailView,updateLineChart, " + chartDataMap.size());

        if (chartDataMap.size() > 0) {
            ArrayList<Entry> values = new ArrayList<>();
            for (int i = 0; i < chartDataMap.size(); ++i) {
                CRMMoneyChartData data = chartDataMap.getAt(i);
                values.add(new Entry(i, getMoneyValue(data)));
            }

            LineDataSet dataSet = new LineDataSet(values, activity.getStringRes(R.string.sale_count));
            dataSet.setColor(ContextCompat.getColor(activity, R.color.crm_bar_color));
            dataSet.setDrawFilled(true);
            dataSet.setFillDrawable(ContextCompat.getDrawable(activity, R.drawable.fade_blue));
            dataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);

            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(dataSet);

            LineData data = new LineData(dataSets);
            data.setDrawValues(true);

            chart.setData(data);
        }

        chart.invalidate();
    }

    /**
     * Precondition: setChart has run, since chartDataMap is created there. A null map is ignored,
     * and the chart keeps what it shows.
     */
    void setChartData(HashList<String, CRMMoneyChartData> dataMap) {
        if (dataMap == null) {
            return;
        }

        initShowList(dataMap, chartDataMap);

        updateLineChart();
    }

    /**
     * Copies entries into the target map keyed by getKey, so the caller's map is not reordered or
     * padded, and then reshapes the copy by time mode. Any mode other than 2 or 3 leaves the copy
     * in source order.
     */
    protected void initShowList(HashList<String, CRMMoneyChartData> dataMap, HashList<String, CRMMoneyChartData> chartDataMap) {
        if (dataMap == null) {
            return;
        }

        chartDataMap.clear();
        for (CRMMoneyChartData data : dataMap.values()) {
            chartDataMap.putLast(data.getKey(), data);
        }

        AppLogger.logFatal("crm~", "StatisticsChartBaseView,initShowList, " + getTimeMode());

        switch (getTimeMode()) {
            case 2:
                initSeasonMode(chartDataMap);
                break;
            case 3:
                initMonthMode(chartDataMap);
                break;
            default:
                break;
        }
    }

    /**
     * Sorts ascending by year, then month, and pads at the front to 12 entries by stepping back
     * one month at a time from the oldest entry. Example: 10 entries starting at month 2 of year Y
     * add month 1 of Y and then month 12 of Y-1.
     */
    private void initMonthMode(HashList<String, CRMMoneyChartData> chartDataMap) {
        // 排序
        chartDataMap.sortByValue(new ObjectComparator<CRMMoneyChartData>() {
            @Override
            public int compare(CRMMoneyChartData left, CRMMoneyChartData right) {
                if (left.getYear() != right.getYear()) {
                    return left.getYear() - right.getYear();
                }

                return left.getMonth() - right.getMonth();
            }
        });

        // 补充不足项
        CRMMoneyChartData firstData = chartDataMap.getFirstValue();
        int startYear;
        int startMonth;
        if (firstData == null) {
            int[] yearMonth = TimeUtil.toDateFields(TimeUtil.getElapsedSeconds());
            startYear = yearMonth[0];
            // With no data, start one past the current month so the first decrement lands on it,
            // giving the 12 months that end now. toDateFields counts months from 0.
            startMonth = yearMonth[1] + 2;
        } else {
            startYear = firstData.getYear();
            startMonth = firstData.getMonth();
        }

        // With 12 or more entries this is zero or negative and the loop adds nothing; entries
        // beyond 12 are kept.
        int addCount = 12 - chartDataMap.size();
        // The same empty JSON object is passed to every padding entry.
        JSONObject emptyTemplate = new JSONObject();

        for (int i = 0; i < addCount; ++i) {
            --startMonth;
            // Month 0 wraps to month 12 of the previous year.
            if (startMonth <= 0) {
                --startYear;
                startMonth = 12;
            }

            // putFirst places each padding entry before the previous one, which keeps the list
            // ascending.
            CRMMoneyChartData data = new CRMMoneyChartData(startYear + "-" + startMonth, emptyTemplate);
            chartDataMap.putFirst(data.getKey(), data);
        }

        AppLogger.logFatal("crm~", "StatisticsChartBaseView,initMonthMode, " + chartDataMap.size());
    }

    /**
     * Collapses monthly entries into four quarter buckets and arranges them so the newest quarter
     * comes last.
     */
    private void initSeasonMode(HashList<String, CRMMoneyChartData> chartDataMap) {
        // 进行排序, 这里最新的日期在前面
        chartDataMap.sortByValue(new ObjectComparator<CRMMoneyChartData>() {
            @Override
            public int compare(CRMMoneyChartData left, CRMMoneyChartData right) {
                if (right.getYear() != left.getYear()) {
                    return right.getYear() - left.getYear();
                }

                return right.getMonth() - left.getMonth();
            }
        });

        // 将月份汇总到季度中
        CRMMoneyChartData[] seasonDatas = new CRMMoneyChartData[4];
        for (int i = 0; i < 4; ++i) {
            seasonDatas[i] = new CRMMoneyChartData(quarterNames[i]);
        }

        // Quarter index (0 to 3) of the newest entry, because the list is sorted newest first; it
        // stays -1 when there is no data.
        int firstDataIdx = -1;
        for (CRMMoneyChartData data : chartDataMap.values()) {
            switch (data.getMonth()) {
                case 1:
                case 2:
                case 3: {
                    if (firstDataIdx == -1) {
                        firstDataIdx = 0;
                    }

                    // A bucket takes the year of the first (newest) entry it sees and then accepts
                    // only entries of that year, so older years of the same quarter are dropped.
                    // Example: month 5 of Y and month 4 of Y-1 both map to bucket 1, but only Y's
                    // data is added.
                    if (seasonDatas[0].getYear() == 0 || seasonDatas[0].getYear() == data.getYear()) {
                        seasonDatas[0].setQuarter(1);
                        seasonDatas[0].setYear(data.getYear());
                        seasonDatas[0].addMoneyChartData(data);
                    }
                }
                break;
                case 4:
                case 5:
                case 6: {
                    if (firstDataIdx == -1) {
                        firstDataIdx = 1;
                    }

                    if (seasonDatas[1].getYear() == 0 || seasonDatas[1].getYear() == data.getYear()) {
                        seasonDatas[1].setQuarter(2);
                        seasonDatas[1].setYear(data.getYear());
                        seasonDatas[1].addMoneyChartData(data);
                    }
                }
                break;
                case 7:
                case 8:
                case 9: {
                    if (firstDataIdx == -1) {
                        firstDataIdx = 2;
                    }

                    if (seasonDatas[2].getYear() == 0 || seasonDatas[2].getYear() == data.getYear()) {
                        seasonDatas[2].setQuarter(3);
                        seasonDatas[2].setYear(data.getYear());
                        seasonDatas[2].addMoneyChartData(data);
                    }
                }
                break;
                // Covers months 10 to 12 and any other month value.
                default: {
                    if (firstDataIdx == -1) {
                        firstDataIdx = 3;
                    }

                    if (seasonDatas[3].getYear() == 0 || seasonDatas[3].getYear() == data.getYear()) {
                        seasonDatas[3].setQuarter(4);
                        seasonDatas[3].setYear(data.getYear());
                        seasonDatas[3].addMoneyChartData(data);
                    }
                }
                break;
            }
        }

        // Calling putFirst in this order leaves the newest quarter last. Example: firstDataIdx 1
        // gives invIdx 1, 0, 3, 2, so the final order is Q3, Q4, Q1, Q2. With -1 the order is Q1
        // to Q4.
        chartDataMap.clear();
        for (int i = 0; i < 4; ++i) {
            int invIdx = (firstDataIdx + 4 - i) % 4;
            chartDataMap.putFirst(seasonDatas[invIdx].getKey(), seasonDatas[invIdx]);
        }

        AppLogger.logFatal("crm~", "StatisticsChartBaseView,initSeasonMode, " + chartDataMap.size());

        // 补足季度
        int validDataIdx = 0;
        int validDataYear = 0;
        int validDataQuarter = 0;

        // 只要找到一项不为0的，就表示其他的都是可以推算的
        for (int i = 0; i < this.chartDataMap.size(); ++i) {
            if (this.chartDataMap.getAt(i).getYear() != 0) {
                validDataIdx = i;
                validDataYear = this.chartDataMap.getAt(i).getYear();
                validDataQuarter = this.chartDataMap.getAt(i).getQuarter();
                break;
            }
        }

        // Fills later positions forward with quarter = offset + validDataQuarter, wrapping once
        // into the next year. Example: quarter 3 of Y at index 0 gives index 2 quarter 5, which
        // becomes quarter 1 of Y+1.
        for (int i = validDataIdx + 1; i < 4; ++i) {
            CRMMoneyChartData data = this.chartDataMap.getAt(i);
            if (data.getYear() == 0) {
                int quarter = i - validDataIdx + validDataQuarter;
                int year;
                if (quarter > 4) {
                    year = validDataYear + 1;
                    quarter = quarter - 4;
                } else {
                    year = validDataYear;
                }

                data.setQuarter(quarter);
                data.setYear(year);
            }
        }

        // Fills earlier positions backward, wrapping once into the previous year. Example: quarter
        // 1 of Y at index 2 gives index 0 quarter -1, which becomes quarter 3 of Y-1.
        for (int i = validDataIdx - 1; i >= 0; --i) {
            CRMMoneyChartData data = this.chartDataMap.getAt(i);
            if (data.getYear() == 0) {
                int quarter = validDataQuarter - (validDataIdx - i);
                int year;

                if (quarter < 1) {
                    year = validDataYear - 1;
                    quarter = quarter + 4;
                } else {
                    year = validDataYear;
                }

                data.setQuarter(quarter);
                data.setYear(year);
            }
        }
    }

    /**
     * Supplies the y value of each point; subclasses may override it to plot another amount.
     */
    float getMoneyValue(CRMMoneyChartData data) {
        return data.getMoneyCount();
    }

    protected abstract void getHeadLoader(int timeMode);
    protected abstract int getTimeMode();

    class YAxisMoneyFormatter implements IAxisValueFormatter {

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            return formatMoney(value);
        }
    }

    /**
     * Values under 10000 print as they are; values below 1e8 are divided by 10000 and get 万;
     * larger values are divided by 1e8 and get 亿. Example: 25000 gives "2.5万" and 150000000 gives
     * "1.5亿". Negative values take the first branch.
     */
    private String formatMoney(float value) {
        if (value < 10000f) {
            return formatFloat(value);
        } else if (value < 100000000f) {
            return formatFloat(value / 10000f) + "万";
        } else {
            return formatFloat(value / 100000000f) + "亿";
        }
    }

    @SuppressLint("DefaultLocale")
    private String formatFloat(float value) {
        return String.format("%.1f", value);
    }

    /**
     * Labels each x position with the showStr of the entry at that index, reading chartDataMap at
     * draw time so labels follow the current map; positions outside it get an empty label.
     */
    class XAxisMonthFormatter implements IAxisValueFormatter {
        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            int index = (int) value;
            if (index < 0 || index >= chartDataMap.size()) {
                return "";
            }

            return chartDataMap.getAt(index).getShowStr();
        }
    }
}
