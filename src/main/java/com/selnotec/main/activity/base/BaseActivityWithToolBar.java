/*
 * Screens built on this base show a shared toolbar layout above one BaseView. onProxyCreate
 * inflates the toolbar layout and looks up its title, icon and text views, so it has to run before
 * attachView or any setter here, because they all use those fields. attachView builds the menu
 * helper when the subclass asks for one and inflates the view. It then places the view below the
 * id from canPrepareRefresh, makes the combined layout the content view and calls the view's
 * onShow. Menu clicks go to the attached view first, and otherwise the home item leads to
 * onBackClicked; toolbar taps go to the back callback.
 */
package com.selnotec.main.activity.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.misc.DoubleTapDetector;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.widget.newDialog.CommonDialog;
import com.selnotec.main.widget.ToolbarMenu;

/**
 * 具有标准共有的标题栏相关操作的 Activity 的基类
 */
public abstract class BaseActivityWithToolBar extends BaseActivityProxy{
    /**
     * View references are filled by onProxyCreate from the inflated layout; they stay null until
     * then, so a setter called earlier would throw a NullPointerException.
     */
    private ImageView leftIcon = null, rightIcon = null, titleHintIcon = null, titleNewLabel;
    private Toolbar toolbar;
    protected RelativeLayout toolbarLayout;
    private RelativeLayout titleHintLayout, toolbarInnerLayout;
    private TextView toolbarLeftRedBgText, leftText, secondTitle;
    /**
     * Created by attachView only when hasToolbarMenu returns true; otherwise it stays null and
     * onCreateOptionsMenu inflates no menu.
     */
    protected ToolbarMenu menuHelper = null;

    /**
     * Assigned in setBackCallback; the toolbar click listener reads it at tap time, not when the
     * listener is created.
     */
    private DoubleTapDetector backCallback = null;

    /**
     * 初始化基本布局并定义 Toolbar
     */
    @Override
    @SuppressLint("InflateParams")
    public void onProxyCreate(Bundle savedInstState) {
        // Inflated without a parent so that attachView can later add the content view into this
        // same layout and make it the whole screen.
        toolbarLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.view_toolbar,null);
        toolbar = (Toolbar) toolbarLayout.findViewById(R.id.toolbar);
        toolbarInnerLayout = (RelativeLayout) toolbarLayout.findViewById(R.id.toolbar_inner_layout);
        toolbarLeftRedBgText = (TextView) toolbarLayout.findViewById(R.id.toolbar_left_redbg_textview);
        leftText = (TextView) toolbarLayout.findViewById(R.id.txt_toolbar_left);
        leftIcon = (ImageView) toolbarLayout.findViewById(R.id.iv_toolbar_left);
        secondTitle = (TextView) toolbarLayout.findViewById(R.id.tv_second_title);
        rightIcon = (ImageView) toolbarLayout.findViewById(R.id.iv_toolbar_right);
        secondTitle = (TextView) toolbarLayout.findViewById(R.id.tv_second_title);
        titleHintLayout = (RelativeLayout) toolbarLayout.findViewById(R.id.rlTitleHint);
        titleHintIcon = (ImageView) toolbarLayout.findViewById(R.id.iv_title_hint);
        titleNewLabel = (ImageView)toolbarLayout.findViewById(R.id.ivTitleNewLabelHint);
        // The title is cleared before the toolbar becomes the support action bar, so no title text
        // shows until setTitleText runs.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
    }

    /**
     * 主要的操作区域，显示实际内容
     * */
    protected void attachView(BaseView view){
        // The menu helper must exist before the options menu is created, since onCreateOptionsMenu
        // only inflates the menu when menuHelper is non-null.
        showProhibitDialog();
        // Inflates the view's own layout with no container; getView below returns the result.
        view.onCreateView(getLayoutInflater(), null, null);
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Keeps the content below the toolbar, or below whatever view id a subclass returns from
        // canPrepareRefresh.
        relativeParams.addRule(RelativeLayout.BELOW, canPrepareRefresh());
        toolbarLayout.addView(view.getView(), relativeParams);
        // The toolbar layout now holds both the toolbar and the content, so it becomes the whole
        // content view.
        setContentView(toolbarLayout);
        setStatusBarColor(R.color.background_head_bar);
        // Must come before registerMessageHandlers, which calls onShow on baseView.
        setBaseView(view);
        // Turns on the home/up button; onOptionsItemSelected routes its android.R.id.home click to
        // onBackClicked.
        isOnlineFlag(true);
        registerMessageHandlers();
    }

    /**
     * 内容显示在其下方的控件 id，默认为 toolbar
     */
    protected int canPrepareRefresh(){
        // The returned id becomes the RelativeLayout BELOW rule in attachView, so an override
        // moves the content under another view.
        return toolbar.getId();
    }

    
  
    /**
     * 需要菜单时创建 Toolbar 菜单并初始化菜单项
     */
    private void showProhibitDialog() {
        if(hasToolbarMenu()){
            // Helper item clicks are fed back through onOptionsItemSelected, so they take the same
            // path as clicks from the system menu.
            menuHelper = new ToolbarMenu(new ToolbarMenu.ItemClickListener() {

                @Override
                public void onItemClick(MenuItem item) {
                    BaseActivityWithToolBar.this.onOptionsItemSelected(item);
                }
            });
            // menuHelper is already assigned at this point, so subclass setupMenuItems code can
            // use it directly.
            setupMenuItems();
        }
    }
    
    
    public View getToolbarLayout() {
        return toolbarLayout;
    }

    private void registerMessageHandlers() {
        // Tells the attached view it is shown; it runs at the end of attachView.
        baseView.onShow();
    }

    
    /**
     * 设置 ActionBar 的显示状态
     */
    private void isOnlineFlag(boolean isOnlineFlag) {
        // getSupportActionBar can return null, and in that case none of the flags are set.
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(isOnlineFlag);
            actionBar.setHomeButtonEnabled(isOnlineFlag);
            actionBar.setDisplayShowHomeEnabled(isOnlineFlag);
        }
    }


    /***********
     ***********
     * Title *
     ***********
     **********/
    /**
     * 设置标题旁边的图标的资源
     * */
    public void setTitleIcon(int resId) {
        // Setting an icon also makes it visible, so callers need no separate setTitleIconVisible
        // call.
        setTitleIconVisible(true);
        titleHintIcon.setImageResource(resId);
    }
    
    public void setTitleIconVisible(boolean isVisible) {
        titleHintIcon.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setSecondTitleClickListener(View.OnClickListener clickListener) {
        // The same listener goes on the second title and on the hint layout, so a tap on either
        // one runs it.
        secondTitle.setOnClickListener(clickListener);
        titleHintLayout.setOnClickListener(clickListener);
    }

    /**
     * 显示第二级别标题
     * */
    protected void initSecModule(String account) {
        // The raw text is kept in currentAccount, while the visible text is whatever computeHash
        // returns for it.
        currentAccount = account;
        secondTitle.setText(computeHash(account));
        setSecondTitleVisible(true);
    }
    
    
    public void setSecondTitleRes(int res) {
    	// Resolves the resource and goes through initSecModule, so the text is stored and the
    	// title is made visible.
    	initSecModule(getStringRes(res));
	}
    
    private void setSecondTitleVisible(boolean valid) {
        secondTitle.setVisibility(valid ? View.VISIBLE : View.GONE);
    }

    /**
     * 以标题区域为参照显示某个对话框
     * */
    public void showDialogAtTitle(CommonDialog dialog) {
        Window dialogWindow = dialog.getWindow();
        // A dialog with no window is left unchanged.
        if (null == dialogWindow) {
            return;
        }
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Gravity START|TOP makes x and y act as offsets from the top-left corner.
        dialogWindow.setGravity(Gravity.START | Gravity.TOP);
        lp.x = (int) secondTitle.getX();
        // Places the dialog just under the second title's bottom edge, using positions relative to
        // the title's parent. For example, a title at x 40 and y 10 with height 30 gives lp.x 40
        // and lp.y 40.
        lp.y = (int) (secondTitle.getY() + secondTitle.getHeight());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // The changed x, y and width take effect only once they are written back with
        // setAttributes.
        dialogWindow.setAttributes(lp);
    }


    /*****************
     *****************
     * Toolbar title
     *****************
     ****************/
    /**
     * 设置标题栏是否显示
     * */
    public void setToolbarVisible(boolean isVisible){
        toolbar.setVisibility(isVisible?View.VISIBLE : View.GONE);
    }

    @Override
    public void setTitle(int res) {
        // Overrides the Activity version so that resource titles also go through setTitleText and
        // its computeHash step.
        setTitleText(getStringRes(res));
    }

    public void setTitleText(String title) {
        // The raw title is kept in currentAccount, and the toolbar shows the computeHash result.
        currentAccount = title;
        toolbar.setTitle(computeHash(title));
    }
    
    public void setLeftTextVisible(boolean isVisible) {
    	leftText.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }
    
    public void setLeftTextRes(int txtRes) {
    	setLeftText(getString(txtRes));
    }

    public void setLeftText(String txt) {
        // Setting text also makes the left text visible.
        setLeftTextVisible(true);
        leftText.setText(txt);
    }


    public void setLeftIconVisible(boolean isVisible){
        leftIcon.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }


    public void setLeftIconRes(int iconRes) {
        // Setting an icon also makes the left icon visible.
        setLeftIconVisible(true);
        leftIcon.setImageResource(iconRes);

    }

    public void setRightIconVisible(boolean isVisible) {
        rightIcon.setVisibility(isVisible? View.VISIBLE : View.GONE);
    }
    
    public void setRightIconRes(int iconRes) {
        // Setting an icon also makes the right icon visible.
        setRightIconVisible(true);
        rightIcon.setImageResource(iconRes);
    }


    /**
     * 设置初次进入时的 Toolbar Menu
     */
    protected abstract void setupMenuItems();

    public Toolbar getToolbar(){
        return toolbar;
    }

    public TextView getLeftTextView() {
        return leftText;
    }


    public ImageView getRightIcon() {
        return rightIcon;
    }
    
    
    /*********
     * Menus *
     *********/

    /**
     * 是否需要 Toolbar 菜单
     */
    protected abstract boolean hasToolbarMenu();


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The attached view gets the first chance to consume the item; only when it returns false
        // does the home check run.
        if (baseView.onOptionsItemSelected(item)) {
            return true;
        }

        int id = item.getItemId();
        // android.R.id.home is the up button that isOnlineFlag enables.
        if (id == android.R.id.home) {
            onBackClicked();
            return true;
        }


        return true;
    }

    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// The head_menu_buttons menu is inflated only for activities whose hasToolbarMenu returned
    	// true; the helper then keeps the Menu so that later item settings apply to it.
    	if(menuHelper != null){
    		getMenuInflater().inflate(R.menu.head_menu_buttons, menu);
    		menuHelper.setMenu(menu);
    	}

        return true;
    }
    
    

    public void setTitleRedBgVisible(boolean isVisible){
        toolbarLeftRedBgText.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setTitleRedBgText(String title){
        // Setting text also makes the red-background label visible.
        setTitleRedBgVisible(true);
        toolbarLeftRedBgText.setText(title);
    }


    public ToolbarMenu getMenuHelper(){
        return menuHelper;
    }

    /**
     * Applies the same home-to-back handling as onOptionsItemSelected. It returns false for every
     * other item so that the caller can go on handling it.
     */
    public boolean handleHomeSelected(MenuItem item){
        if (item.getItemId() == android.R.id.home) {
            onBackClicked();
            return true;
        }
        return false;
    }





    /*************
     * Callbacks *
     *************/
    protected void initBackCallback(){
        // The detector's onDoubleTap calls registerEvents on the attached view; taps reach the
        // detector through onTap in the listener installed by setBackCallback.
        setBackCallback(new DoubleTapDetector() {
            @Override
            public void onDoubleTap() {
                baseView.registerEvents();
            }
        });
    }
    
    /**
     * 设置点击 Toolbar 时的回调
     * */
    public void setBackCallback(DoubleTapDetector detector) {
        backCallback = detector;
        // Each call installs a new listener, and every click calls onTap on the current
        // backCallback.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backCallback.onTap();
            }

        });
    }

    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
