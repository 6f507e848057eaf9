/*
 * Stand-in for MaterialTabs (it.neokree.materialtabs; not served).
 * One tab: a text in the tab host's row.
 */
package it.neokree.materialtabs;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class MaterialTab {
    final TextView view;
    MaterialTabListener listener;

    MaterialTab(Context context) {
        view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTag(this);
    }

    public MaterialTab setText(CharSequence text) {
        view.setText(text);
        return this;
    }

    public MaterialTab setTabListener(MaterialTabListener listener) {
        this.listener = listener;
        return this;
    }

    /** Place of the tab in its host, from 0; -1 once it is removed. */
    public int getPosition() {
        return view.getParent() instanceof MaterialTabHost ? ((MaterialTabHost) view.getParent()).indexOfChild(view) : -1;
    }
}
