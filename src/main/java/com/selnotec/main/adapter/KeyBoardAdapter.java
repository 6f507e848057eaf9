/*
 * Builds the cells of a keypad grid from a list of KeyBoardLayout.KeyItem. Each cell is drawn in
 * one of three ways: as a delete key when its digit is "delete", as a blank cell when its digit is
 * empty, or as a normal key. The mode given to the constructor picks the style. Mode 0 shows a
 * digit with letters on selector backgrounds, and mode 1 shows plain digit or text keys. getView
 * recycles cell views through their tag, so KeyHolder.bind must set again every view it relies on.
 */
package com.selnotec.main.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.widget.KeyBoardLayout;

import java.util.ArrayList;

public class KeyBoardAdapter extends BaseAdapter
{
    /**
     * Caches the cell's child views once per inflated view. Because it is an inner class, bind
     * reads the adapter's mode and context directly.
     */
    class KeyHolder
    {
        private TextView keyText;
        private TextView engKeyText;
        private LinearLayout letterLayout;
        private ImageView deleteIcon;
        private RelativeLayout itemLayout;
        private TextView digitalText;
        private TextView deleteText;

        private KeyHolder(View view)
        {
            keyText = (TextView)view.findViewById(R.id.keyTv);
            engKeyText = (TextView)view.findViewById(R.id.engKeyTv);
            letterLayout = (LinearLayout)view.findViewById(R.id.letterLl);
            deleteIcon = (ImageView)view.findViewById(R.id.deleteIv);
            itemLayout = (RelativeLayout)view.findViewById(R.id.itemRl);
            digitalText = (TextView)view.findViewById(R.id.digitalTv);
            deleteText = (TextView)view.findViewById(R.id.deleteTv);
        }

        /**
         * Cells are recycled, so each branch hides the views the previous key may have shown.
         * Modes other than 0 and 1 change nothing in the delete and blank branches. In the
         * normal-key branch they only hide the delete icon.
         */
        void bind(KeyBoardLayout.KeyItem key)
        {
            // equals is called on the digit itself, so getDigit must not return null here.
            if (key.getDigit().equals("delete"))
            {
                // In mode 1 the delete key is a text view with its own selector. The icon and the
                // digit views are removed from the layout.
                if (mode == 1)
                {
                    letterLayout.setVisibility(View.GONE);
                    digitalText.setVisibility(View.GONE);
                    deleteIcon.setVisibility(View.GONE);
                    deleteText.setVisibility(View.VISIBLE);
                    deleteText.setBackgroundResource(R.drawable.input_code_selector);
                }
                else if (mode == 0)
                {
                    // In mode 0 the digit views are INVISIBLE rather than GONE, so they still take
                    // up space and the icon sits where the text would be.
                    letterLayout.setVisibility(View.INVISIBLE);
                    digitalText.setVisibility(View.INVISIBLE);
                    deleteText.setVisibility(View.GONE);
                    deleteIcon.setVisibility(View.VISIBLE);
                    itemLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.set_code_selector_gray));
                }
            }
            else if (TextUtils.isEmpty(key.getDigit()))
            {
                deleteIcon.setVisibility(View.GONE);
                letterLayout.setVisibility(View.GONE);
                digitalText.setVisibility(View.GONE);
                if (mode == 1)
                {
                    deleteText.setVisibility(View.GONE);
                    itemLayout.setBackgroundColor(context.getResources().getColor(R.color.transpant));
                }
                else if (mode == 0)
                {
                    itemLayout.setBackgroundColor(context.getResources().getColor(R.color.input_bg_color));
                }
            }
            else
            {
                deleteIcon.setVisibility(View.GONE);
                switch (mode)
                {
                    // Mode 0 shows the digit with its letters underneath, and the whole cell gets
                    // the selector background.
                    case 0:
                        digitalText.setVisibility(View.GONE);
                        letterLayout.setVisibility(View.VISIBLE);
                        keyText.setText(key.getDigit());
                        engKeyText.setText(key.getLetters());
                        itemLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.set_code_selector));
                        break;

                    // Mode 1 shows only the digit. The selector is set on the text view, not on
                    // the cell.
                    case 1:
                        letterLayout.setVisibility(View.GONE);
                        deleteText.setVisibility(View.GONE);
                        digitalText.setVisibility(View.VISIBLE);
                        digitalText.setText(key.getDigit());
                        digitalText.setBackgroundResource(R.drawable.input_code_selector);
                        break;

                    default:
                        break;
                }
            }
        }
    }

    private LayoutInflater inflater;
    private ArrayList<KeyBoardLayout.KeyItem> items;
    private Context context;
    private int mode;

    public KeyBoardAdapter(Context context, LayoutInflater inflater, ArrayList<KeyBoardLayout.KeyItem> items, int mode)
    {
        this.mode = mode;
        this.items = items;
        this.context = context;
        this.inflater = inflater;
    }

    @Override
    public int getCount()
    {
        // A null list yields an empty grid rather than an exception.
        if (items == null)
        {
            return 0;
        }
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return getKey(position);
    }

    /**
     * Returns null when there is no list. Otherwise items.get throws for a position outside the
     * list.
     */
    public KeyBoardLayout.KeyItem getKey(int position)
    {
        if (items == null)
        {
            return null;
        }
        return items.get(position);
    }

    @Override
    public void notifyDataSetChanged()
    {
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // With a null list getCount is 0, so this branch is not reached in normal use.
        if (items == null)
        {
            return null;
        }
        KeyHolder holder;
        // A new view is inflated only when there is nothing to reuse, and its holder is stored in
        // the tag for later reuse.
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.item_gridview_keyboard, parent, false);
            holder = new KeyHolder(convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (KeyHolder)convertView.getTag();
        }
        holder.bind(items.get(position));
        return convertView;
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so ids are stable only while the list keeps its order.
        return position;
    }
}
