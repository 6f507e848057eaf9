/*
 * Lists group items for choosing a name card, using an adapter built on the parent view's
 * selector. A tapped row's item goes to GetNameCardActivity.toggleItem. The order of calls
 * matters: create binds the parent, the map and the adapter; setActivity must come before
 * createView and onResumeView, which both use the activity. A data change reported under the
 * selector's "4/" listener redraws the list.
 */
package com.selnotec.main.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.GetNameCardActivity;
import com.selnotec.main.adapter.MemberSelectAdapter;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objmgr.list.FriendSpManager;
import com.selnotec.main.viewData.GroupItem;
import com.selnotec.main.widget.ConfirmDialogs.DataChangeListener;

public class NameCardGroupSelectTreeView extends BaseView {

    private GetNameCardActivity nameCardActivity = null;
    private View listContentView = null;
    private HashList<String, GroupItem> cardMap = null;
    private FriendSpManager groupManager = null;
    private GetNameCardView parentView = null;
    private ListView listView = null;
    private MemberSelectAdapter adapter = null;

    public NameCardGroupSelectTreeView(){
        super();
        setLayoutRes(R.layout.namecardcogroup_select_listview);
    }

    public static NameCardGroupSelectTreeView create(
            GetNameCardView parentView,
            HashList<String, GroupItem> cardMap){
        NameCardGroupSelectTreeView view = new NameCardGroupSelectTreeView();
        view.init(parentView, cardMap);
        return view;
    }

    //子视图的Activity对象通过此函数传入
    public void setActivity(GetNameCardActivity activity) {
        nameCardActivity = activity;
        // The adapter is built in init, so this needs an instance made through create.
        adapter.setActivity(nameCardActivity);

        // registerCallbacks is empty here, so this call registers nothing.
        registerCallbacks();
    }

    private void init(GetNameCardView parentView, HashList<String, GroupItem> cardMap){
        this.parentView = parentView;
        this.groupManager = parentView.getSelector();
        this.cardMap = cardMap;

        adapter = new MemberSelectAdapter(groupManager);

        // Any data change refreshes the whole adapter; item changes are ignored.
        groupManager.setListener("4/", new DataChangeListener() {
            @Override
            public void onDataChanged(boolean includeInvalid) {
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onItemChanged(int type, int oldCount, String extra) {

            }
        });
    }

    public View createView(LayoutInflater inflater) {

        // Inflates with the activity from setActivity; the inflater argument is not used.
        listContentView = View.inflate(nameCardActivity, R.layout.namecardcogroup_select_listview, null);
        listView = (ListView) listContentView.findViewById(R.id.listview);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The click position is used as an index into cardMap, so the adapter's rows are
                // taken to be in cardMap order.
                GroupItem item = cardMap.getAt(position);
                nameCardActivity.toggleItem(item);
            }
        });

        return listContentView;
    }

    @Override
    public void onResumeView() {

        // Asks the selector for the list each time the view resumes, then redraws whatever the
        // adapter holds now.
        groupManager.requestTransponderList(nameCardActivity);
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View getView() {
        // Returns null until createView has run.
        return listContentView;
    }

    @Override
    protected void registerCallbacks() {

    }
}
