/*
 * Builds an activity screen with a toolbar, a search card, a results RecyclerView and a dimming
 * overlay around a BaseView supplied by a subclass. onProxyCreate inflates the root layout and
 * looks up its views. attachView must come next: it builds the options menu, places the BaseView
 * and the overlay, sets the content view and wires the listeners. enterSearch and closeSearch are
 * paired. Between them, a TextWatcher reports each edit to an optional SearchTextListener, and the
 * results methods swap the BaseView for the results list. The Back key, the search back button and
 * a tap on the overlay all lead to closeSearch.
 */
package com.selnotec.main.activity.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.misc.DoubleTapDetector;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.widget.SearchBarAnimator;
import com.selnotec.main.widget.ToolbarMenu;
import com.selnotec.main.widget.newDialog.CommonDialog;

/**
 * 自身带有ActionBar以及搜索框的Activity基类
 * 复用Menu
 */
public abstract class BaseActivityWithSearchToolbar extends BaseActivityProxy {

    /**
     * Set only through isOnlineFlag. While false, typing shows the clear button but leaves the
     * search icon hidden.
     */
    private boolean searchIconVisible = false;

    public void isOnlineFlag(boolean isOnline){
        searchIconVisible = isOnline;
    }

    public interface SearchVisibilityListener {
        public void onSearchVisibilityChanged(boolean isVisible);
    }

    public interface SearchTextListener {
        public void onSearchTextChanged(CharSequence s, int start, int before, int count);
        public void onSearchCleared();
    }

    public interface SearchEditorActionListener {
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event);
    }

    /**
     * Stays null until attachView runs setUpOptionsMenu, and onCreateOptionsMenu skips menu
     * inflation while it is null.
     */
    protected ToolbarMenu optionsMenuHelper = null;

    private SearchVisibilityListener visibilityListener = null;
    private TextWatcher searchWatcher;
    private SearchTextListener searchTextListener;
    private SearchEditorActionListener editorActionListener;

    RelativeLayout rootLayout; // 根布局
    private CardView searchCard; // 搜索卡片布局
    private ImageView searchBackButton; // 搜索返回按钮
    private ImageView clearSearchButton; // 清除按钮
    private ImageView searchIcon; // 搜索图标
    private ImageView titleHintIconView = null; // 标题提示图标
    private ImageView titleNewLabelHint; // “新建标签”提示图标
    private RecyclerView listView; // 列表
    private EditText searchEditText;
    private RelativeLayout searchView;// 搜索布局
    private ProgressBar markerProgress; // 进度条
    private ProgressBar toolbarLoading;
    private TextView noResultText;
    private TextView leftTitle;
    private TextView secondTitle;
    private RecyclerView.Adapter adapter; // 列表适配器

    RelativeLayout selectedItemLayout; // 已选项布局
    /**
     * Inflated on its own in onProxyCreate and only added to rootLayout in attachView, after the
     * BaseView, so it is drawn on top of it.
     */
    private RelativeLayout fakeBgLayout; // 搜索时的遮罩背景，点击后关闭搜索
    private RelativeLayout titleHintLayout;
    private Toolbar toolbar; // ActionBar

    private SearchBarAnimator searchAnimator;
    private DoubleTapDetector doubleTapDetector = null;

    @Override
    @SuppressLint("InflateParams")
    protected void onProxyCreate(Bundle savedInstanceState) {
        searchAnimator = new SearchBarAnimator();
        // The layout from getRootLayoutRes must contain every id looked up below; a missing id
        // leaves its field null.
        rootLayout = (RelativeLayout)this.getLayoutInflater().inflate(getRootLayoutRes(), null);
        fakeBgLayout = (RelativeLayout)this.getLayoutInflater().inflate(R.layout.activity_fake_bg, null);
        toolbar = (Toolbar) rootLayout.findViewById(R.id.toolbar);
        searchCard = (CardView) rootLayout.findViewById(R.id.card_search);
        selectedItemLayout = (RelativeLayout) rootLayout.findViewById(R.id.layout_selected_item);
        searchBackButton = (ImageView) rootLayout.findViewById(R.id.image_search_back);
        clearSearchButton = (ImageView) rootLayout.findViewById(R.id.clearSearch);
        searchIcon = (ImageView) rootLayout.findViewById(R.id.ivSearch);
        searchEditText = (EditText) rootLayout.findViewById(R.id.edit_text_search);
        listView = (RecyclerView) rootLayout.findViewById(R.id.listContainer);
        toolbarLoading = (ProgressBar) rootLayout.findViewById(R.id.pb_toolbar_loading);
        leftTitle = (TextView) rootLayout.findViewById(R.id.txt_toolbar_left);
        noResultText = (TextView) rootLayout.findViewById(R.id.tv_no_result);
        secondTitle = (TextView) rootLayout.findViewById(R.id.tv_second_title);
        titleHintLayout = (RelativeLayout)rootLayout.findViewById(R.id.rlTitleHint);
        titleHintIconView = (ImageView) rootLayout.findViewById(R.id.iv_title_hint);
        titleNewLabelHint = (ImageView) rootLayout.findViewById(R.id.ivTitleNewLabelHint);
        searchView = (RelativeLayout) rootLayout.findViewById(R.id.view_search);
        markerProgress = (ProgressBar) rootLayout.findViewById(R.id.marker_progress);

        // Clears the toolbar's own title text before it becomes the support action bar; the
        // visible title text is later set through initSecModule or setSecondTitle.
        toolbar.setTitle("");

        setSupportActionBar(toolbar);
    }

    /**
     * Must run after onProxyCreate, because it uses the views looked up there.
     */
    protected void attachView(BaseView baseView) {
        // Runs first so optionsMenuHelper is set before the framework calls onCreateOptionsMenu;
        // otherwise the menu stays empty.
        setUpOptionsMenu();

        baseView.onCreateView(this.getLayoutInflater(), null, null);

        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The BaseView sits between the view whose id registerMessageHandlers returns (the toolbar
        // by default) and the selected-items bar.
        rllp.addRule(RelativeLayout.BELOW, registerMessageHandlers());
        rllp.addRule(RelativeLayout.ABOVE, selectedItemLayout.getId());
        addRootView(baseView.getView(), rllp);

        // The overlay gets its own params: always below the toolbar and above the selected-items
        // bar, so it covers the BaseView but not the toolbar.
        rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rllp.addRule(RelativeLayout.BELOW, toolbar.getId());
        rllp.addRule(RelativeLayout.ABOVE, selectedItemLayout.getId());
        rootLayout.addView(fakeBgLayout, rllp);
        setFakeBgVisible(false);
        this.setContentView(rootLayout);
        this.setStatusBarColor(R.color.background_head_bar);

        this.setBaseView(baseView);
        setupListeners();
        // Turns on the home/up button; a tap on it reaches onOptionsItemSelected as
        // android.R.id.home.
        setActionBarOptions(true);

        // list view的属性设置
        listView.setLayoutManager(new LinearLayoutManager(baseView.getContext()));

        tryFinishStart();
    }

    /**
     * Returns the id of the view the BaseView is placed below in attachView; subclasses may
     * override it to use another anchor.
     */
    protected int registerMessageHandlers(){
        return toolbar.getId();
    }

    void addRootView(View view, ViewGroup.LayoutParams lParams){
        rootLayout.addView(view, lParams);
    }

    /**
     * Menu clicks from the helper go through onOptionsItemSelected, so they take the same path as
     * action bar items: the BaseView first, then the home handling.
     */
    private void setUpOptionsMenu() {
        optionsMenuHelper = new ToolbarMenu(new ToolbarMenu.ItemClickListener() {
            @Override
            public void onItemClick(MenuItem item) {
                onOptionsItemSelected(item);
            }
        });

        initOptionsMenu();
    }

    /**
     * Called last in attachView, after the content view and listeners are in place; subclasses
     * extend it and call super.
     */
    void tryFinishStart() {
        baseView.onShow();
    }

    /**
     * Returns null if called before attachView.
     */
    public ToolbarMenu launchProxy() {
        return optionsMenuHelper;
    }

    abstract protected void initOptionsMenu();

    /**
     * Removes the watcher before clearing the text, so the clear does not reach
     * onSearchTextChanged; listeners get onSearchCleared instead.
     */
    private void resetSearchState() {
        listView.setVisibility(View.GONE);
        if (searchTextListener != null) { searchTextListener.onSearchCleared(); }
        searchEditText.removeTextChangedListener(searchWatcher);

        searchEditText.setText("");

        if(baseView.getView() != null)baseView.getView().setVisibility(View.VISIBLE);
        setFakeBgVisible(false);
    }

    @CallSuper
    void setupListeners() {
        searchBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSearch();
            }
        });

        clearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips setText when the text is already empty, so no needless text-change
                // callback fires.
                if (searchEditText.getText().toString().length() != 0) {
                    searchEditText.setText("");
                }
            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The delegate's return value is ignored; the action is always reported as
                // consumed.
                if(editorActionListener != null){ editorActionListener.onEditorAction(v, actionId, event); }
                return true;
            }
        });

        searchWatcher = new TextWatcher() {
            public void afterTextChanged(Editable s) { }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Reads the EditText rather than s. An empty field hides both the clear button and
                // the search icon. With isOnlineFlag(true), typing "a" shows both.
                if (searchEditText.getText().toString().length() == 0) {
                    clearSearchButton.setVisibility(View.GONE);
                    searchIcon.setVisibility(View.GONE);
                } else {
                    clearSearchButton.setVisibility(View.VISIBLE);
                    if(searchIconVisible) { searchIcon.setVisibility(View.VISIBLE); }
                }

                if(searchTextListener != null){ searchTextListener.onSearchTextChanged(s, start, before, count); }
            }
        };

        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int state) {
                super.onScrollStateChanged(recyclerView, state);
                // Any change in scroll state (drag, fling, idle) closes the soft keyboard.
                closeSoftInput(recyclerView);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * 设置标题栏的监听
     */
    public void setTitleClickListener(View.OnClickListener listener) {
        // The same listener serves both the second title and the title hint area.
        secondTitle.setOnClickListener(listener);
        titleHintLayout.setOnClickListener(listener);
    }


    /**
     * Pins the dialog to the window's top-left gravity and offsets it to sit just below
     * secondTitle. For example, a title at x=16, y=40 with height 24 puts the dialog at (16, 64).
     * getX and getY give the title's position within its parent.
     */
    public void positionDialog(CommonDialog dialog){
        Window window = dialog.getWindow();
        if(window == null)return;

        WindowManager.LayoutParams wl = window.getAttributes();
        window.setGravity(Gravity.TOP | Gravity.START);
        // 新位置X坐标
        wl.x = (int)secondTitle.getX();
        // 新位置Y坐标
        wl.y = (int)(secondTitle.getY() + secondTitle.getHeight());
        wl.width = WindowManager.LayoutParams.WRAP_CONTENT;

        // 使用属性生效
        window.setAttributes(wl);
    }

    /**
     * 显示标题提示图标
     */
    public void setTitleIcon(int resId) {
        // Makes the icon visible before setting its image, so calling this alone is enough to show
        // it.
        setTitleIconVisible(true);
        titleHintIconView.setImageResource(resId);
    }

    public void setTitleIconVisible(boolean isVisible) {
        titleHintIconView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置"新建标签"提示的可见性
     */
    public void setTitleNewLabelVisible(boolean isVisible) {
        titleNewLabelHint.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setTitleRes(int resId) {
        setSecondTitle(getStringRes(resId));
    }

    /**
     * Stores the raw name in currentAccount, but the view shows the string computeHash returns for
     * it.
     */
    public void setSecondTitle(String _groupName) {
        this.currentAccount = _groupName;
        secondTitle.setText(computeHash(_groupName));
        setSecondTitleVisible(true);
    }

    private void setSecondTitleVisible(boolean isVisible) {
        secondTitle.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public TextView getSecondTitle() {
        return this.secondTitle;
    }

    public void setSearchClickListener(View.OnClickListener listener) {
        searchIcon.setOnClickListener(listener);
    }


    /**
     * The clear button and search icon start hidden; the watcher brings them back once text is
     * typed. The watcher is added last, so only user edits after opening reach SearchTextListener.
     */
    public void enterSearch() {
        clearSearchButton.setVisibility(View.GONE);
        searchIcon.setVisibility(View.GONE);
        setFakeBgVisible(true);
        // closeSearch makes this same toggle call with the same arguments; the direction is not
        // chosen by the arguments.
        searchAnimator.toggle(this, searchCard, searchView, listView, visibilityListener);
        searchEditText.requestFocus();
        searchEditText.addTextChangedListener(searchWatcher);

    }

    public String getSearchText() {
        return searchEditText.getText().toString();
    }

    /**
     * Picks its branch from the count passed in rather than from the adapter, and shows the
     * no-result text whenever count is 0 or less, even with an empty query. It needs setAdapter to
     * have been called.
     */
    @Deprecated
    public void setResultsVisible(int count) {
        setFakeBgVisible(false);
        adapter.notifyDataSetChanged();
        markerProgress.setVisibility(View.GONE);

        if (count > 0) {
            // Slides the list up from one list-height below its place to its final position over
            // 300 ms. The BaseView is hidden when the slide starts and the list is made visible
            // when it ends.
            TranslateAnimation animation = new TranslateAnimation(0, 0, listView.getHeight(), 0);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if(baseView.getView() != null) baseView.getView().setVisibility(View.GONE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    listView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            animation.setDuration(300);
            listView.startAnimation(animation);
            listView.setVerticalScrollbarPosition(0);
            // Each new result set starts scrolled to the first row.
            listView.scrollToPosition(0);

            setNoResultVisible(false);
        } else {
            if(baseView.getView() != null) baseView.getView().setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            setNoResultVisible(true);
        }
    }

    /**
     * Uses the animated path.
     */
    public void hideResults() {
        hideResultsAnimated(true);
    }

    /**
     * Requires setAdapter to have been called. The branch is chosen by adapter.getItemCount(), not by a count
     * passed in.
     */
    public void hideResultsAnimated(boolean doAnimation) {
        setFakeBgVisible(false);
        adapter.notifyDataSetChanged();
        markerProgress.setVisibility(View.GONE);

        if (adapter.getItemCount() > 0) {
            if(doAnimation) {
                TranslateAnimation animation = new TranslateAnimation(0, 0, listView.getHeight(), 0);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        if(baseView.getView() != null) baseView.getView().setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        listView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                animation.setDuration(300);
                listView.startAnimation(animation);
                listView.setVerticalScrollbarPosition(0);
                listView.scrollToPosition(0);
            } else {
                // Without animation the swap happens at once: the BaseView is hidden and the list
                // shown in the same pass.
                if(baseView.getView() != null) baseView.getView().setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
            setNoResultVisible(false);
        } else {
            if(baseView.getView() != null) baseView.getView().setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            // With no items, the no-result text shows only for a non-empty query. An empty adapter
            // with "" leaves it hidden; with "ab" it shows.
            setNoResultVisible(!TextUtils.isEmpty(searchEditText.getText().toString()));
        }
    }

    public void setLeftTitleVisible(boolean isVisible) {
        leftTitle.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setLoadingVisible(boolean isVisible){
        toolbarLoading.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setLeftTitle(int resId) {
        leftTitle.setText(getString(resId));
        setLeftTitleVisible(true);
    }

    protected void setActionBarOptions(boolean isCollapsed) {
        // Does nothing if no support action bar is set, that is, if onProxyCreate has not run.
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(isCollapsed);
            actionBar.setHomeButtonEnabled(isCollapsed);
            actionBar.setDisplayShowHomeEnabled(isCollapsed);
        }
    }

    public Toolbar getToolbar() { return this.toolbar; }

    @Override
    public void setTitle(int title) {
        String ext = getStringRes(title);
        initSecModule(ext);
    }

    /**
     * Like setSecondTitle, this keeps the raw name in currentAccount and displays
     * computeHash(name).
     */
    protected void initSecModule(String name) {
        this.currentAccount = name;
        toolbar.setTitle(computeHash(name));
    }

    protected void setNoResultText(int resId) {
        noResultText.setText(resId);
    }

    public void setSearchTextListener(SearchTextListener l){ this.searchTextListener = l; }
    public void setSearchVisibilityListener(SearchVisibilityListener lst){ this.visibilityListener = lst; }
    public void setEditorActionListener(SearchEditorActionListener l){ this.editorActionListener = l; }

    /**
     * Adds a scroll listener to the results list, in addition to the one from setupListeners that
     * closes the keyboard.
     */
    public void addMessageListener(RecyclerView.OnScrollListener _l ) { listView.addOnScrollListener(_l); }
    public void addItemDecoration(RecyclerView.ItemDecoration decoration) { listView.addItemDecoration(decoration); }

    /**
     * Must be called before any hideResults or setResultsVisible call, since those use adapter
     * directly.
     */
    public void setAdapter(RecyclerView.Adapter _adapter) {
        this.adapter = _adapter;
        listView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The BaseView gets the first chance at the item. Up/home falls back to onBackClicked.
        // Every path returns true, so the item is reported handled either way.
        boolean handled = baseView.onOptionsItemSelected(item);
        if (handled) {
            return true;
        } else {
            if (item.getItemId() == android.R.id.home) {
                onBackClicked();
                return true;
            }
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu and hands it to the helper only after attachView has created
        // optionsMenuHelper. Returning true keeps the menu shown even when it stays empty.
        if(optionsMenuHelper != null) {
            getMenuInflater().inflate(R.menu.head_menu_buttons, menu);
            optionsMenuHelper.setMenu(menu);
        }

        return true;
    }

    public void closeSearch() {
        searchAnimator.toggle(this, searchCard, searchView, listView, visibilityListener);

        // Hides the list before resetSearchState, which also hides it and brings the BaseView
        // back.
        listView.setVisibility(View.GONE);
        resetSearchState();

        setNoResultVisible(false);
    }

    /**
     * True while searchCard is VISIBLE; handleBackKey uses it to decide whether Back closes the
     * search.
     */
    public boolean isSearchVisible() {
        return searchCard.getVisibility() == View.VISIBLE;
    }

    private void setNoResultVisible(boolean isVisible) {
        // INVISIBLE rather than GONE, so the text keeps its layout space when hidden.
        noResultText.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    // 监听返回事件
    @Override
    protected boolean handleBackKey() {
        // While searching, Back only closes the search and is consumed; otherwise the superclass
        // handles it.
        if (isSearchVisible()) {
            closeSearch();
            return true;
        } else {
            return super.handleBackKey();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    public void setSearchHint(int resId) {
        searchEditText.setHint(resId);
    }


    /**
     * The overlay gets a click listener only when shown, so a tap on the dimmed area closes the
     * search.
     */
    private void setFakeBgVisible(boolean isVisible) {
        fakeBgLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);

        if (isVisible) {
            fakeBgLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeSearch();
                }
            });
        }
    }

    // 根布局的layout资源，子类可替换
    int getRootLayoutRes() {
        // Package-private, so only subclasses in this package can supply another root layout with
        // the same view ids.
        return R.layout.view_search_toolbar;
    }

}
