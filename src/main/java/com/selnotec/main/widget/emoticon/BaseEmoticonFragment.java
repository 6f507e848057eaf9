/*
 * Base for one page of the emoticon pager: it shows the items a subclass loads in a RecyclerView
 * grid and routes taps, long presses and image loading back to the subclass's hooks. onCreateView
 * inflates the layout and calls setUpRecycler, which reads the items and the column count once;
 * the adapter's refresh reloads items through the same hook. The panel set by EmoticonPagerAdapter
 * receives the events, and each cell's touch listener sends it a release pick on lift or cancel so
 * a long-press preview can close. onDestroy drops the panel, which the hooks check before use.
 */
package com.selnotec.main.widget.emoticon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.widget.bar.ChatFootBar;

import java.util.List;

public abstract class BaseEmoticonFragment<T> extends Fragment {

    /**
     * Set by EmoticonPagerAdapter before the fragment is shown and cleared in onDestroy, so code
     * using it checks for null first.
     */
    protected EmoticonPanel panel;
    /**
     * Read only in setUpRecycler, so a subclass must change it before the view is created, as
     * CustomEmotionFragment does in its constructor.
     */
    protected int columns = 6;
    private RecyclerView recyclerView;
    /**
     * Must be non-null once the adapter is attached, since getItemCount calls size() on it.
     */
    private List<T> items;
    private GridAdapter adapter;

    public void setPanel(EmoticonPanel panel) {
        this.panel = panel;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with the application context and no parent, so the root's layout_ attributes
        // from the XML are not applied.
        View view = LayoutInflater.from(MainApp.getInstance().getApplicationContext()).inflate(
                R.layout.fragment_emoticon, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerEmoticon);
        setUpRecycler();
        return view;
    }

    private void setUpRecycler() {
        // Items are loaded before the adapter is attached, so the first layout pass already sees
        // them.
        items = loadItems();
        adapter = new GridAdapter(MainApp.getInstance().getApplicationContext());
        recyclerView.setLayoutManager(
                new GridLayoutManager(MainApp.getInstance().getApplicationContext(), columns));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Null until onCreateView has run.
     */
    public GridAdapter getAdapter() {
        return adapter;
    }

    /**
     * Recycler ViewHolder
     * */
    class GridHolder extends RecyclerView.ViewHolder {

        GridHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        recyclerView = null;
        panel = null;
    }

    /**
     * Recycler Adapter
     * */
    class GridAdapter extends RecyclerView.Adapter {

        Context context;

        GridAdapter(Context context) {
            this.context = context;
        }

        /**
         * 子类可以重写以指定不同的 ItemView
         *
         *          @return ViewHolder
         * */
        public GridHolder createHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(getItemLayout(), parent, false);
            return new GridHolder(itemView);
        }

        /**
         * 可以根据实际情况重写，并且调用本方法
         * */
        public void bindHolder(final GridHolder holder, @SuppressLint("RecyclerView") final int position) {
            // Listeners are set again on every bind because they capture this bind's position; a
            // recycled holder would otherwise act on its previous item.
            final ImageView faceImage = (ImageView) holder.itemView.findViewById(R.id.face);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(v, position, items.get(position));
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return onItemLongClick(holder, items.get(position));
                }
            });
            holder.itemView.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only lift and cancel matter: they clear ChatFootBar's animating flag and
                    // send an empty, unpressed pick so the panel can drop any preview a long press
                    // started.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            if (panel != null) {
                                ChatFootBar.setAnimating(false);
                                panel.dispatchEmoticonPick("", 0, 0, false);
                            }
                            break;
                    }
                    // Returning false lets the view still run its own click and long-click
                    // handling.
                    return false;
                }
            });
            faceImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            loadImage(items.get(position), position, faceImage);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            bindHolder((GridHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * With refreshData false the current items are only rebound; with true they are reloaded
         * through loadItems first.
         */
        public void refresh(boolean refreshData) {
            if (refreshData) {
                items = loadItems();
            }
            notifyDataSetChanged();
        }
    }

    /**
     * 载入列表项
     *
     *          @return List<T>
     * */
    protected abstract List<T> loadItems();

    /**
     * onItemClick
     *
     *          @param clicked 被点击的view
     *          @param position 点击的位置
     *          @param item 列表项
     * */
    protected abstract void onItemClick(View clicked, int position, T item);

    /**
     * 载入图片
     *
     *          @param item 列表项
     *          @param position 位置
     *          @param imageView 用于显示图片的控件
     * */
    protected abstract void loadImage(T item, int position, ImageView imageView);

    /**
     * onItemLongClick
     *
     *          @param holder adapter提供的ViewHolder
     *          @param item 列表项
     * */
    protected abstract boolean onItemLongClick(BaseEmoticonFragment<T>.GridHolder holder, T item);

    /**
     * 子类可以重写以指定不同的列表项布局
     *
     *          @return R.layout.xx
     * */
    protected int getItemLayout() {
        return R.layout.item_emoticon;
    }
}
