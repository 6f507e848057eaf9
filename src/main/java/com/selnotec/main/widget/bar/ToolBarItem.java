/*
 * A toolbar entry that holds a title, a position, a selected flag and colour resource ids. A click
 * on it is passed to the listener it was built with, and the item itself is the argument.
 */
package com.selnotec.main.widget.bar;

import com.yun.qiao.iminc.R;
import com.selnotec.main.widget.GridItem;
import com.selnotec.main.widget.bar.ToolAdapter.ToolClickListener;

public class ToolBarItem extends GridItem {

    private String title = null;

    private int position = 0;

    private int normalColor = R.color.tool_bar_normal;
    private ToolClickListener listener = null;

    private boolean selected = false;

    private ToolBarItem() {
    }

    public ToolBarItem(final String _title, final int _position, boolean _selected, ToolClickListener _listener) {
        title = _title;
        position = _position;
        listener = _listener;
        selected = _selected;
    }

    /**
     * The item comes from the private constructor, so its title is null, its position 0 and it is
     * unselected. With no listener, performClick does nothing.
     */
    public static ToolBarItem create() {
        return new ToolBarItem();
    }

    public ToolBarItem(final String _title, final int _position, ToolClickListener _listener) {
        this(_title, _position, false, _listener);
    }

    public int getPosition() {
        return position;
    }

    public int getNormalColor() {
        return normalColor;
    }

    public void setNormalColor(final int _normalColor) {
        normalColor = _normalColor;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The pressed colour resource is fixed for every item, while the normal colour can be changed
     * per item.
     */
    public int getPressedColor() {
        return R.color.tool_bar_pressed;
    }

    /**
     * Does nothing when the item was built without a listener.
     */
    public void performClick() {
        if (null != listener) {
            listener.onToolClick(this);
        }
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Selection can only be cleared here; only the constructor can set it.
     */
    public void deselect() {
        selected = false;
    }
}
