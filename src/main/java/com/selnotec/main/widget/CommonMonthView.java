/*
 * Shows a seven-column grid of day cells for picking days of a month, inflated from
 * common_month_view. setData sets the number of real days and the selected positions, and the
 * adapter pads the grid to whole rows of seven. refresh must be called afterwards to redraw. Cells
 * past dayCount are blank, and clicks on them are dropped before reaching the outer listener. The
 * constructor casts its Context to BaseActivity.
 */
package com.selnotec.main.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.UniqueList;

/**
 * 重复月份界面
 *
 */
public class CommonMonthView extends RelativeLayout implements AdapterView.OnItemClickListener {
    private BaseActivity activity = null;
    private DayAdapter adapter = null;

    private AdapterView.OnItemClickListener itemClickListener = null;

    /**
     * dayCount is the number of real days; gridCount is that number rounded up to a multiple of 7.
     */
    private int dayCount = 0;
    private int gridCount = 0;

    /**
     * Holds zero-based cell positions, so day 1 is 0. It is kept by reference from setData, so the
     * caller's later changes show after refresh.
     */
    private UniqueList<Integer> selectedDays = null;

    public CommonMonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init((BaseActivity) context);
    }

    private void init(BaseActivity activity) {
        this.activity = activity;

        this.activity.getLayoutInflater().inflate(R.layout.common_month_view, this);

        GridViewForSv dayView = (GridViewForSv) this.findViewById(R.id.gv_select_repeat_month);

        this.adapter = new DayAdapter();

        dayView.setAdapter(this.adapter);
        // Seven columns match gridCount, which is always a multiple of 7.
        dayView.setNumColumns(7);
        dayView.setFocusable(false);
        dayView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Padding cells never reach the outer listener.
        if (position >= this.dayCount)
            return;

        if (this.itemClickListener != null)
            this.itemClickListener.onItemClick(parent, view, position, id);
    }

    /**
     * 设置点击事件
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setData(int dayCount, UniqueList<Integer> selectedDays) {
        this.dayCount = dayCount;

        // Example: 31 days gives (30/7+1)*7 = 35 cells; 28 gives (27/7+1)*7 = 28; 0 gives
        // (-1/7+1)*7 = 7 blank cells, since Java division truncates toward zero.
        this.gridCount = ((this.dayCount - 1) / 7 + 1) * 7;

        this.selectedDays = selectedDays;
    }

    /**
     * Nothing is redrawn after setData until this is called.
     */
    public void refresh() {
        if (this.adapter != null)
            this.adapter.notifyDataSetChanged();
    }

    private class DayAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;

        DayAdapter() {
            this.inflater = CommonMonthView.this.activity.getLayoutInflater();
        }

        @Override
        public int getCount() {
            // Stays 0 until setData, so the grid starts empty.
            return CommonMonthView.this.gridCount;
        }

        @Override
        public Object getItem(int position) {
            // No item objects exist; the position alone identifies the day.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DayViewHolder holder = null;

            if (convertView == null) {
                // Inflated with no parent, hence the InflateParams suppression.
                convertView = this.inflater.inflate(R.layout.select_repeat_month_item, null);
                holder = this.new DayViewHolder(convertView);

                convertView.setTag(holder);
            } else
                holder = (DayViewHolder) convertView.getTag();

            holder.bind(position);

            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        private class DayViewHolder {
            private LinearLayout container = null;
            private RelativeLayout background = null;
            private TextView dayText = null;

            DayViewHolder(View view) {
                this.container = view.findViewById(R.id.ll_select_repeat);
                this.background = view.findViewById(R.id.rl_select_repeat);
                this.dayText = view.findViewById(R.id.tv_select_repeat);

                // Each row is one seventh of the screen width tall; for example, a width of 1080
                // gives 154.
                int screenWidth = ((WindowManager) CommonMonthView.this.activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().
                        getWidth();

                ViewGroup.LayoutParams params = this.container.getLayoutParams();

                params.height = screenWidth / 7;

                this.container.setLayoutParams(params);
            }

            void bind(int position) {
                // Both branches set visibility and background, so a recycled cell does not keep
                // its earlier state.
                if (position < CommonMonthView.this.dayCount) {
                    this.dayText.setVisibility(View.VISIBLE);
                    this.dayText.setText(String.valueOf(position + 1));

                    if (CommonMonthView.this.selectedDays.contains(position)) {
                        this.background.setBackgroundResource(R.drawable.cc_bg_calendar_current);
                        this.dayText.setTextColor(CommonMonthView.this.activity.getColorRes(R.color.white));
                    } else {
                        this.background.setBackgroundColor(CommonMonthView.this.activity.getColorRes(R.color.transpant));
                        this.dayText.setTextColor(CommonMonthView.this.activity.getColorRes(R.color.work_report_color));
                    }
                } else {
                    this.dayText.setVisibility(View.GONE);
                    this.background.setBackgroundColor(CommonMonthView.this.activity.getColorRes(R.color.transpant));
                }
            }
        }
    }

}
