/*
 * Fills the shared menu with entries described by its Builder. Labels come either from a list of
 * strings or from a list of string resource ids, icons optionally come from a list of drawable
 * ids, and clicks go to a caller-supplied listener. Builder.build creates the menu and shows it
 * under the anchor right away.
 */
package com.selnotec.main.widget.menu.expandmenu;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.selnotec.main.activity.BaseActivity;

import java.util.ArrayList;

public class ListMenu extends ExpandMenuBase {

    private Builder builder;

    private ListMenu(BaseActivity activity, Builder builder) {
        super(activity);
        this.builder = builder;
    }

    @Override
    public boolean handleItemClick(int index) {
        // Returns false when no listener is set; otherwise it returns whatever the listener
        // returns.
        return builder.clickListener != null && builder.clickListener.onItemClick(index);
    }

    @Override
    public int getItemCount() {
        //参数检查
        return builder.getCount();
    }


    @Override
    public boolean isItemVisible(int index) {
        // Gives the same answer for every index: true exactly when icon ids were supplied.
        return builder.iconIds != null;
    }

    @Override
    public int getIconRes(int position) {
        // Requires setIconIds with at least getItemCount entries.
        return builder.iconIds.get(position);
    }

    @Override
    public void bindLabel(TextView label, int position) {
        builder.bindItem(label, position);
    }

    @Override
    public boolean hasRedHint(int position) {
        // A null flag list means that no position shows the hint.
        return builder.enabledFlags != null && builder.enabledFlags.get(position);
    }

    public interface ItemClickListener {

        boolean onItemClick(int index);
    }

    public static class Builder {

        private ArrayList<String> titles;
        private ArrayList<Integer> valueIds;
        private ArrayList<Integer> iconIds;
        private ArrayList<Boolean> enabledFlags;
        private ItemClickListener clickListener;
        /**
         * Whichever of setTitles and setValueIds is called last decides the label source.
         */
        private boolean useTitles;


        public Builder setTitles(ArrayList<String> textTitle) {
            useTitles = true;
            this.titles = textTitle;
            return this;
        }

        public Builder setValueIds(ArrayList<Integer> valueIds) {
            useTitles = false;
            this.valueIds = valueIds;
            return this;
        }

        public Builder setIconIds(ArrayList<Integer> iconIds) {
            this.iconIds = iconIds;
            return this;
        }

        public Builder setClickListener(ItemClickListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        int getCount() {
            // The chosen list must be non-null. Counts outside 2 to 7 inclusive throw: 1 or 8
            // items fail, while 2 and 7 pass.
            int count = useTitles ? titles.size() : valueIds.size();
            if (count < 2 || count > 7) {
                throw new ArrayIndexOutOfBoundsException("textTitle");
            }
            return count;
        }

        void bindItem(TextView label, int position) {
            if (useTitles) {
                label.setText(titles.get(position));
            } else {
                // The Integer is unboxed and selects setText(int), so each value is treated as a
                // string resource id.
                label.setText(valueIds.get(position));
            }
        }

        public ListMenu build(@NonNull BaseActivity activity, @NonNull View anchor) {
            ListMenu menu = new ListMenu(activity, Builder.this);
            menu.showAtBottom(anchor);
            return menu;
        }
    }

}
