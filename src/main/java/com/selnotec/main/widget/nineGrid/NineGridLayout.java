/*
 * Shows up to nine adapter-supplied views in a grid, putting each inside a FrameLayout wrapper at
 * a rectangle from a GridPosHelper and setting its own height to fit the rows. No child is added
 * before the first onLayout, which fixes the width, configures the helper and runs init and
 * refresh. refresh matches the wrapper count to the adapter, reusing removed wrappers, and binds
 * content. When the count or width changes, layoutChildren places every wrapper directly, and a
 * delayed handler message repeats the placement. A wrapper click is reported to the
 * OnItemClickListener as its child index.
 */
package com.selnotec.main.widget.nineGrid;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.LinkedList;
import java.util.List;

public class NineGridLayout extends RelativeLayout {

    private GridPosHelper posHelper = null;
    private Handler handler = null;
    private NineGridAdapter adapter = null;
    private OnClickListener childClickListener = null;
    private OnItemClickListener itemClickListener = null;

    private List<View> recycledViews = null;
    private int gridWidth = -1;
    private int initState = -1; // -1:not init, 0:inited, 1:laid out

    public NineGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setGridPosHelper(GridPosHelper helper) {
        posHelper = helper;
    }

    /**
     * Returns the adapter's view inside wrapper index, or null when there is no such wrapper.
     */
    public View getChildView(int index) {
        ViewGroup layout = (ViewGroup) this.getChildAt(index);
        return layout == null ? null : layout.getChildAt(0);
    }

    //---------------------------------------------------------------------------------------------
    // 主要是根据当前的宽度值给出在这个宽度值下面的helper来计算每个子view的位置
    //---------------------------------------------------------------------------------------------
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int realWidth = r - l;
        // First pass: for a width of 310 the helper gets 300 and a gap of 5, giving cells of (300
        // - 10) / 3 = 96. initState is set to 1 before refresh, because refresh returns early
        // while it is 0.
        if (gridWidth == -1) {
            gridWidth = realWidth - 10;
            if (posHelper == null) {
                posHelper = new SquareGridPosHelper();
            }
            posHelper.configure(gridWidth, 5);
            init();
            initState = 1;
            refresh();
        } else if (gridWidth != realWidth) {
            gridWidth = realWidth;
            posHelper.configure(gridWidth, 5);
            layoutChildren(true);
            // The handler exists here, since the first onLayout ran init. The
            // delayed pass re-applies positions without requesting another layout.
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 100);
        }
    }

    //---------------------------------------------------------------------------------------------
    // 创建延迟布局用的handler、回收的子view列表以及子view的点击监听
    //---------------------------------------------------------------------------------------------
    private void init() {

        if (initState != -1) {
            return;
        }

        initState = 0;

        // Bound to the main looper, so the delayed pass runs on the UI thread; message 0 re-places
        // children without changing this view's height.
        handler = new Handler(this.getContext().getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                layoutChildren(false);
            }
        };

        recycledViews = new LinkedList<>();
        childClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The child index equals the adapter position bound into that wrapper; a detached
                // view gives -1 and is ignored.
                int index = indexOfChild(v);
                if (index < 0) {
                    return;
                }
                if (null != itemClickListener) {
                    itemClickListener.onItemClick(index);
                }
            }
        };
    }

    //---------------------------------------------------------------------------------------------
    // 先设置好adapter，然后立即刷新一次，最后再通过这个adapter来刷新，各自的状态。
    //---------------------------------------------------------------------------------------------
    public void setAdapter(NineGridAdapter a) {
        adapter = a;
        if (adapter != null) {
            // setGridView takes a NineGridView, so this cast fails on a plain NineGridLayout.
            adapter.setGridView((NineGridView) this);
        }
        refresh();
    }

    //---------------------------------------------------------------------------------------------
    // 主要是通过事先定义好的adapter来定义当前的GridView的状态。
    //---------------------------------------------------------------------------------------------
    public void refresh() {

        synchronized (this) {

            // Before the first layout this at most runs init, which leaves initState at 0, so the
            // next check returns; the first onLayout calls refresh again.
            if (initState == -1) {
                init();
            }

            if (initState == 0) {
                return;
            }

            if (null == adapter) {
                return;
            }

            int cCount = adapter.getCount();
            int childCount = getChildCount();
            boolean needLayout = false;

            if (cCount != childCount) {
                needLayout = true;
            }
            // Growing takes recycled wrappers first. Shrinking saves the trailing wrappers for
            // reuse before detaching them, so going from 5 children to 2 saves children 2, 3 and 4
            // and removes 3 views from index 2.
            if (cCount > childCount) {

                for (int i = childCount; i < cCount; i++) {
                    addView(obtainChild(), generateDefaultLayoutParams());
                }

            } else if (cCount < childCount) {

                for (int i = cCount; i < childCount; i++) {
                    recycledViews.add(getChildAt(i));
                }

                if (cCount == 0) {
                    removeAllViews();
                } else {
                    removeViews(cCount, childCount - cCount);
                }
            }

            // A data change at the same count only rebinds content, without re-placing children.
            if (needLayout) {
                layoutChildren(true);
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0, 200);
            }
            bindContent();
        }
    }

    //---------------------------------------------------------------------------------------------
    // 布局的时候通过helper方法给出子viewGroup中每个item在view中的位置，然后通过这个每个位置
    // 设置到当前view上。
    //---------------------------------------------------------------------------------------------
    private void layoutChildren(boolean requestLayout) {

        // Requires adapter and posHelper to be set; a null rectangle list skips the pass.
        int cCount = adapter.getCount();
        List<int[]> posInfos = posHelper.computeRects(cCount);

        if (posInfos == null) {
            return;
        }

        // Height becomes the bottom edge of the last rectangle: four cells of 96 with gap 5 end at
        // 96 + 5 + 96 = 197, and no rectangles give height 0.
        if (requestLayout) {
            ViewGroup.LayoutParams params = getLayoutParams();
            if (posInfos.size() == 0) {
                params.height = 0;
            } else {
                params.height = posInfos.get(posInfos.size() - 1)[3];
            }
            setLayoutParams(params);
        }

        for (int i = 0; i < cCount && i < posInfos.size(); i++) {
            int[] posInfo = posInfos.get(i);
            View view = getChildAt(i);
            // Wrappers are positioned at once with layout instead of waiting for a layout pass;
            // forceLayout marks each one to be measured again on the next pass.
            view.setLayoutParams(new RelativeLayout.LayoutParams(posInfo[2] - posInfo[0],
                                                                 posInfo[3] - posInfo[1]));
            view.layout(posInfo[0], posInfo[1], posInfo[2], posInfo[3]);
            view.forceLayout();
        }
    }

    //---------------------------------------------------------------------------------------------
    // 根据当前的adapter刷新当前view中的子item的显示状态，当前是在设定adapter的时候调用
    // 所有的显示状态的定义已经通过adapter中的显示状态给出。
    //---------------------------------------------------------------------------------------------
    private void bindContent() {

        if (null == adapter) {
            return;
        }

        int cCount = adapter.getCount();
        int childCount = getChildCount();

        for (int i = 0; i < cCount && i < childCount; i++) {
            // The wrapper's current content is offered as convertView, which is null on the first
            // bind; a different returned view replaces it and fills the wrapper.
            FrameLayout iv = (FrameLayout) getChildAt(i);
            View convertView = iv.getChildAt(0);
            View view = adapter.getView(i, convertView, iv);

            if (view != convertView) {
                iv.removeAllViews();
                iv.addView(view, new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                ));
            }
        }
    }

    private View obtainChild() {

        // A reused wrapper keeps its click listener and old content, which bindContent hands back
        // to the adapter as convertView.
        if (recycledViews == null || recycledViews.size() == 0) {
            return createChildView();
        }
        return recycledViews.remove(0);
    }

    private View createChildView() {

        FrameLayout downloadableIV = new FrameLayout(getContext(), null);
        // childClickListener is already set here, because init runs before refresh adds any child.
        downloadableIV.setOnClickListener(childClickListener);
        return downloadableIV;
    }
}
