/*
 * Maps the builder's type to a layout resource, then fills an already inflated CommonDialog view
 * from its Builder. initView looks up every widget it may use and stores each on the dialog. It
 * then shows and configures only the parts whose builder settings are present. The list types pass
 * the builder's data to ChoiceAdapter, SimpleAdapter or SimpleCheckAdapter, and these keep
 * selection state on the dialog itself. The final step hands contentView to the dialog, so every
 * widget is configured before it is attached.
 */
package com.selnotec.main.widget.newDialog;

import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.ScreenInfo;
import com.selnotec.main.widget.newDialog.adapter.ChoiceAdapter;
import com.selnotec.main.widget.newDialog.adapter.ObjectGridAdapter;
import com.selnotec.main.widget.newDialog.adapter.SimpleAdapter;
import com.selnotec.main.widget.newDialog.adapter.SimpleCheckAdapter;

/**
 * Component logic block
 * 弹框界面设置函数块
 */
class DialogViewInitializer {

    // 根据不同的type,设置不同的布局
    public static int getLayoutRes(CommonDialog.Builder builder) {
        // Types 2, 3 and 4 share one list layout and are told apart later in initView. initView
        // adds builder.customView to the fl_custom_content frame for both 5 and 6. Any unlisted
        // value, including 0 or a negative number, falls back to the basic layout.
        switch (builder.type) {
            case 1:
                return R.layout.dialog_progress;
            case 2:
            case 3:
            case 4:
                return R.layout.dialog_list;
            case 6:
                return R.layout.dialog_absolutaly_custom_view;
            case 5:
                return R.layout.dialog_custom_view;
            default:
                return R.layout.dialog_basic;
        }
    }

    /**
     * Requires dialog.builder and dialog.contentView to be set, since every lookup goes through
     * contentView. findViewById returns null for ids absent from the inflated layout, so for a
     * given type only some of the stored fields are non-null.
     */
    public static void initView(final CommonDialog dialog) {
        CommonDialog.Builder builder = dialog.builder;
        BaseActivity activity = builder.activity;

        // 根据选择的类型初始化控件
        dialog.container = (LinearLayout) dialog.contentView.findViewById(R.id.ll_title);
        dialog.titleView = (TextView) dialog.contentView.findViewById(R.id.tv_title);

        dialog.messageView = (TextView) dialog.contentView.findViewById(R.id.tv_hint);
        dialog.gridView = (GridView) dialog.contentView.findViewById(R.id.gv_list);
        dialog.hintView = (TextView) dialog.contentView.findViewById(R.id.tv_content);
        dialog.iconView = (ImageView) dialog.contentView.findViewById(R.id.iv_content);

        dialog.contentLayout = (RelativeLayout) dialog.contentView.findViewById(R.id.ll_etContent);
        dialog.inputEdit = (EditText) dialog.contentView.findViewById(R.id.et_content);
        dialog.clearIcon = (ImageView) dialog.contentView.findViewById(R.id.iv_delete);

        dialog.progressBar = (ProgressBar) dialog.contentView.findViewById(R.id.pb_progress);
        dialog.progressText = (TextView) dialog.contentView.findViewById(R.id.tv_progress_detail);
        dialog.percentText = (TextView) dialog.contentView.findViewById(R.id.tv_progress_count);

        dialog.buttonLayout = (LinearLayout) dialog.contentView.findViewById(R.id.ll_image_verify);
        dialog.imageView = (ImageView) dialog.contentView.findViewById(R.id.iv_image_code);
        dialog.actionButton = (Button) dialog.contentView.findViewById(R.id.btn_get_code);

        dialog.frameContainer = (FrameLayout) dialog.contentView.findViewById(R.id.fl_custom_content);

        dialog.recyclerView = (RecyclerView) dialog.contentView.findViewById(R.id.rv_content);

        // Null-checked, so a layout without llDialogButton simply keeps its default button
        // orientation.
        CommonDialogButton buttonContainer = (CommonDialogButton) dialog.contentView.findViewById(R.id.llDialogButton);
        if (buttonContainer != null) {
            buttonContainer.setButtonOrientation(builder.orientation);
        }

        dialog.appealButton = (TextView) dialog.contentView.findViewById(R.id.tvNeutral);
        dialog.cancelButton = (TextView) dialog.contentView.findViewById(R.id.tvNegative);
        dialog.confirmButton = (TextView) dialog.contentView.findViewById(R.id.tvPositive);

        // 标题
        if (builder.title != null) {
            dialog.container.setVisibility(View.VISIBLE);
            dialog.titleView.setVisibility(View.VISIBLE);
            dialog.titleView.setText(builder.title);
            // LinkMovementMethod makes links inside the title text clickable.
            dialog.titleView.setMovementMethod(LinkMovementMethod.getInstance());
            dialog.titleView.setGravity(builder.gravity);
            // -1 means no override here and in the colour, size and background checks below.
            // titleColor is read as a colour resource id and resolved through the resources.
            // tipColor and messageColor are handed to setTextColor as ready colour values.
            if (builder.titleColor != -1)
                dialog.titleView.setTextColor(activity.getResources().getColor(builder.titleColor));
            if (builder.titleSize != -1)
                dialog.titleView.setTextSize(builder.titleSize);
        }

        // 提示
        if (builder.tipText != null) {
            dialog.container.setVisibility(View.VISIBLE);
            dialog.messageView.setVisibility(View.VISIBLE);
            dialog.messageView.setText(builder.tipText);
            dialog.messageView.setGravity(builder.tipGravity);
            if (builder.tipColor != -1)
                dialog.messageView.setTextColor(builder.tipColor);
        }

        //对象
        if (builder.items != null && builder.items.size() > 0) {
            dialog.gridView.setVisibility(View.VISIBLE);

            // At most four objects are shown. With more, the list is cut to its first four and the
            // adapter adds one extra "more" cell; for example, 6 items give 4 object cells plus
            // the more cell, 5 in the grid. builder.items itself is replaced by the sublist, so
            // later reads of the builder see only four.
            boolean isShowMore = builder.items.size() > 4;
            if (isShowMore) {
                builder.items = builder.items.subList(0, 4);
            }

            dialog.gridView.setAdapter(new ObjectGridAdapter(activity, (java.util.List<com.selnotec.main.viewData.BaseViewData>) builder.items, isShowMore));
        }

        //自定义界面内容
        if (builder.type == 5 || builder.type == 6) {
            // Types 5 and 6 need builder.customView to be set. If its view is null, that is only
            // logged and the frame stays empty.
            View contentView = builder.customView.getView();
            if (contentView != null) {
                // A View can have only one parent, and addView throws if the child already has
                // one, so a view still attached elsewhere is detached first.
                if (contentView.getParent() != null) {
                    ((ViewGroup) (contentView.getParent())).removeView(contentView);
                }
                dialog.frameContainer.addView(contentView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                ));
            } else {
                AppLogger.logError("dialog", "DialogViewInit(initView) : custom view error");
            }
        }

        // 显示文本内容
        if (builder.htmlMessage != null) {
            // htmlMessage wins over message: when both are set, only htmlMessage is shown. It gets
            // scrollable text, a scrollbar that does not fade, and the optional colour, background
            // resource and line cap.
            dialog.hintView.setVisibility(View.VISIBLE);
            dialog.hintView.setText(builder.htmlMessage);
            dialog.hintView.setGravity(builder.imageGravity);
            dialog.hintView.setMovementMethod(ScrollingMovementMethod.getInstance());
            dialog.hintView.setScrollbarFadingEnabled(false);
            if (builder.messageColor != -1)
                dialog.hintView.setTextColor(builder.messageColor);
            if (builder.messageBackground != -1)
                dialog.hintView.setBackgroundResource(builder.messageBackground);
            if (builder.messageMaxLines != -1) {
                dialog.hintView.setMaxLines(builder.messageMaxLines);
                // valueOf("END") resolves to TruncateAt.END, so text beyond messageMaxLines ends
                // in an ellipsis; a limit of 3 shows three lines with the third one cut.
                dialog.hintView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
            }
        } else if (builder.message != null) {
            dialog.hintView.setVisibility(View.VISIBLE);
            dialog.hintView.setText(builder.message);
            dialog.hintView.setMovementMethod(LinkMovementMethod.getInstance());
            // contentHeight goes to setMaxHeight in pixels; at -1 no maximum is set.
            if (builder.contentHeight != -1)
                dialog.hintView.setMaxHeight(builder.contentHeight);
        }

        //显示图标
        if (builder.image != null) {
            dialog.iconView.setVisibility(View.VISIBLE);
            dialog.iconView.setImageBitmap(builder.image);
        }

        // Runs after the bitmap block, so with both image and imageBase64 set, the icon first gets
        // the bitmap and is then handed to the image engine with the string parsed as a Uri.
        if (!TextUtils.isEmpty(builder.imageBase64)) {
            dialog.iconView.setVisibility(View.VISIBLE);
            MainApp.getInstance().getImageEngine().loadUriHead(activity, dialog.iconView, Uri.parse(builder.imageBase64));
        }

        //显示图片
        if (!TextUtils.isEmpty(builder.actionText)) {
            // actionText goes to dialog.setImageBase64 unchanged, and the action button's clicks
            // go to the dialog's own click handler.
            dialog.buttonLayout.setVisibility(View.VISIBLE);
            dialog.setImageBase64(builder.actionText);
            dialog.actionButton.setOnClickListener(dialog);
        }

        // 初始化recyclerView
        // 单选、多选
        if (builder.type == 2) {
            // A missing or empty option array returns from initView at once. This also skips the
            // input box, progress text, buttons, show listener and setContentViewDirect further
            // down; the same applies to the checks for types 3 and 4.
            if (builder.defaultSelectionStrings == null || builder.defaultSelectionStrings.length < 1)
                return;

            // 单选、多选列表最多显示8项，多出部分由滚动条展示
            if (builder.defaultSelectionStrings.length > 8) {
                // More than eight options fix the list height at 408dp so the rest scroll; 12
                // options still take 408dp, while eight or fewer keep the layout's own height.
                ViewGroup.LayoutParams params = dialog.recyclerView.getLayoutParams();
                params.height = ScreenInfo.dpToPx(408.0F, builder.activity);
                dialog.recyclerView.setLayoutParams(params);
            }

            // 没有按钮时才传入listener
            ChoiceAdapter adapter;
            // Only a dialog with no positive, neutral or negative text gives ChoiceAdapter the
            // listener, and ChoiceAdapter then reports a tap and dismisses at once. With any
            // button, a tap only changes dialog.selectedItems. choiceMode feeds ChoiceAdapter's
            // maxSelection and builder.selection its maxLines.
            if (TextUtils.isEmpty(builder.positiveText)
                    && TextUtils.isEmpty(builder.neutralText)
                    && TextUtils.isEmpty(builder.negativeText))
                adapter = new ChoiceAdapter(dialog, builder.activity,
                        builder.defaultSelectionItems, builder.defaultSelectionStrings,
                        builder.colorTypes, builder.choiceMode,
                        builder.selectionListener, builder.selection);
            else
                adapter = new ChoiceAdapter(dialog, builder.activity,
                        builder.defaultSelectionItems, builder.defaultSelectionStrings,
                        builder.colorTypes, builder.choiceMode, null,
                        builder.selection);

            dialog.recyclerView.setLayoutManager(new LinearLayoutManager(builder.activity));
            dialog.recyclerView.setAdapter(adapter);

        }

        // 简单列表
        if (builder.type == 3) {
            if (builder.defaultListStrings == null || builder.defaultListStrings.size() < 1)
                return;

            // 简单列表最多显示8项，多出部分由滚动条展示
            if (builder.defaultListStrings.size() > 8) {
                // Same eight-row cap as the choice list: past eight strings the height is set to
                // 408dp.
                ViewGroup.LayoutParams params = dialog.recyclerView.getLayoutParams();
                params.height = ScreenInfo.dpToPx(408.0F, builder.activity);
                dialog.recyclerView.setLayoutParams(params);
            }

            dialog.recyclerView.setLayoutManager(new LinearLayoutManager(builder.activity));
            // Unlike type 2, both listeners reach SimpleAdapter whether or not buttons exist.
            dialog.recyclerView.setAdapter(new SimpleAdapter(dialog, builder.activity,
                    builder.defaultListStrings, builder.defaultListColorTypes, builder.defaultListItemDisables,
                    builder.selection, builder.indexListener, builder.positionListener));
        }

        // 带勾选的列表，从底部弹出
        if (builder.type == 4) {
            if (builder.defaultMulStrings == null || builder.defaultMulStrings.size() < 1)
                return;

            // Type 4 moves the window to the bottom edge with full width and content height. The
            // decor padding is cleared so the list reaches both screen sides. A null window skips
            // this placement, and only the list is set up.
            Window window = dialog.getWindow();
            if(window != null) {
                window.getDecorView().setPadding(0, 0, 0, 0);
                window.setGravity(Gravity.BOTTOM);

                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

                window.getDecorView().setPadding(0, 0, 0, 0);
                window.setAttributes(layoutParams);
            }

            dialog.recyclerView.setLayoutManager(new LinearLayoutManager(builder.activity));
            // defaultMulStrings and defaultMulContents become labels and sub-labels read by the
            // same position. defaultMulIndex is the id whose row starts checked. A divider is
            // drawn between rows.
            dialog.recyclerView.setAdapter(new SimpleCheckAdapter(dialog, builder.activity,
                    builder.defaultMulStrings, builder.defaultMulContents,
                    builder.defaultMulIndex, builder.indexListener));
            dialog.recyclerView.addItemDecoration(new DividerItemDecoration(builder.activity, DividerItemDecoration.VERTICAL));
        }

        // 设置输入框
        if (builder.inputEdit) {
            dialog.contentLayout.setVisibility(View.VISIBLE);
            EditText editText = dialog.inputEdit;

            // The clear icon's clicks go to the dialog's handler, and the watcher below shows the
            // icon only while the box holds text.
            dialog.clearIcon.setOnClickListener(dialog);

            //edittext的输入类型
            AppLogger.logTrace("dev_user","DialogViewInit:initView:221:mInputType="+builder.inputType);
            editText.setInputType(builder.inputType);

            // The wrapper updates the clear icon first and then forwards each event to
            // builder.textWatcher when one is set, so a caller's watcher cannot replace the icon
            // handling.
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    if (builder.textWatcher != null)
                        builder.textWatcher.beforeTextChanged(s, start, count, after);
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (builder.textWatcher != null)
                        builder.textWatcher.onTextChanged(s, start, before, count);
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Typing "a" shows the icon; deleting back to empty hides it with GONE, so it
                    // also stops taking space.
                    if (s.length() > 0)
                        dialog.clearIcon.setVisibility(View.VISIBLE);
                    else
                        dialog.clearIcon.setVisibility(View.GONE);

                    if (builder.textWatcher != null)
                        builder.textWatcher.afterTextChanged(s);
                }
            });

            if (builder.inputFilters != null)
                editText.setFilters(builder.inputFilters);

            editText.setHint(builder.hintText);

            // The preset text is set after the watcher is added, so afterTextChanged runs for it
            // and the clear icon shows from the start. The cursor is then moved past the last
            // character.
            if (!TextUtils.isEmpty(builder.inputText)) {
                editText.setText(builder.inputText);
                // EditText的selection为字符序列末尾
                editText.setSelection(editText.getText().length());
            }

            // Requested whenever an input box is shown.
            dialog.showSoftKeyboard();
        }

        // 更新进度文字
        if (dialog.progressText != null) {
            // Runs for any layout that contains tv_progress_detail, with bottomPromptSecond as the
            // first value and 0 as the second.
            dialog.updateProgress(builder.bottomPromptSecond, 0);
        }

        // 确定按钮

        if (!TextUtils.isEmpty(builder.positiveText)) {
            // Each of the three buttons stays hidden unless its text is non-empty, and its clicks
            // go to the dialog's handler. A colour other than -1 is read as a colour resource
            // through ContextCompat.
            dialog.confirmButton.setVisibility(View.VISIBLE);
            dialog.confirmButton.setOnClickListener(dialog);
            dialog.confirmButton.setText(builder.positiveText);
            if(builder.positivePromptColor != -1) {
                dialog.confirmButton.setTextColor(ContextCompat.getColor(activity, builder.positivePromptColor));
            }
            AppLogger.logFatal("atMsg","QXZ DialogViewInit(initView) : 积极按钮");
        }

        if (!TextUtils.isEmpty(builder.negativeText)) {
            dialog.cancelButton.setVisibility(View.VISIBLE);
            dialog.cancelButton.setOnClickListener(dialog);
            dialog.cancelButton.setText(builder.negativeText);
            if(builder.negativePromptColor != -1) {
                dialog.cancelButton.setTextColor(ContextCompat.getColor(activity, builder.negativePromptColor));
            }
        }

        // ----------------- 中立按钮（其他按钮） ---------------//
        if (!TextUtils.isEmpty(builder.neutralText)) {
            // The neutral button follows the same rules as the positive and negative ones above.
            dialog.appealButton.setVisibility(View.VISIBLE);
            dialog.appealButton.setOnClickListener(dialog);
            dialog.appealButton.setText(builder.neutralText);
            if(builder.neutralPromptColor != -1) {
                dialog.appealButton.setTextColor(ContextCompat.getColor(activity, builder.neutralPromptColor));
            }
        }

        // 显示弹框时的回调函数
        if (builder.showListener != null)
            dialog.setOnShowListener(builder.showListener);

        // 设置dialog的内容view
        dialog.setContentViewDirect(dialog.contentView);
    }
}
