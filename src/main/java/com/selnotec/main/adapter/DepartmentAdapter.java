/*
 * Feeds a plain list of department names to an AdapterView, reusing convert views through a
 * DepartmentHolder stored as the view's tag. Each row's background is chosen by position so the
 * list reads as one rounded block: top corners on the first row, bottom corners on the last, and
 * plain corners in between.
 */
package com.selnotec.main.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;

import java.util.ArrayList;

public class DepartmentAdapter extends BaseAdapter
{
    private ArrayList<String> departments = null;
    private LayoutInflater inflater = null;

    public DepartmentAdapter(BaseActivity activity, ArrayList<String> departments)
    {
        this.departments = departments;
        inflater = activity.getLayoutInflater();
    }

    @Override
    public int getCount()
    {
        return departments.size();
    }

    @Override
    public Object getItem(int position)
    {
        return departments.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        DepartmentHolder holder = null;
        // A new view gets its holder stored as the tag, and a recycled view gives that holder
        // back, so the findViewById lookups run once per view.
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.department_item, null);
            holder = new DepartmentHolder(convertView);
            convertView.setTag(holder);
        } else
        {
            holder = (DepartmentHolder) convertView.getTag();
        }
        holder.bind(position);
        return convertView;
    }

    class DepartmentHolder
    {
        RelativeLayout rootLayout;
        TextView nameView;

        DepartmentHolder(View view)
        {
            rootLayout = (RelativeLayout) view.findViewById(R.id.rl_departments);
            nameView = (TextView) view.findViewById(R.id.tv_department);
        }

        void bind(int position)
        {
            // Position 0 is checked first, so a one-item list gets only the top background. With
            // three items, rows 0, 1 and 2 get top, normal and bottom.
            if(position == 0)
            {
                rootLayout.setBackgroundResource(R.drawable.base_buttons_menu_round_corner_button_top);
            }
            else if(position == getCount() - 1)
            {
                rootLayout.setBackgroundResource(R.drawable.base_buttons_menu_round_corner_button_bottom);
            }
            else
            {
                rootLayout.setBackgroundResource(R.drawable.base_buttons_menu_round_corner_button_normal);
            }
            nameView.setText(departments.get(position));
        }
    }
}
