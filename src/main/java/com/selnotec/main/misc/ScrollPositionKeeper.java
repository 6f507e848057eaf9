/*
 * Remembers ListView scroll positions per key as a stack ordered by save time, held in a HashList.
 * Saving a key already present discards it and everything saved after it before pushing the new
 * position. Restoring also pops the key and everything after it, so each saved position is
 * restored once.
 */
package com.selnotec.main.misc;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.selnotec.main.activity.BaseActivity;

public class ScrollPositionKeeper<T> {

    private class Position
    {
        /**
         * Adapter position of the first visible row, and the top pixel offset of that row's view,
         * which is negative when the row is partly scrolled off.
         */
        int firstVisiblePosition = 0;
        int offset = 0;

        Position(int firstVisiblePosition, int offset)
        {
            this.firstVisiblePosition = firstVisiblePosition;
            this.offset = offset;
        }
    }

    private ListView listView = null;
    private HashList<T, Position> positions = null;

    public ScrollPositionKeeper(ListView listView)
    {
        this.listView = listView;
        this.positions = new HashList<T, Position>();
    }

    public void clear()
    {
        positions.clear();
    }

    /**
     * Pops from the end until the key itself has been removed; with [A,B,C], popUntil(B) leaves
     * [A]. A null key, or one that is not present, empties the stack.
     */
    private void popUntil(T key)
    {
        if (key == null)
        {
            clear();
            return;
        }

        while (positions.size() > 0)
        {
            T  t = positions.getLastKey();
            positions.removeLast();
            if (t.equals(key))
            {
                break;
            }
        }
    }

    public void savePosition(T  key)
    {
        if (listView == null || key == null)
        {
            return;
        }

        // No child view means nothing is laid out, so nothing is saved.
        View v = listView.getChildAt(0);
        if (v == null)
        {
            return;
        }
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int offset = v.getTop();

        if (positions.containsKey(key))
        {
            popUntil(key);
        }
        positions.putLast(key, new Position(firstVisiblePosition, offset));
    }

    public void  restorePosition(Context  context, T  key)
    {
        if (listView == null || key == null)
        {
            return;
        }

        final Position position = positions.get(key);
        if (position == null)
        {
            return;
        }
        popUntil(key);

        // For a BaseActivity, the scroll is posted through postDelayedOnView with a 20 ms delay;
        // any other context applies it immediately.
        if (context != null && context instanceof BaseActivity)
        {
            BaseActivity  activity = (BaseActivity)context;
            activity.postDelayedOnView(new Runnable() {
                @Override
                public void run() {
                    listView.setSelectionFromTop(position.firstVisiblePosition, position.offset);
                }
            }, 20L);
            return;
        }

        listView.setSelectionFromTop(position.firstVisiblePosition, position.offset);
    }
}
