package com.selnotec.main.task;

import android.content.Context;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;

import com.selnotec.main.task.taskMgr.BaseTask;

/**
 * Refreshes adapters after a delay: execute sleeps 400 ms, then attach notifies each adapter that
 * is not null. The constructor sets only adapter.
 */
public class NotifyAdapterTask extends BaseTask
{
    
    private BaseAdapter adapter = null;
    private RecyclerView.Adapter recyclerAdapter = null;
    private BaseExpandableListAdapter expandableAdapter = null;
    
    public NotifyAdapterTask(String key, BaseAdapter adapter)
    {
        super(key);
        this.adapter = adapter;
    }
    
    @Override
    public void execute()
    {

        SystemClock.sleep(400);
    }
    
    @Override
    public void attach(Context context)
    {
        if(null != adapter)
        {
            adapter.notifyDataSetChanged();
        }
        if(null != recyclerAdapter)
        {
            recyclerAdapter.notifyDataSetChanged();
        }
        if(null != expandableAdapter)
        {
            expandableAdapter.notifyDataSetChanged();
        }
    }
}
