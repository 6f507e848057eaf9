/*
 * Phone-style 12-key pad. Styled attribute 0 picks a mode, loadKeys builds a list of KeyItem
 * digit/letter pairs for that mode, and a KeyBoardAdapter renders the list in a NoScrollGridView.
 * Click positions from the grid are mapped back into the same list, so list order is grid order.
 * Mode 0 gives digits with letter groups; mode 1 gives digits only, with 60 px vertical spacing
 * between rows.
 */
package com.selnotec.main.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.yun.qiao.iminc.R;
import com.selnotec.iminc.AttrIds;
import com.selnotec.main.adapter.KeyBoardAdapter;

import java.util.ArrayList;

public class KeyBoardLayout extends RelativeLayout {

    /**
     * Labels for one key; letters stays null in mode 1, which has no letter groups.
     */
    public static class KeyItem {
        private String digit = null;
        private String letters = null;

        public String getDigit() {
            return digit;
        }

        void setDigit(String digit) {
            this.digit = digit;
        }

        public String getLetters() {
            return letters;
        }

        void setLetters(String letters) {
            this.letters = letters;
        }
    }
    private final int layoutId = R.layout.layout_keyboard;
    private ArrayList<KeyItem> keys = new ArrayList<>();
    private KeyBoardAdapter adapter;
    private int mode = 0;
    private NoScrollGridView gridView;

    public KeyBoardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(layoutId, this);
        TypedArray ta = context.obtainStyledAttributes(attrs, AttrIds.Styleable.KeyBoardLayout);
        // The grid is looked up before loadKeys because mode 1 sets its vertical spacing there.
        this.gridView = findViewById(R.id.gridView);
        loadKeys(ta);
        ta.recycle();
        // The adapter is built after loadKeys so that it receives the filled key list and the mode
        // read from attributes.
        adapter = new KeyBoardAdapter(context, inflater, keys,mode);
        gridView.setAdapter(adapter);
    }

    private void loadKeys(TypedArray ta) {
        mode = ta.getInt(0, 0);
        String[] digits = null;
        String[] letters = null;
        // Only modes 0 and 1 fill digits, and the loop below needs digits to be non-null.
        switch (mode) {
            case 0: {
                // Both arrays have 12 entries and line up by index: position 9 is a blank key and
                // position 11 is the delete key.
                digits = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "delete"};
                letters = new String[]{"", "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ", "", "", "delete"};
                break;
            }
            case 1: {
                this.gridView.setVerticalSpacing(60);
                digits = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "delete"};
                break;
            }
        }
        for (int i = 0; i < digits.length; i++) {
            KeyItem item = new KeyItem();
            item.setDigit(digits[i]);
            if (letters != null) {
                item.setLetters(letters[i]);
            }
            keys.add(item);
        }
    }

    public interface ItemClickListener {
        void onItemClick(View v, String msg, int position);
    }

    /**
     * The listener receives the digit string of the clicked key; for example, position 10 yields
     * "0" and position 11 yields "delete". Nothing is registered if the grid was not found.
     */
    public void setOnItemClickListener(final ItemClickListener listener) {
        if (null != this.gridView) {
            this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position,
                        long id) {
                    KeyItem item = keys.get(position);
                    listener.onItemClick(v, item.getDigit(), position);
                }
            });
        }
    }
}
