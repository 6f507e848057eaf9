/*
 * Builds and drives a configurable dialog. A Builder collects text, buttons, listeners, list data,
 * input settings and a layout type. create() then inflates the layout that DialogViewInitializer
 * picks from that builder and lets the initializer bind the views. The dialog keeps the builder
 * and reads its listeners and settings at click time, so later changes to the builder are seen by
 * an open dialog. In onClick, each listener's return value decides whether the dialog closes; a
 * confirm close skips the dismiss callback, while other closes fire it. After showing, instance
 * methods update the message, progress, image and input views.
 */
package com.selnotec.main.widget.newDialog;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.widget.menu.optionmenu.BaseOptionMenu;

import java.util.List;

/**
 * Registered as the click listener of its own buttons, so all button handling meets in onClick.
 */
public class CommonDialog extends BaseDialog implements View.OnClickListener
{
    /**
     * Read by onClick when confirm is pressed and copied, in order, into the array handed to the
     * selection listener.
     */
    public UniqueList<Integer> selectedItems;//选中的值
    TextView titleView;//标题
    ImageView iconView;//图片
    TextView hintView;
    LinearLayout container;

    TextView messageView;//消息文本
    RelativeLayout contentLayout;
    EditText inputEdit;//输入框
    ImageView clearIcon;//清空输入框 图标
    GridView gridView;//网格
    RecyclerView recyclerView = null;
    ProgressBar progressBar;//进度条
    TextView percentText;//进度比
    TextView progressText;//进度文字
    FrameLayout frameContainer;
    TextView appealButton;
    TextView cancelButton;//取消按钮
    TextView confirmButton;//确认按钮
    /**
     * Source of every listener and setting used after creation. dismissSafely sets it to null,
     * after which any method that reads it throws.
     */
    CommonDialog.Builder builder;
    LinearLayout buttonLayout = null;
    ImageView imageView = null;
    Button actionButton = null;

    /**
     * contentView is inflated with no parent, then DialogViewInitializer.initView receives the
     * whole dialog to look up and bind its views.
     */
    private CommonDialog(final CommonDialog.Builder builder, boolean transparent)
    {
        super(builder.activity, false);
        this.builder = builder;
        contentView = LayoutInflater.from(builder.activity).inflate(DialogViewInitializer.getLayoutRes(builder), null);
        DialogViewInitializer.initView(this);
    }

    /**
     * Each branch compares v by identity with one known view, and the dismiss flag it leaves
     * decides the close. A view that matches no branch keeps the default and closes the dialog.
     */
    @Override
    public void onClick(View v)
    {
        // Starts true, so a button without a listener always closes the dialog.
        boolean dismiss = true;
        if (v == cancelButton)
        {
            if (builder.negativeListener != null)
            {
                dismiss = builder.negativeListener.onClick(CommonDialog.this);
            }
        }
        if (v == confirmButton)
        {
            if (builder.selectionListener != null)
            {
                // Stays null when nothing is selected, so the listener gets null rather than an
                // empty array; for example, selections [2, 5] give int[]{2, 5}.
                int[] callbackArray = null;
                if (selectedItems != null && selectedItems.size() > 0)
                {
                    callbackArray = new int[selectedItems.size()];
                    for (int i = 0; i < selectedItems.size(); i++)
                    {
                        callbackArray[i] = selectedItems.get(i);
                    }
                }
                // Runs before the positive listener and whatever that listener returns, so the
                // selection is reported even if the dialog then stays open.
                builder.selectionListener.onSelectionChanged(callbackArray);
            }
            if (builder.positiveListener != null)
                dismiss = builder.positiveListener.onClick(CommonDialog.this);
        }
        if (v == appealButton)
        {
            if(builder.neutralListener!=null)
            {
                dismiss = builder.neutralListener.onClick(CommonDialog.this);
            }
        }
        // The clear icon empties both the input box and the message view and never closes the
        // dialog.
        if (v == clearIcon)
        {
            inputEdit.setText("");
            setMessageText("");
            dismiss = false;
        }
        if (v == actionButton)
        {
            if (builder.actionListener != null)
                dismiss = builder.actionListener.onClick(CommonDialog.this);
        }
        if (dismiss)
        {
            hideSoftKeyboard();
            // Only confirm passes true, so only a confirm close skips the dismiss callback. The
            // keyboard is hidden before the window goes away.
            dismissDialog(v == confirmButton);
        }
    }

    public interface PositionListener
    {
        public void onPositionSelected(int position);
    }

    public interface SelectionListener
    {
        public void onSelectionChanged(int[] selectedIndices);
    }

    public interface IndexListener
    {
        void onIndexSelected(int index);
    }

    /**
     * Return true to let the dialog close after the click, false to keep it open.
     */
    public interface ButtonClickListener
    {
        public boolean onClick(CommonDialog dialog);
    }

    /**
     * Setters only store values and return this for chaining; the views read the stored values
     * when create() builds a dialog.
     */
    public static class Builder
    {
        /**
         * Layout type: 0 by default, 1 from setCancelable, 2 from the string-list setters, 3 from
         * setListItems, 4 from setMultiItems, 5 from setCustomView, 6 from setCustomViewBottom.
         * The last setter called wins. refreshList acts only on type 3.
         */
        int type = 0;
        BaseActivity activity;
        String hintText;
        SpannableString title;
        SpannableString message;
        CharSequence htmlMessage;
        String positiveText;
        String negativeText;
        String actionText;
        ButtonClickListener positiveListener;
        ButtonClickListener negativeListener;
        ButtonClickListener neutralListener;
        ButtonClickListener actionListener;
        /**
         * Last dialog made by create(); create() dismisses it first if it is still showing.
         */
        CommonDialog dialog;
        String neutralText;
        /**
         * Default 2 lets both back press and outside touch cancel (see showWithCancelType).
         */
        int cancelType = 2;
        int gravity=3;
        int titleColor=-1;
        int titleSize=-1;
        int messageColor=-1;
        Bitmap image = null;
        String imageBase64 = null;
        int imageGravity=3;
        /**
         * Carried over by setMessageRes, setMessageText and setMessageWithLink, so those keep
         * whatever text color was set before.
         */
        int messageColorRes=-1;
        int[] defaultSelectionItems = null;
        String[] defaultSelectionStrings = null;
        BaseOptionMenu.ColorType[] colorTypes = null;
        HashList<Integer, String> defaultListStrings = null;
        HashList<Integer,Integer> defaultListColorTypes = null;
        HashList<Integer, Boolean> defaultListItemDisables=null;//item是否可用
        /**
         * Every string-list setter except setSingleChoice forces this back to 1.
         */
        int choiceMode = 1;
        HashList<Integer, String> defaultMulStrings = null;
        HashList<Integer, String> defaultMulContents = null;
        int defaultMulIndex=0;
        int selection = -1;
        SelectionListener selectionListener = null;
        IndexListener indexListener = null;
        PositionListener positionListener = null;
        /**
         * Set only by setInput and never cleared. It does not change type, so an input box can go
         * with any layout type.
         */
        boolean inputEdit = false;
        InputFilter[] inputFilters;
        TextWatcher textWatcher = null;
        int inputType=InputType.TYPE_CLASS_TEXT;
        DialogInterface.OnShowListener showListener=null;
        ButtonOrientation orientation = ButtonOrientation.HORIZONTAL;
        BaseView customView=null;
        List<?> items;
        String inputText;
        int positivePromptColor=-1;
        int negativePromptColor=-1;
        int neutralPromptColor=-1;
        int linkColor=-1;
        int linkStyle=-1;
        int iconSize=3;
        int contentHeight = -1;
        String bottomPromptSecond=null;
        SpannableString tipText = null;
        int tipGravity = 3;
        int tipColor = -1;
        int messageBackground = -1;
        int messageMaxLines = -1;

        public Builder(BaseActivity activity)
        {
            this.activity = activity;
        }

        /**
         * 设置对话框的取消方式。
         */
        public Builder setCancelType(int cancelType)
        {
            this.cancelType = cancelType;
            return this;
        }

        /**
         * 设置对话框显示时的回调接口。
         */
        public Builder setOnShowListener(DialogInterface.OnShowListener listener)
        {
            this.showListener=listener;
            return this;
        }

        /**
         * 设置对话框标题。
         * @param strResId 显示在对话框上的标题的资源ID。
         */
        public Builder setTitleRes(int strResId)
        {
            // Resolves text with Context.getString, while most other resource setters here use the
            // activity's getStringRes.
            setTitle(activity.getString(strResId));
            return this;
        }

        /**
         * 设置对话框标题。
         * @param title 显示在对话框上的标题。
         */
        public Builder setTitle(String title)
        {
            setTitleSpan(new SpannableString(title));
            return this;
        }

        /**
         * 设置对话框标题。
         * @param title 显示在对话框上的标题。
         */
        public Builder setTitleSpan(SpannableString title)
        {
            this.title = title;
            return this;
        }

        /**
         * 设置对话框标题位置。
         * @param gravity 标题的位置。
         */
        public Builder setGravity(int gravity)
        {
            this.gravity=gravity;
            return this;
        }

        /**
         * 设置对话框标题颜色。
         * @param color 标题字体颜色。
         */
        public Builder setTitleColor(int color)
        {
            this.titleColor=color;
            return this;
        }

        /**
         * 设置对话框中间区域显示的图片。
         * @param bitmap 显示在对话框中间的图片。
         */
        public Builder setImage(Bitmap bitmap)
        {
            this.image = bitmap;
            return this;
        }

        /**
         * 设置对话框中间区域显示的图片（基于BASE64编码）。
         * @param base64 显示在对话框中间的图片。
         */
        public Builder setImageBase64(String base64)
        {
            this.imageBase64 = base64;
            return this;
        }

        /**
         * 设置对话框消息内容。
         * @param messageResId 消息（文本）的资源ID。
         */
        public Builder setMessageRes(int messageResId)
        {
            // Passes the current messageColorRes, so the color chosen earlier is kept.
            return setMessageResWithColor(messageResId, messageColorRes);
        }

        public Builder setMessage(SpannableString message)
        {
            this.message = message;
            return this;
        }

        /**
         * 设置对话框消息颜色。
         * @param color 消息字体颜色。
         */
        public Builder setMessageColor(int color){
            this.messageColor=color;
            return this;
        }

        /**
         * 设置对话框消息内容。
         * @param message 消息（文本）内容。
         */
        public Builder setMessageText(String message){
            return setMessageWithColor(message, messageColorRes);
        }

        public Builder setMessageResWithColor(int resId, int textColorId)
        {
            return setMessageWithColor(activity.getStringRes(resId), textColorId);
        }

        public Builder setMessageWithColor(String Message, int textColorId)
        {
            return applyMessage(Message, textColorId, linkColor, linkStyle);
        }

        /**
         * 设置对话框消息（支持超链接）。
         * @param message 消息（文本）内容。
         * @param textLinkColorId 链接的颜色。
         */
        public Builder setMessageWithLink(String message,int textLinkColorId,int textLinkTitleId)
        {
            // Keeps the current text color and replaces only the link color and link style.
            return applyMessage(message,messageColorRes,textLinkColorId,textLinkTitleId);
        }


        /**
         * All three style fields are overwritten on every call. A null or empty message leaves any
         * earlier htmlMessage in place. The text is parsed as HTML, so "a <b>b</b>" shows a bold
         * second word.
         */
        Builder applyMessage(String Message, int textColorId,int linkColorId,int linkTitleId)
        {
            messageColorRes=textColorId;
            linkColor=linkColorId;
            linkStyle=linkTitleId;
            if (!TextUtils.isEmpty(Message))
            {
                htmlMessage = Html.fromHtml(Message);
            }
            return this;
        }

        /**
         * 设置对话框的列表数据。
         * @param items 列表数据。
         */
        public Builder setItems(List<?> items)
        {
            this.items = items;
            return this;
        }

        public Builder setActionButton(String text, ButtonClickListener listener)
        {
            actionText = text;
            actionListener = listener;
            return this;
        }

        /**
         * 设置Dialog输入框的提示内容。
         * @param inputHintText
         */
        public Builder setInputHintRes(int inputHintText)
        {
            // Chains down to setInput with no filters, an empty initial text and TYPE_CLASS_TEXT.
            return setInputWatcher(inputHintText, (TextWatcher) null);
        }

        /**
         * 设置Dialog输入框的提示内容并监听输入框变化事件。
         * @param inputHintText
         * @param textWatcher
         */
        public Builder setInputWatcher(int inputHintText, TextWatcher textWatcher)
        {
            return setInputFiltersRes(inputHintText, null, textWatcher);
        }

        /**
         * 设置Dialog输入框的提示内容、输入过滤器以及在输入框内容变化时作出监听。
         * @param inputHintText
         * @param inputFilters
         * @param textWatcher
         */
        public Builder setInputFiltersRes(int inputHintText, InputFilter[] inputFilters, TextWatcher textWatcher)
        {
            return setInput(activity.getStringRes(inputHintText), "", inputFilters, textWatcher,
                    InputType.TYPE_CLASS_TEXT);
        }

        /**
         * 设置Dialog输入框的提示内容，初始文本以及内容变化时做出监听。
         * @param inputHintText
         * @param editText
         * @param inputFilters
         * @param textWatcher
         */
        public Builder setInputHint(int inputHintText, String editText, InputFilter[] inputFilters, TextWatcher textWatcher)
        {
            return setInput(activity.getStringRes(inputHintText), editText, inputFilters, textWatcher,
                    InputType.TYPE_CLASS_TEXT);
        }

        /**
         * 设置选择列表数据、默认选中项以及选择方式。
         */
        public Builder setSingleChoice(int[] defaultItems, String[] items, int selection)
        {
            // Unlike the other list setters, it takes the default selection and choice mode
            // exactly as given, with no range check.
            type = 2;
            defaultSelectionItems = defaultItems;
            defaultSelectionStrings = items;
            this.choiceMode = selection;
            return this;
        }

        /**
         * 设置单选列表数据。
         * @param items 选择列表数据。
         */
        public Builder setItems(String[] items)
        {
            // Leaves defaultSelectionItems as it was, so an earlier default selection survives.
            type = 2;
            defaultSelectionStrings = items;
            choiceMode = 1;
            return this;
        }

        /**
         * 设置单选默认选中项。
         * @param selection 默认列表选中位置。
         * @param items 选择列表数据。
         */
        public Builder setSelectedItem(int selection, String[] items)
        {
            type = 2;
            // Out-of-range positions fall back to the first item: selection 5 with 3 items gives
            // {0}. items must not be null.
            defaultSelectionItems =new int[]{selection<0 || selection>=items.length?0:selection};
            defaultSelectionStrings = items;
            this.choiceMode = 1;
            return this;
        }

        public Builder setSelectedItemSafe(int selection, String[] items)
        {
            type = 2;
            // Out-of-range positions select nothing: selection 5 with 3 items gives an empty
            // array.
            if(selection<0 || selection>=items.length) defaultSelectionItems=new int[]{};
            else defaultSelectionItems =new int[]{selection};
            defaultSelectionStrings = items;
            this.choiceMode = 1;
            return this;
        }

        /**
         * 设置单选列表数据，以及默认选中项。
         * @param items 选择列表数据。
         * @param selPos 默认列表选中位置。
         */
        public Builder setItemsWithSelection(String[] items,int selPos)
        {
            type = 2;
            // Same rule as setSelectedItemSafe, with the arguments in the other order.
            if(selPos>=0&&selPos<items.length) defaultSelectionItems=new int[]{selPos};
            else defaultSelectionItems=new int[]{};
            defaultSelectionStrings = items;
            this.choiceMode = 1;
            return this;
        }

        /**
         * 设置带颜色的单选列表数据，以及默认选中项。
         * @param items 选择列表数据。
         * @param selPos 默认列表选中位置。
         * @param colors 列表数据的颜色数组。
         */
        public Builder setColoredItems(int selPos,String[] items,BaseOptionMenu.ColorType[] colors)
        {
            type = 2;
            // Out-of-range positions select nothing, except that a one-item list selects item 0.
            // For example, selPos -1 with {"A"} gives {0}, and with {"A","B"} gives {}.
            if(selPos>=0&&selPos<items.length) defaultSelectionItems=new int[]{selPos};
            else if(items.length == 1) defaultSelectionItems = new int[]{0};
            else defaultSelectionItems=new int[]{};
            defaultSelectionStrings = items;
            colorTypes = colors;
            this.choiceMode = 1;
            return this;
        }

        /**
         * 设置默认选中项（默认列表选中位置）。
         * @param selPos 默认列表选中位置。
         */
        public Builder setSelectedPosition(int selPos)
        {
            this.selection=selPos;
            return this;
        }

        public Builder setPositionListener(PositionListener listener)
        {
            positionListener = listener;
            return this;
        }

        /**
         * 设置列表item颜色。
         * @param items item显示的内容。
         * @param itemColors item对应的颜色。
         */
        public Builder setListItemsColored(HashList<Integer, String> items, HashList<Integer,Integer> itemColors)
        {
            // Colors are stored before delegating, and setListItems then sets type 3.
            defaultListColorTypes =itemColors;
            return setListItems(items);
        }

        /**
         * 设置列表item的颜色以及是否可用。
         * @param items item显示的文字的内容。
         * @param colorTypes item对应的TextView组件的颜色资源。
         * @param enables item对应的TextView组件是否可用。
         */
        public Builder setListItemsEnabled(HashList<Integer, String> items, HashList<Integer,Integer> colorTypes,
                                           HashList<Integer, Boolean> enables){
            // Builds on setListItemsColored, so one call sets enable flags, colors, items and type
            // 3.
            defaultListItemDisables=enables;
            return setListItemsColored(items,colorTypes);
        }

        /**
         * 设置列表数据。
         * @param items 列表数据。
         */
        public Builder setListItems(HashList<Integer, String> items)
        {
            // Type 3 is the only case refreshList acts on.
            type = 3;
            defaultListStrings = items;
            return this;
        }

        /**
         * 设置两列列表数据、默认索引以及索引监听。
         * @param leftItems
         * @param rightItems
         */
        public Builder setMultiItems(HashList<Integer, String> leftItems,
                                     HashList<Integer, String> rightItems, int defaultIndex,IndexListener indexListener)
        {
            // Type 4 is a two-column list. defaultIndex is not range checked, and indexListener
            // replaces any listener set earlier.
            type = 4;
            defaultMulStrings = leftItems;
            defaultMulContents = rightItems;
            defaultMulIndex=defaultIndex;
            this.indexListener = indexListener;
            return this;
        }

        /**
         * 在点击确认按钮时将选中的列表项传出去。
         * @param listener
         */
        public Builder setSelectionListener(SelectionListener listener)
        {
            selectionListener = listener;
            return this;
        }

        /**
         * 将用户选择的列表的选中索引传出去。
         * @param listener
         */
        public Builder setIndexListener(IndexListener listener)
        {
            indexListener = listener;
            return this;
        }

        /**
         * 设置有输入框的Dialog。
         * @param hint 输入框的提示内容。
         * @param editText 输入框初始的文本内容。
         * @param filters 输入过滤器。
         * @param textWatcher 输入框内容变化时的监听。
         * @param inputType 输入框输入类型。
         */
        public Builder setInput(String hint, String editText, InputFilter[] filters, TextWatcher textWatcher,int inputType)
        {
            // The single point that every input setter reaches.
            this.inputEdit = true;
            this.hintText = hint;
            this.inputText=editText;
            this.inputFilters = filters;
            this.textWatcher = textWatcher;
            this.inputType=inputType;
            return this;
        }

        public Builder setCustomView(BaseView view)
        {
            // Type 5; getCustomView returns this same view after creation.
            type = 5;
            customView=view;
            return this;
        }

        public Builder setCustomViewBottom(BaseView view)
        {
            type = 6;
            customView = view;
            return this;
        }

        public Builder setCancelable()
        {
            // Sets layout type 1 only; back and outside-touch cancelling still follow cancelType.
            type = 1;
            return this;
        }

        public Builder setBottomPromptSecond(String str)
        {
            bottomPromptSecond = str;
            return this;
        }

        public Builder setButtonOrientation(ButtonOrientation orientation)
        {
            this.orientation = orientation;
            return this;
        }

        /**
         * 设置确认按钮显示提示信息。
         * @param resId  确认按钮显示内容。
         */
        public Builder setTipRes(int resId)
        {
            return setTipText(activity.getStringRes(resId));
        }

        /**
         * 设置确认按钮显示提示信息。
         * @param str 确认按钮的提示文字内容。
         */
        public Builder setTipText(String str)
        {
            // Stores a null listener, so a confirm click simply closes the dialog.
            return setConfirmButtonText(str,positivePromptColor,null);
        }

        /**
         * 默认设置确认按钮显示提示信息。
         * @param listener 确认按钮点击监听。
         */
        public Builder setConfirmButton(ButtonClickListener listener)
        {
            // Uses R.string.confirm as the button text.
            return setConfirmButtonRes(R.string.confirm, listener);
        }

        /**
         * 设置确认按钮显示提示信息。
         * @param ResId 确认按钮的提示文字内容。
         * @param listener 确认按钮点击监听。
         */
        public Builder setConfirmButtonRes(int ResId, ButtonClickListener listener)
        {
            return setConfirmButtonText(activity.getStringRes(ResId),positivePromptColor,listener);
        }

        /**
         * 设置确认按钮的提示信息和颜色。
         * @param ResId 确认按钮的提示文字内容。
         * @param promptColor 确认按钮提示文字的颜色。
         * @param listener 确认按钮点击监听。
         */
        public Builder setConfirmButtonResColor(int ResId,int promptColor, ButtonClickListener listener)
        {
            return setConfirmButtonText(activity.getStringRes(ResId),promptColor,listener);
        }

        /**
         * 设置确认按钮的提示信息和颜色。
         * @param str
         * @param promptColor
         * @param listener
         */
        Builder setConfirmButtonText(String str, int promptColor, ButtonClickListener listener)
        {
            positiveText = str;
            positivePromptColor=promptColor;
            positiveListener = listener;
            return this;
        }

        public Builder setNeutralButtonRes(int strResId, ButtonClickListener listener)
        {
            return setNeutralButtonText(activity.getStringRes(strResId),neutralPromptColor,listener);
        }

        /**
         * 设置中间按钮的提示信息、颜色和点击监听。
         * @param str
         * @param promptColor
         * @param listener
         */
        Builder setNeutralButtonText(String str, int promptColor, ButtonClickListener listener)
        {
            neutralText=str;
            neutralPromptColor=promptColor;
            neutralListener = listener;
            return this;
        }

        /**
         * 默认设置取消按钮显示提示信息。
         * @param res
         */
        public Builder setBottomTipRes(int res)
        {
            return setBottomTipText(activity.getStringRes(res));
        }

        /**
         * 设置取消按钮显示提示信息。
         * @param str 取消按钮的提示文字。
         */
        Builder setBottomTipText(String str)
        {
            // Stores a null listener, so a cancel click simply closes the dialog.
            return setCancelButtonText(str,negativePromptColor,null);
        }

        /**
         * 默认设置取消按钮显示提示信息及监听。
         * @param listener 取消按钮点击监听。
         */
        public Builder setCancelButton(ButtonClickListener listener)
        {
            // Uses R.string.cancel as the button text.
            return setCancelButtonRes(R.string.cancel, listener);
        }

        /**
         * 设置取消按钮显示提示信息及监听。
         * @param res 取消按钮默认的提示文字内容。
         * @param listener 取消按钮点击监听。
         */
        public Builder setCancelButtonRes(int res, ButtonClickListener listener)
        {
            return setCancelButtonText(activity.getStringRes(res),negativePromptColor,listener);
        }

        /**
         * 设置取消按钮的提示信息和颜色。
         * @param res 取消按钮的提示文字内容。
         * @param promptColor 取消按钮提示文字的颜色。
         * @param listener 取消按钮点击监听。
         */
        public Builder setCancelButtonResColor(int res,int promptColor, ButtonClickListener listener)
        {
            return setCancelButtonText(activity.getStringRes(res),promptColor,listener);
        }

        /**
         * 设置取消按钮的提示信息和颜色。
         * @param str 取消按钮的提示文字内容。
         * @param promptColor 取消按钮提示文字的颜色。
         * @param listener
         */
        Builder setCancelButtonText(String str, int promptColor, ButtonClickListener listener)
        {
            negativeText = str;
            negativePromptColor=promptColor;
            negativeListener = listener;
            return this;
        }

        /**
         * 创建Dialog。
         */
        public CommonDialog create()
        {
            // Making a new dialog first closes the previous one from this builder. That close goes
            // through dismiss(), so the old dialog's dismiss callback runs.
            if(dialog!=null){
                if(dialog.isShowing()){
                    // Unwraps the dialog's themed context to reach the hosting activity, and only
                    // dismisses while that activity is not finishing.
                    Activity myActivity = (Activity) ((ContextWrapper) dialog.getContext()).getBaseContext();
                    if (myActivity != null && !myActivity.isFinishing()){
                        // A failed dismiss is only logged, so create() always goes on to make the
                        // new dialog.
                        try{
                            dialog.dismiss();
                        }catch (IllegalArgumentException e){
                            AppLogger.logError("debugTest","CommonDialog release dimiss IllegalArgumentException="+e.getMessage());
                        }catch (Exception e){
                            AppLogger.logError("debugTest","CommonDialog create dimiss Exception="+e.getMessage());
                        }
                    }
                }
            }
            // The new dialog shares this builder, so both the dialog and the builder refer to each
            // other.
            dialog = new CommonDialog(this, false);
            return dialog;
        }

        /**
         * 创建Dialog，并将Dialog显示出来。
         */
        public CommonDialog show()
        {
            // Builds through create(), so any earlier dialog from this builder is closed first.
            CommonDialog dialog = create();
            Activity myActivity = (Activity) ((ContextWrapper) dialog.getContext()).getBaseContext();
            // When the activity is finishing, the dialog is returned without being shown.
            if(myActivity!=null && !myActivity.isFinishing()){
                dialog.showWithCancelType(cancelType);
            }else{
                AppLogger.logError("dialog", "Dialog show is fail,activity is null or activity is finishing");
            }
            return dialog;
        }

        String tipSecond;

        public Builder setTipStringRes(int id)
        {
            // Resolved with Context.getString and held only in tipSecond.
            tipSecond = activity.getString(id);
            return this;
        }
    }

    /**
     * 获取自定义视图。
     */
    public BaseView getCustomView()
    {
        return builder.customView;
    }

    /**
     * 默认获取对话框消息内容对应的文本框。
     */
    public TextView getMessageView()
    {
        return messageView;
    }

    /**
     * 设置 显示消息的文本框。
     * @param messageRes 指定消息 的资源ID。
     */
    public void setMessageRes(int messageRes)
    {
        // Resolves the text through the builder's activity, so it must run before dismissSafely
        // clears the builder.
        setMessageText(builder.activity.getStringRes(messageRes));
    }

    /**
     * 设置 显示消息的文本框。
     * @param message 指定消息内容。
     */
    public void setMessageText(String message)
    {
        // Empty or null text hides the view and also clears it, so an old message cannot reappear
        // when the view is shown again.
        if (TextUtils.isEmpty(message))
        {
            messageView.setVisibility(View.GONE);
            messageView.setText("");
        } else
        {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置进度条的进度和进度比。
     * @param value 指定进度条的进度。
     */
    public void setProgress(int value){
        // The value is not clamped; 42 shows "42%" on the percent label and moves the bar to 42.
        progressBar.setProgress(value);
        percentText.setVisibility(View.VISIBLE);
        percentText.setText(value + "%");
    }

    /**
     * 设置进度条的进度、进度比和进度文字。
     * @param message 进度文字内容。
     * @param value 指定进度条的进度。
     */
    public void updateProgress(String message, int value){
        // The progress text is shown first, then setProgress updates the bar and the percent
        // label.
        progressText.setVisibility(View.VISIBLE);
        progressText.setText(message);
        setProgress(value);
    }

    /**
     * 设置一张图片，并清空输入框。
     * @param base64 基于BASE64编码的图片。
     */
    public void setImageBase64(String base64)
    {
        // An empty string skips the image part. Otherwise the string must decode to an image, and
        // imageView must already have a fixed pixel height.
        if (!TextUtils.isEmpty(base64))
        {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            Bitmap bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            ViewGroup.LayoutParams lp = imageView.getLayoutParams();
            // Width follows the image's aspect ratio at the current height: height 200 with a
            // 300x150 bitmap gives width 400.
            lp.width = lp.height * bm.getWidth() / bm.getHeight();
            imageView.setLayoutParams(lp);
            imageView.setImageBitmap(bm);
        }
        // The input box is cleared even when no image was given.
        inputEdit.setText("");
    }

    /**
     * 获取输入框内容文本。
     */
    public String getInputText()
    {
        return inputEdit.getText().toString();
    }

    /**
     * 获取输入框文本内容清空的图片按钮组件。
     */
    public ImageView getClearIcon()
    {
        return clearIcon;
    }

    /**
     * 延迟显示键盘。
     */
    public void showSoftKeyboard()
    {
        // Opens the keyboard for the input box after a 100 ms delay rather than at once.
        builder.activity.postDelayedOnView(new Runnable()
        {
            @Override
            public void run()
            {
                builder.activity.showSoftInput(inputEdit);
            }
        }, 100L);
    }

    /**
     * 隐藏键盘。
     */
    public void hideSoftKeyboard()
    {

        // Closes the keyboard through the dialog's content view; onClick calls this before every
        // close.
        builder.activity.closeSoftInput(contentView);
    }

    /**
     * 刷新列表数据。
     */
    public void refreshList()
    {
        // Acts only for type 3 dialogs; it has no effect for any other type.
        if(builder.type==3)
        {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * 在所属activity未结束时关闭Builder持有的对话框，并释放Builder。
     */
    public void dismissSafely() {
        // Acts on the builder's latest dialog, which is this one unless create() has been called
        // again since.
        if (builder != null && builder.dialog != null && builder.dialog.isShowing()) {
            Activity myActivity = (Activity) ((ContextWrapper) builder.dialog.getContext()).getBaseContext();
            // As in create(), the dismiss is skipped while the activity is finishing and any
            // failure is only logged.
            if (myActivity != null && !myActivity.isFinishing()){
                try{
                    builder.dialog.dismiss();
                }catch (IllegalArgumentException e){
                    AppLogger.logError("debugTest","CommonDialog release dimiss IllegalArgumentException="+e.getMessage());
                }catch (Exception e){
                    AppLogger.logError("debugTest","CommonDialog release dimiss Exception="+e.getMessage());
                }
            }
            builder.dialog = null;
        }
        // The builder is dropped in every case, so call this last: later calls that read builder
        // throw.
        builder = null;
    }

    /**
     * Confirm opens the browser page and closes the dialog without the dismiss callback. Any other
     * close calls onBackClicked. The dialog is shown only when the activity is current.
     */
    public static void showAppealDialog(final BaseActivity activity) {
        // cancelType 2 lets back press and outside touch close the dialog as well.
        CommonDialog dialog = new Builder(activity)
                .setCancelType(2)
                .setTitleRes(R.string.operation_frequent_functional_prohibition)
                .setConfirmButtonResColor(R.string.appeal, R.color.scan_blue, new ButtonClickListener() {
                    @Override
                    public boolean onClick(CommonDialog dialog) {
                        ActivitySwitcher.switchToWebBrowserType(activity, 18, false);
                        // Returning true closes the dialog through the confirm path.
                        return true;
                    }
                }).create();

        // The callback is attached to the created instance, since Builder has no setter for it.
        dialog.setDismissCallback(new DismissCallback() {
            @Override
            public void onDismiss() {
                activity.onBackClicked();
            }
        });

        if (activity.isCurrentActivity())
        {
            dialog.show();
        }
    }
}
