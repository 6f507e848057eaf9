/*
 * A compound view inflated from common_edit_view that pairs a title TextView with an EditText and
 * acts as the EditText's own TextWatcher. Styled attributes choose the input mode. In mode 1,
 * formatInput limits the integer and decimal digit counts. In the other modes, a plain length cap,
 * maxTextNum, truncates the input. beforeTextChanged saves the previous text in lastText, so
 * onTextChanged can go back to it when a decimal edit breaks the limits. The optional callback
 * receives the text after any rewrite.
 */
package com.selnotec.main.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.iminc.Styleable;

/**
 * 文本编辑框
 */

public class CommonEditView extends RelativeLayout implements TextWatcher {

    private EditText editText = null;
    private TextView titleView = null;

    /**
     * Only mode 1 gets digit formatting in onTextChanged; mode 2 differs from mode 0 only by the
     * numeric keyboard and by resetting the cap to 15.
     */
    private int inputMode = 0;//1---数字输入 2---纯数字输入 0---普通输入
    /**
     * The default 15 also applies in mode 0; mode 1 sets it to 0 so only the digit limits apply.
     */
    private int maxTextNum = 15;  //最多输入字符数 0为不限制
    /**
     * Read from attributes only in mode 1, with defaults 9 and 2.
     */
    private int integerDigits = 0; //整数位数
    private int decimalDigits = 0; //小数位数
    /**
     * Snapshot taken before each edit; formatInput returns it to undo an edit that broke the
     * limits.
     */
    private String lastText;
    private  OnTextChangedCallback textChangedCallback;
    public CommonEditView(Context context) {
        this(context, null);
    }

    public CommonEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.common_edit_view, this);

        this.titleView = (TextView) this.findViewById(R.id.titleTv);
        this.editText = (EditText) this.findViewById(R.id.textEditEt);

        // Attributes are read by index, so the indexes in applyAttributes depend on the order of
        // Styleable.CommonEditView.
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.CommonEditView);
        this.applyAttributes(a);
        a.recycle();
    }

    /**
     * 将EditText设为多行
     */
    public void setMultiLine() {
        this.editText.setMaxLines(5);
        this.editText.setSingleLine(false);
    }

    public String getTitle() { return this.titleView.getText().toString();}


    /**
     * 设置title
     */
    public void setTvTitle(String text) {
        this.titleView.setText(text);
    }

    public void setTvTitle(int rid) {
        this.titleView.setText(rid);
    }

    /**
     * 设置提示
     */
    public void setHint(String hint) {
        this.editText.setHint(hint);
    }

    public void setHint(int hint) {
        this.editText.setHint(hint);
    }


    private void applyAttributes(TypedArray a) {
        // Index 4 is the title, 0 the hint, 1 the mode, and 2 and 3 the digit counts.
        String title = a.getString(4);
        String hint = a.getString(0);
        inputMode = a.getInt(1, 0);
        if (inputMode == 1) { //数字输入
            this.integerDigits = a.getInt(2, 9);
            this.decimalDigits = a.getInt(3, 2);
            this.editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            maxTextNum  = 0;//数字
        }else if (inputMode == 2){            //纯数字
            inputMode = 2;
            this.editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            maxTextNum  = 15;
        }
        this.titleView.setText(title);
        if (!TextUtils.isEmpty(hint)) {
            this.editText.setHint(hint);
        }
        // Registered once here, so every later setText, including setEditText, also passes through
        // the length and digit rules.
        this.editText.addTextChangedListener(this);
    }
    public void setTextInput(){
        // maxTextNum is left unchanged, so a cap of 0 set by mode 1 stays in force after switching
        // to text.
        inputMode = 0;
        this.editText.setInputType(InputType.TYPE_CLASS_TEXT);
    }
    public void setNumberInput(){
        inputMode = 2;
        this.editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        maxTextNum  = 15;

    }
    /**
     * Zero or a negative value disables the cap, since onTextChanged checks maxTextNum > 0.
     */
    public void setMaxTextNum(int maxNum){
        maxTextNum = maxNum;
    }
    public void setOnTextChangedCallback(OnTextChangedCallback listener){
        this.textChangedCallback = listener;
    }

    @Override
    public void setFocusable(boolean focusable) {
        super.setFocusable(focusable);
        // Forwarded so the inner EditText follows the container's focus settings.
        this.editText.setFocusable(focusable);
    }

    @Override
    public void setFocusableInTouchMode(boolean focusableInTouchMode) {
        super.setFocusableInTouchMode(focusableInTouchMode);
        this.editText.setFocusableInTouchMode(focusableInTouchMode);
    }

    /**
     * 获取EditText的内容
     */
    public String getEditContent() {
        return this.editText.getText().toString();
    }

    public void setEditText(String text) {
        this.editText.setText(text);
    }
    public void setEditTextColor(int color) {
        // color is a color resource id resolved through ContextCompat, not an ARGB value.
        this.editText.setTextColor(ContextCompat.getColor(getContext(),color));
    }

    public void hideKeyboard() {
        // Focus is cleared first, then the keyboard is hidden for the EditText's window.
        this.editText.clearFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(this.editText.getWindowToken(), 0);
        }
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        lastText = s == null ? "":s.toString();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Example with a cap of 15: pasting 20 characters keeps the first 15 and puts the cursor
        // at the end. setText re-enters this watcher, and that nested pass runs the callback with
        // the truncated text.
        if (maxTextNum > 0){
            //最多输入maxTextNum个字符 不管是不是数字
            if (s.length() > maxTextNum){
                editText.setText(s.subSequence(0,maxTextNum));
                editText.setSelection(maxTextNum);
                return;
            }
        }
        String text = s == null ? "":s.toString();
        //只对输入数字做处理 其他的场景回调要使用的话 请在上面适当的地方做处理并回调
        if (inputMode == 1){
            // formatInput returns null when the text is acceptable as typed; otherwise it returns
            // the replacement, which is written back and reported.
            CharSequence temp = formatInput(lastText, text, integerDigits, decimalDigits);
            if (temp != null){
                editText.setText(temp);
                editText.setSelection(temp.length());
                text = temp.toString();
            }
        }

        if (textChangedCallback != null){
            textChangedCallback.onTextChanged(text);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
    /**
     * Counts characters around the first '.'. With integerDigits 9 and decimalDigits 2: "12.345"
     * has 3 decimals, so it reverts to lastText. ".5" becomes "0.5". "1234567890" has 10 integer
     * characters, so it reverts. Empty input returns null.
     */
    private static String formatInput(String lastText,String inputText,int integerDigits,int decimalDigits){
        if (TextUtils.isEmpty(inputText)){
            return  null;
        }

        int index = inputText.indexOf(".");
        if (index < 0){
            if (inputText.length() > integerDigits) //没有小数点 而且现在的位数已经超过整数位了 就取上一次的
                 return lastText;
            return null;
        }else if(index == 0){
            if ((inputText.length() - 1) > decimalDigits) //没有整数位 直接小数点打头了 而且现在位数已经超过小数了 也返回上一次的
                return lastText;
            return "0"+inputText;
        }else if((inputText.length() - index - 1) > decimalDigits){
            return lastText;
        }

        // index equals the count of characters before the point, so "1234567890.1" gives 10 > 9
        // and reverts.
        if ((index ) > integerDigits){
            return lastText;
        }
        return null;
    }

    public interface OnTextChangedCallback{
        void onTextChanged(String textContent);
    }

}
