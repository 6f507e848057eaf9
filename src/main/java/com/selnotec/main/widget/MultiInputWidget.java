/*
 * Six-box input for a colon-separated value, inside a horizontal scroll view. Sizes and text color
 * come from styled attributes with dp defaults. After inflation, onFinishInflate collects the six
 * edit boxes and five separator views into index-ordered lists, applies the sizes and wires the
 * focus rules. Only box 0 starts enabled: more than one character in a box enables and focuses the
 * next box, and delete in an empty box steps back. getJoinedText and setMacAddress convert between
 * the boxes and an "a:b:c:d:e:f" string.
 */
package com.selnotec.main.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.yun.qiao.iminc.R;
import com.selnotec.iminc.AttrIds;
import com.selnotec.main.misc.ScreenInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 支持复杂内容输入
 */
public class MultiInputWidget extends HorizontalScrollView {

    /**
     * Log tag: the simple name of the runtime class.
     */
    private String tag = getClass().getSimpleName();

    private List<AppCompatEditText> editTexts = new ArrayList<>();
    private List<AppCompatTextView> spaceViews = new ArrayList<>();

    private int itemWidth; //Edit 的宽度
    private int itemHeight;//Edit 的高度
    private int spacing; //文本之间的间隔
    private int margin;
    @ColorInt
    private int textColor; //文本颜色

    public MultiInputWidget(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }


    public MultiInputWidget(Context context, AttributeSet attrs, int style) {
        super(context, attrs,style);
        // Inflated with attachToRoot true, so the boxes become children of this scroll view; they
        // are looked up only later, in onFinishInflate.
        LayoutInflater.from(context).inflate(R.layout.widget_mutil_input,this,true);

        TypedArray ta = context.obtainStyledAttributes(attrs, AttrIds.Styleable.MultiInputWidget);
        // Dimensions are in px; the defaults are 40x30 dp boxes, 5 dp spacing and a 10 dp margin,
        // converted through ScreenInfo.dpToPx.
        itemWidth = (int) ta.getDimension(4,
                ScreenInfo.dpToPx(40.0F, getContext()));
        itemHeight = (int) ta.getDimension(1,
                ScreenInfo.dpToPx(30.0F, getContext()));
        spacing = (int) ta.getDimension(3,
                ScreenInfo.dpToPx(5.0F, getContext()));
        margin = (int) ta.getDimension(2,
                ScreenInfo.dpToPx(10.0F, getContext()));
        textColor = ta.getColor(0, Color.BLACK);
        ta.recycle();

        Log.e(tag, itemWidth+" "+itemHeight+" "+spacing+" "+margin+"");
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // onFinishInflate runs after the constructor, so the size and color fields are already set
        // when initViews applies them.
        initViews();
    }

    private void initViews(){
        AppCompatEditText editText1 = findViewById(R.id.input_et_text1);
        AppCompatEditText editText2 = findViewById(R.id.input_et_text2);
        AppCompatEditText editText3 = findViewById(R.id.input_et_text3);
        AppCompatEditText editText4 = findViewById(R.id.input_et_text4);
        AppCompatEditText editText5 = findViewById(R.id.input_et_text5);
        AppCompatEditText editText6 = findViewById(R.id.input_et_text6);

        editTexts.add(editText1);editTexts.add(editText2);editTexts.add(editText3);
        editTexts.add(editText4);editTexts.add(editText5);editTexts.add(editText6);

        AppCompatTextView textView1 = findViewById(R.id.tv_space1);
        AppCompatTextView textView2 = findViewById(R.id.tv_space2);
        AppCompatTextView textView3 = findViewById(R.id.tv_space3);
        AppCompatTextView textView4 = findViewById(R.id.tv_space4);
        AppCompatTextView textView5 = findViewById(R.id.tv_space5);

        spaceViews.add(textView1); spaceViews.add(textView2); spaceViews.add(textView3);
        spaceViews.add(textView4); spaceViews.add(textView5);

        // One LayoutParams instance, taken from box 0, is changed and then set on all six boxes;
        // the separators likewise all receive separator 0's instance.
        LinearLayout.LayoutParams editTextParama = (LinearLayout.LayoutParams) editText1.getLayoutParams();
        editTextParama.height = itemHeight;
        editTextParama.width = itemWidth;

        LinearLayout.LayoutParams textViewParams = (LinearLayout.LayoutParams) textView1.getLayoutParams();
        // Spacing goes on both sides of each separator, so neighbouring boxes sit 2*spacing plus
        // the separator width apart; with the 5 dp default that is 10 dp plus the separator.
        textViewParams.leftMargin = textViewParams.rightMargin = spacing;


        for (int i = 0;i < spaceViews.size();i++){
            spaceViews.get(i).setLayoutParams(textViewParams);
        }

        for(int i = 0;i < editTexts.size();i++){
            editTexts.get(i).setTextColor(textColor);
            editTexts.get(i).setLayoutParams(editTextParama);
        }
        //除了第一个Edit使能外,其余的Edit都不使能
        for(int i = 1;i < editTexts.size();i++){
            editTexts.get(i).setEnabled(false);
        }

        //为每个Edit对象添加EditTextChangeListener
        for(int i = 0;i < editTexts.size()-1;i++){
            final int position = i;
            editTexts.get(i).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    // Fires once a box holds two or more characters; after typing "a" then "b" in
                    // box 2, box 3 is enabled and takes focus.
                    if(charSequence.length()>1){
                        editTexts.get(position+1).setEnabled(true);

                        editTexts.get(position).clearFocus();
                        editTexts.get(position+1).requestFocus();
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // A box with two or more characters locks itself; otherwise it stays editable
                    // and the next box is locked again, so emptying a box closes the box after it.
                    if(editable.length()>1){
                        editTexts.get(position).setEnabled(false);
                    }else{
                        editTexts.get(position).setEnabled(true);
                        editTexts.get(position+1).setEnabled(false);
                    }
                }

            });
        }


        //为每个Edit对象添加键盘事件监听器
        for(int i = 1;i < editTexts.size();i++){
            final int position = i;
            editTexts.get(i).setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    // Delete in an empty box reopens, focuses and empties the previous box, whose
                    // watcher then locks this box again; in a non-empty box, delete wipes the
                    // whole box at once. Returning false lets normal key handling run as well.
                    if(keyCode==KeyEvent.KEYCODE_DEL&&keyEvent.getAction()==KeyEvent.ACTION_DOWN){
                        if(editTexts.get(position).getText().length()<=0){
                            editTexts.get(position-1).setEnabled(true);

                            editTexts.get(position-1).requestFocus();
                            editTexts.get(position).clearFocus();

                            editTexts.get(position-1).setText("");
                        }else{
                            editTexts.get(position).setText("");
                        }
                    }
                    return false;
                }
            });
        }
    }


    /**
     * 将当前所有数据以xx:xx的形式组合并返回
     */
    public String getJoinedText(String hintMsg){
        // Each box is trimmed and followed by a colon, then the final colon is dropped, so boxes
        // "aa" through "ff" give "aa:bb:cc:dd:ee:ff". If any box is empty, hintMsg is shown as a
        // toast and an empty string is returned instead.
        StringBuilder sb = new StringBuilder();

        String msg;
        final int length = editTexts.size();
        for(int i = 0;i < length;i++){
            msg = editTexts.get(i).getText().toString().trim();
            if(TextUtils.isEmpty(msg)){
                Toast.makeText(getContext(), hintMsg,Toast.LENGTH_SHORT).show();
                return "";
            }

            sb.append(msg);
            sb.append(":");

        }

        return sb.substring(0,sb.length()-1);
    }

    public void setMacAddress(String msg){
        // Only strings that split into exactly six parts are accepted; anything else leaves the
        // boxes unchanged. split drops trailing empty parts, so "a:b:c:d:e:" counts as five.
        if(TextUtils.isEmpty(msg) || msg.split(":").length != 6){
            return;
        }

        String[] splitMsg = msg.split(":");
        for(int i = 0;i < splitMsg.length;i++){
            // Setting the text fires each box's watcher, which enables the next box when this part
            // has two or more characters.
            editTexts.get(i).setText(splitMsg[i]);
            if(i == splitMsg.length-1){
                // Focus and the caret end up at the end of the last box; the other boxes lose
                // focus.
                editTexts.get(i).requestFocus();
                editTexts.get(i).setSelection(editTexts.get(i).getText().length());
            } else {
                editTexts.get(i).clearFocus();
            }
        }
    }
}
