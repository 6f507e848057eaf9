/*
 * Shows the telephone area codes loaded by TelephoneCodeUtil in a sectioned list. A letter side
 * bar jumps to a section, and a pinned header shows the current section letter and slides up as
 * the next section reaches it. Typed search text filters entries by name, pinyin or initials into
 * a second adapter, which the activity displays. The view must be attached to a
 * SelectTelephoneCodeActivity before onCreateView runs, because that activity supplies the codes
 * and hosts the search results. onReleaseView releases both adapters and resets the side bar, so
 * the view can be created again.
 */
package com.selnotec.main.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.SelectTelephoneCodeActivity;
import com.selnotec.main.activity.base.BaseActivityWithSearchToolbar;
import com.selnotec.main.adapter.ItemClickRecyclerAdapter;
import com.selnotec.main.adapter.SearchTelephoneCodeAdapter;
import com.selnotec.main.adapter.SelectTelephoneCodeAdapter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.TelephoneCodeUtil;
import com.selnotec.main.objects.other.NameIndexEntry;
import com.selnotec.main.widget.bar.SideBar;

import java.util.ArrayList;

/**
 * 选择电话号码区划
 */
public class SelectTelephoneCodeView extends BaseView {
    /**
     * Set by attachActivity through a cast, so attaching any BaseActivity that is not a
     * SelectTelephoneCodeActivity throws ClassCastException; onReleaseView sets it back to null.
     */
    private SelectTelephoneCodeActivity telephoneCodeActivity = null;

    private ListView listView;
    private SideBar sideBar;
    private TextView topCharView;
    private LinearLayout topLayout;
    /**
     * First visible row seen by the previous onScroll call; -1 means none yet, so the first scroll
     * event always redraws the pinned header.
     */
    private int lastFirstVisibleItem = -1;

    private ArrayList<NameIndexEntry> telephoneCodes = null;
    private SelectTelephoneCodeAdapter telephoneCodeAdapter = null;

    private SearchTelephoneCodeAdapter searchResultAdapter = null;
    /**
     * Latest search box text; searchTelephoneCodes applies its results only while its keyword
     * still equals this value.
     */
    private String searchKeyword = null;

    /**
     * 构造函数
     */
    public SelectTelephoneCodeView() {
        setLayoutRes(R.layout.act_select_telephone_code);
    }

    /**
     * 创建默认的 SelectTelephoneCodeView
     *
     * @param activity 选择电话号码区划的 Activity
     * @return 创建的 SelectTelephoneCodeView 对象
     */
    public static SelectTelephoneCodeView create(final SelectTelephoneCodeActivity activity) {
        final SelectTelephoneCodeView selectTelephoneCodeView = new SelectTelephoneCodeView();
        selectTelephoneCodeView.attachActivity(activity);

        return selectTelephoneCodeView;
    }

    @Override
    public void attachActivity(final BaseActivity activity) {
        super.attachActivity(activity);

        this.telephoneCodeActivity = (SelectTelephoneCodeActivity) activity;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // 获取控件
        topLayout = (LinearLayout) rootView.findViewById(R.id.top_layout);
        topCharView = (TextView) rootView.findViewById(R.id.top_char);
        sideBar = (SideBar) rootView.findViewById(R.id.sidrbar);
        sideBar.setTextView((TextView) rootView.findViewById(R.id.dialog));
        // 获取控件

        listView = (ListView) rootView.findViewById(R.id.rv_list);

        // 获取电话号码区划
        this.telephoneCodes = TelephoneCodeUtil.getTelephoneCodes(telephoneCodeActivity);

        // 创建适配器
        telephoneCodeAdapter = new SelectTelephoneCodeAdapter(telephoneCodeActivity);
        // 创建适配器

        // 创建搜索适配器
        searchResultAdapter = new SearchTelephoneCodeAdapter(telephoneCodeActivity);

        // updateIndex builds the adapter's section data from the codes and returns the letters for
        // the side bar, so getPositionForSection and getSectionCode depend on this call having
        // run.
        sideBar.setShowLetters(telephoneCodeAdapter.updateIndex(telephoneCodes));
        // 设置适配器
        listView.setAdapter(telephoneCodeAdapter);
        // Search results are not shown in listView; the activity receives this adapter and
        // displays the matches itself.
        telephoneCodeActivity.setAdapter(searchResultAdapter);

        // 设置监听
        setListeners();
        // 设置监听

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Returns true for every item id, including ids that neither case handles.
        switch (item.getItemId()) {
            case R.id.item_first:
                telephoneCodeActivity.enterSearch();

                break;
            case android.R.id.home:
                telephoneCodeActivity.onBackClicked();

                break;
        }

        return true;
    }

    /**
     * 设置监听
     */
    private void setListeners() {
        // 字母更新监听器
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnLetterChangedListener() {
            @Override
            public void onLetterChanged(char letter) {
                AppLogger.logFatal("debugTest", "SelectTelephoneCodeView(onTouchingLetterChanged) : " + letter);
                // A result of -1 means no section matches the touched letter, and the list keeps
                // its position.
                final int position = telephoneCodeAdapter.getPositionForSection(letter);
                // 根据当前触摸的字母, 定位ListView的位置
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });

        // 搜索项单击监听器
        searchResultAdapter.setItemClickListener(new ItemClickRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // 选择区划
                onTelephoneCodeSelected(searchResultAdapter.getItem(position));
            }

            @Override
            public void onItemLongClick(View v, int position) {
            }
        });

        // 列表项单击监听器
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 选择区划
                final Object data = telephoneCodeAdapter.getItem(position);
                // The adapter may return null for a position, and such rows select nothing.
                if (data != null) {
                    onTelephoneCodeSelected((NameIndexEntry) data);
                }
            }
        });

        // 搜索框文本被修改监听
        this.telephoneCodeActivity.setSearchTextListener(new BaseActivityWithSearchToolbar.SearchTextListener() {
            @Override
            public void onSearchTextChanged(CharSequence s, int start, int before, int count) {
                // 设置搜索关键字
                SelectTelephoneCodeView.this.searchKeyword = s.toString();

                // Empty text clears the results and passes 0 to setResultsVisible instead of
                // searching, since an empty keyword would match every entry.
                if (TextUtils.isEmpty(searchKeyword)) {
                    // 重置
                    searchResultAdapter.setData(null);

                    searchResultAdapter.notifyDataSetChanged();

                    telephoneCodeActivity.setResultsVisible(0);
                } else {
                    // 搜索
                    searchTelephoneCodes(searchKeyword);
                }
            }

            @Override
            public void onSearchCleared() {
            }
        });

        // 滚动监听
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The section code is a char value; the header shows it as a letter through the
                // (char) cast below.
                int section = telephoneCodeAdapter.getSectionCode(firstVisibleItem);
                // The next row starts a new section when its section code differs; otherwise the
                // result is -1 and the push-up below does not run.
                int nextSectionPosition = (firstVisibleItem + 1 < totalItemCount
                        && telephoneCodeAdapter.getSectionCode(firstVisibleItem + 1) != section) ? firstVisibleItem + 1 : -1;
                // The header resets to zero margin and takes the new letter only when the first
                // visible row changes, or at row 0. Repeated events for the same row skip this and
                // keep any push-up offset.
                if (firstVisibleItem != lastFirstVisibleItem || firstVisibleItem == 0) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) topLayout.getLayoutParams();
                    params.topMargin = 0;
                    topLayout.setLayoutParams(params);
                    topCharView.setText(String.valueOf((char) section));
                }
                // Runs only when the row after the first visible one starts a new section.
                // Example: with a header 60 px tall and the first row's bottom at 40, topMargin
                // becomes -20, so the header slides up 20 px ahead of the incoming section.
                if (nextSectionPosition == firstVisibleItem + 1) {
                    View childView = absListView.getChildAt(0);
                    if (childView != null) {
                        int titleHeight = topLayout.getHeight();
                        int bottom = childView.getBottom();
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) topLayout.getLayoutParams();
                        if (bottom < titleHeight) {
                            float pushedDistance = bottom - titleHeight;
                            params.topMargin = (int) pushedDistance;
                            topLayout.setLayoutParams(params);
                        } else {
                            // Once the row's bottom is at or below the header height, the margin
                            // is reset, but only when it is non-zero, to avoid needless layout
                            // passes.
                            if (params.topMargin != 0) {
                                params.topMargin = 0;
                                topLayout.setLayoutParams(params);
                            }
                        }
                    }
                }
                // Stored after both checks, so the comparison above always uses the previous
                // event's row.
                lastFirstVisibleItem = firstVisibleItem;
            }
        });
    }

    /**
     * 搜索电话号码区划
     *
     * @param keyword 关键字
     */
    private void searchTelephoneCodes(final String keyword) {
        // 创建搜索结果集
        final HashList<String, NameIndexEntry> searchResult = new HashList<String, NameIndexEntry>();

        // 遍历
        for (final NameIndexEntry entry : telephoneCodes) {
            final String name = entry.getName();

            // A plain case-sensitive substring test on three fields; an entry matching on more
            // than one field is still added only once, keyed by its name.
            if (name.contains(keyword) || entry.getPinyin().contains(keyword) || entry.getInitials().contains(keyword)) {
                searchResult.putLast(name, entry);
            }
        }

        // 刷新
        if (keyword.equals(this.searchKeyword)) {
            searchResultAdapter.setData(searchResult);

            telephoneCodeActivity.setResultsVisible(searchResult.size());
        }
    }

    /**
     * 电话号码区划被选择
     *
     * @param selectedTelephoneCode 已选择的电话号码区划
     */
    private void onTelephoneCodeSelected(final NameIndexEntry selectedTelephoneCode) {
    }

    @Override
    public void onResumeView() {
        super.onResumeView();

        // 刷新
        if (telephoneCodeAdapter != null) {
            // Redraws the list from the adapter's current data each time the view resumes; the
            // null check covers a resume before onCreateView.
            telephoneCodeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onReleaseView() {
        // Clears every reference so nothing holds the activity or the widgets after release.
        // lastFirstVisibleItem returns to -1, so a re-created view redraws its header on the first
        // scroll.
        super.onReleaseView();

        // 注销变量
        this.telephoneCodeActivity = null;

        this.listView = null;
        if (this.sideBar != null) {
            this.sideBar.reset();
            this.sideBar = null;
        }
        topLayout = null;
        topCharView = null;
        lastFirstVisibleItem = -1;
        if (this.telephoneCodeAdapter != null) {
            this.telephoneCodeAdapter.release();
            this.telephoneCodeAdapter = null;
        }
        if (searchResultAdapter != null) {
            this.searchResultAdapter.release();
            this.searchResultAdapter = null;
        }
        this.searchKeyword = null;

        this.telephoneCodes = null;
    }
}
