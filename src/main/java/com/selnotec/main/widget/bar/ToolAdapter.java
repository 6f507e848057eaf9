/*
 * Shows chat tools in a paged grid and runs a tool's own click action when its cell is tapped.
 * setTools prunes and pads the supplied list in place, then hands it to setupPages. Cells whose
 * item position is 0 or less stay invisible and act as empty slots.
 */
package com.selnotec.main.widget.bar;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.widget.GridItem;
import com.selnotec.main.widget.GridItemHolder;
import com.selnotec.main.widget.GridPagerWidget;
import com.selnotec.main.widget.OnGridItemClickListener;
import com.selnotec.main.widget.TintImageView;

import java.util.ArrayList;

public class ToolAdapter extends GridPagerWidget  {

    private ArrayList<GridItem> tools = null;

    public ToolAdapter(BaseActivity activity) {
        super(activity);
        setOnItemClickListener(new OnGridItemClickListener() {
            @Override
            public void onItemClick(GridItem item) {
                ToolBarItem ti = (ToolBarItem) item;
                AppLogger.logDebug("tool " + ti.getTitle());
                ti.performClick();
            }
        });
    }

    interface ToolClickListener {
        void onToolClick(ToolBarItem gridItem);
    }

    public void setTools(ArrayList<GridItem> tools, boolean force) {
        // The same list instance is skipped unless force is set; a new instance or force redoes
        // the pruning and padding.
        if (!force && this.tools == tools) return;
        this.tools = tools;

        // Walks backwards so that removing an entry does not shift the ones still to be checked;
        // items with an empty title are dropped from the caller's list itself.
        for (int i = tools.size() - 1; i >= 0; --i) {
            if (TextUtils.isEmpty(((ToolBarItem) tools.get(i)).getTitle())) {
                tools.remove(i);
            }
        }

        ToolBarItem blank = null;
        // Pads lists of four or fewer items up to five, using one shared blank item. Example: 3
        // tools run i from -1 to 0, adding 2 blanks for 5 items in total; 5 or more tools get
        // none.
        for (int i = tools.size() - 4; i <= 0; ++i) {
            if (blank == null) {
                blank = ToolBarItem.create();
            }
            tools.add(blank);
        }

        setupPages(4, 2, tools, 0);
    }

    class ToolViewHolder extends GridItemHolder {
        private RelativeLayout container = null;
        private TintImageView icon = null;
        private TextView nameText = null;
        private ImageView redDot = null;

        ToolViewHolder(View v) {
            super(v);
            container = (RelativeLayout) v.findViewById(R.id.holder);
            icon = (TintImageView) v.findViewById(R.id.tool);
            nameText = (TextView) v.findViewById(R.id.name);
            redDot = (ImageView)v.findViewById(R.id.redPointIv);
        }

        @Override
        public void bind(GridItem gridItem) {
            ToolBarItem item = (ToolBarItem) gridItem;
            // getPosition is used as the icon resource id; a value of 0 or less hides the cell
            // with INVISIBLE so the grid keeps its shape.
            int id = item.getPosition();

            if (id > 0) {
                container.setVisibility(View.VISIBLE);
                nameText.setText(item.getTitle());
                icon.setImageResAndColors(id, item.getNormalColor(), item.getPressedColor());
                // The red dot follows the item's selected flag.
                redDot.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
            } else {
                container.setVisibility(View.INVISIBLE);
                redDot.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemsPerPage() {
        return R.layout.chat_tool_item;
    }

    @Override
    public GridItemHolder createHolder(View v) {
        return new ToolViewHolder(v);
    }

    /**
     * Also empties the list passed to setTools, since this field refers to that same list.
     */
    public void release() {
        tools.clear();
        tools = null;
    }
}
