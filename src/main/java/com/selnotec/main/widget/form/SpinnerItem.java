/*
 * Form row pairing a label with a drop-down list. Items and the starting position are supplied by
 * setItems, which builds an adapter, selects the index and installs a listener. That listener
 * records each new position and forwards it to an optional change listener. getSelectedIndex
 * returns the recorded position, and setEnabled and setOnClickListener are routed to the inner
 * views.
 */
package com.selnotec.main.widget.form;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.iminc.AttrIds;

public class SpinnerItem extends RelativeLayout {

    private OnSelectedChangedListener selectedListener = null;
    /**
     * Stays -1 until setItems runs. Afterwards it holds the last position that was set or picked.
     */
    private int selectedIndex = -1;

    private RelativeLayout container = null;
    private TextView textView = null;
    private Spinner spinner = null;

    public SpinnerItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_spinner, this);

        TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.Styleable.layoutItem);
        initFromAttributes(a);
        a.recycle();
    }

    /**
     * Only finds the child views and reads no attribute, so the label has to be set through
     * setText.
     */
    private void initFromAttributes(TypedArray a){
        container = findViewById(R.id.rl);
        textView = findViewById(R.id.tv);
        spinner = findViewById(R.id.spinner);
    }

    public void setText(String text){
        textView.setText(text);
    }

    public void setItems(String[] items, int index){
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.layout_spinner_text_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(index, true);
        // The starting index is stored directly rather than waiting for a selection callback; it
        // must lie within items.
        selectedIndex = index;

        // Each call to setItems replaces both the adapter and this listener.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The stored index is updated before the optional change listener is notified with
                // the same value.
                selectedIndex = position;
                if (selectedListener != null){
                    selectedListener.onSelected(selectedIndex);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Clicks attach to the inner container, not to this view itself.
        container.setOnClickListener(l);
    }

    public int getSelectedIndex(){
        // Returns -1 if setItems was never called.
        return selectedIndex;
    }

    public void setOnSelectedChangedListener(OnSelectedChangedListener l){
        selectedListener = l;
    }

    @Override
    public void setEnabled(boolean b) {
        // Disables this view and each inner child, so both the appearance and the input follow the
        // flag.
        super.setEnabled(b);
        spinner.setEnabled(b);
        container.setEnabled(b);
        textView.setEnabled(b);
    }

    public interface OnSelectedChangedListener{
        void onSelected(int index);
    }
}
