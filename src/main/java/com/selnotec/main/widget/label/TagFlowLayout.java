/*
 * Flow layout of selectable tags supplied by a TagAdapter; populate wraps every adapter view in a
 * CheckableTagLayout so the wrapper's checked state drives the view's look. selectedPositions
 * holds adapter item ids, not child indexes, and maps back to children through the adapter's
 * getPositionOf. A tap is handled in two steps: onTouchEvent keeps a copy of the ACTION_UP event,
 * then performClick hit-tests its coordinates against the wrappers. setAdapter must come before
 * taps or a state restore reach this view, since both call into the adapter.
 */
package com.selnotec.main.widget.label;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selnotec.iminc.AttrIds;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Description：标签流式布局
 */
public class TagFlowLayout extends FlowLayout implements TagAdapter.OnDataChangedListener {
    private static final String KEY_CHOOSE_POS = "key_choose_pos";
    private static final String KEY_DEFAULT = "key_default";
    private TagAdapter adapter;
    private boolean selectable = true;
    /**
     * A value below 1 means no limit; 1 makes selectTag replace the single selected tag instead of
     * refusing.
     */
    private int maxSelectCount = -1;
    private OnSelectListener onSelectListener;
    private OnTagClickListener onTagClickListener;
    private OnLayoutClickListener onLayoutClickListener;
    /**
     * Holds item ids; getSelectedList and onSelected receive copies.
     */
    private Set<Integer> selectedPositions = new HashSet<>();
    /**
     * Copy of the last ACTION_UP, consumed by the next performClick.
     */
    private MotionEvent lastTouchEvent;

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.Styleable.TagFlowLayout);
        // A missing attribute gives false, overriding the field's initial true; each listener
        // setter below also makes the view clickable, since a non-clickable view's touches would
        // never reach performClick.
        selectable = a.getBoolean(0, false);
        maxSelectCount = a.getInt(2, -1);
        a.recycle();
        if (selectable) {
            setClickable(true);
        }
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int len = getChildCount();
        for (int i = 0; i < len; i++) {
            // Every child is a wrapper added by populate; a wrapper is hidden when its tag view is
            // GONE so FlowLayout skips the wrapper and its margins.
            CheckableTagLayout child = (CheckableTagLayout) getChildAt(i);
            if(child.getVisibility() == GONE) {
                continue;
            }
            View tagView = child.getTagView();
            if(tagView.getVisibility() == GONE) {
                child.setVisibility(GONE);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
        if (onSelectListener != null) {
            setClickable(true);
        }
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
        if (onTagClickListener != null) {
            setClickable(true);
        }
    }

    public void setOnLayoutClickListener(OnLayoutClickListener listener) {
        this.onLayoutClickListener = listener;
        if (onLayoutClickListener != null) {
            setClickable(true);
        }
    }

    public void setAdapter(TagAdapter adapter) {
        this.adapter = adapter;
        this.adapter.setOnDataChangedListener(this);
        // Selection restarts from the adapter's default-checked and preselected ids, which
        // populate adds back.
        selectedPositions.clear();
        populate();
    }

    private void populate() {
        // Every wrapper is rebuilt from the adapter, so checked state on the old wrappers is lost.
        removeAllViews();
        TagAdapter adapter = this.adapter;
        HashSet<Integer> preCheckedList = adapter.getPreselected();
        for (int i=0, n=adapter.getCount(); i<n; i++) {
            int index = adapter.getItemId(i);
            View tagView = adapter.getView(this, i, index, adapter.getItem(i));
            CheckableTagLayout tagParent = new CheckableTagLayout(getContext());
            // The tag view mirrors the wrapper's drawable state, which is how the checked styling
            // reaches it.
            tagView.setDuplicateParentStateEnabled(true);
            // The wrapper takes the tag view's params so FlowLayout uses its margins; otherwise it
            // gets 3dp side and 2dp top and bottom margins.
            if (tagView.getLayoutParams() != null) {
                tagParent.setLayoutParams(tagView.getLayoutParams());
            } else {
                MarginLayoutParams lp = new MarginLayoutParams(
                        MarginLayoutParams.WRAP_CONTENT,
                        MarginLayoutParams.WRAP_CONTENT);
                lp.setMargins(dpToPx(getContext(),3), dpToPx(getContext(),2),
                        dpToPx(getContext(),3), dpToPx(getContext(),2));
                tagParent.setLayoutParams(lp);
            }
            tagParent.addView(tagView);
            addView(tagParent);

            // Preselected ids are checked here but join the selection only after the loop.
            if(preCheckedList.contains(index)){
                tagParent.setChecked(true);
            }

            if (adapter.isDefaultChecked(index, adapter.getItem(i))) {
                selectedPositions.add(index);
                tagParent.setChecked(true);
            }
        }
        // Ids that are both preselected and default-checked collapse into one set entry.
        selectedPositions.addAll(preCheckedList);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_UP) {
            // performClick gets no coordinates, so the release point is copied here; the passed
            // event may be reused after dispatch.
            lastTouchEvent = MotionEvent.obtain(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        // No stored event means the click did not come from a touch, so the default behaviour
        // runs.
        if(lastTouchEvent == null) {
            return super.performClick();
        }
        int x = (int) lastTouchEvent.getX();
        int y = (int) lastTouchEvent.getY();
        // Cleared so one touch drives only one hit test.
        lastTouchEvent = null;

        CheckableTagLayout taglayout = findTagAt(x, y);
        // -1 when no tag was hit; the result is used only when a tag was found.
        int index = indexOfView(taglayout);
        if(taglayout != null && onTagClickListener != null) {
            // The listener returns true to consume the tap and false to run the default toggle;
            // without a tag listener a tap never changes the selection.
            boolean doDefault = !onTagClickListener.onTagClick(taglayout.getTagView(), index, this);
            if (doDefault) {
                selectTag(taglayout, index);
            }
            return true;
        }
        if(onLayoutClickListener != null) {
            onLayoutClickListener.onLayoutClick();
        }
        return true;
    }

    /**
     * Returns a copy, so callers cannot change the internal selection.
     */
    public Set<Integer> getSelectedList() {
        return new HashSet<>(selectedPositions);
    }

    /**
     * Toggles one tag when selectable: unchecking removes its id, checking adds it unless the
     * limit is reached, and every change that goes through is reported to onSelectListener.
     */
    private void selectTag(CheckableTagLayout tagView, int index) {
        TagAdapter adapter = this.adapter;
        int itemId = adapter.getItemId(index);

        if(selectable) {
            if (!tagView.isChecked()) {
                // Single-choice swap. Example: max 1 with {5} selected, tapping id 8 unchecks the
                // child at getPositionOf(5), checks the tapped tag and leaves {8}.
                if (maxSelectCount == 1 && selectedPositions.size() == 1) {
                    Iterator<Integer> iterator = selectedPositions.iterator();
                    Integer preIndex = iterator.next();
                    CheckableTagLayout pre = (CheckableTagLayout) getChildAt(adapter.getPositionOf(preIndex));
                    if (pre != null) {
                        pre.setChecked(false);
                    }
                    tagView.setChecked(true);
                    selectedPositions.remove(preIndex);
                    selectedPositions.add(itemId);
                } else {
                    // Example: max 3 with three ids selected, a fourth tap returns before any
                    // check or listener call.
                    if (maxSelectCount > 0 && selectedPositions.size() >= maxSelectCount) {
                        return;
                    }
                    tagView.setChecked(true);
                    selectedPositions.add(itemId);
                }
            } else {
                tagView.setChecked(false);
                selectedPositions.remove(itemId);
            }
            if(onSelectListener != null) {
                onSelectListener.onSelected(new HashSet<Integer>(selectedPositions));
            }
        }
    }

    public TagAdapter getAdapter() {
        return adapter;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        Parcelable parcelable = super.onSaveInstanceState();
        bundle.putParcelable(KEY_DEFAULT, parcelable);

        // Ids are joined with a bar, so {3, 7} gives "3|7" or "7|3" depending on the set's
        // iteration order.
        String selectPos = TextUtils.join("|", selectedPositions);
        bundle.putString(KEY_CHOOSE_POS, selectPos);

        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            String selectPos = bundle.getString(KEY_CHOOSE_POS);
            if (!TextUtils.isEmpty(selectPos)) {
                // split takes a regex, so the bar is escaped.
                String[] poses = selectPos.split("\\|");
                for (String pos : poses) {
                    int index = Integer.parseInt(pos);
                    // Restored ids are added to the current selection, and their wrappers are
                    // found through the adapter; getChildAt returns null for an out-of-range
                    // position, which the check skips.
                    selectedPositions.add(index);
                    CheckableTagLayout tv = (CheckableTagLayout) getChildAt(adapter.getPositionOf(index));
                    if (tv != null) {
                        tv.setChecked(true);
                    }
                }
            }
            Parcelable parcelable = bundle.getParcelable(KEY_DEFAULT);
            super.onRestoreInstanceState(parcelable);
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    /**
     * Linear scan that returns the child index, or -1 when the view is null or not a child.
     */
    private int indexOfView(View view) {
        for(int i=0, n=getChildCount(); i<n; i++) {
            if(getChildAt(i) == view) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the first visible wrapper whose hit rect, in this layout's coordinates, contains the
     * point, or null.
     */
    private CheckableTagLayout findTagAt(int x, int y) {

        for(int i=0, n=getChildCount(); i<n; i++) {
            CheckableTagLayout child = (CheckableTagLayout) getChildAt(i);
            if(child.getVisibility() == GONE) {
                continue;
            }

            Rect rect = new Rect();
            child.getHitRect(rect);
            if(rect.contains(x, y)) {
                return child;
            }
        }
        return null;
    }

    @Override
    public void onDataChanged() {
        selectedPositions.clear();
        populate();
    }

    /**
     * Rounds to the nearest pixel: at density 1.5, 3dp is 4.5 + 0.5 = 5 px and 2dp is 3.0 + 0.5 =
     * 3 px.
     */
    private static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /*
     * called when a click lands outside the tags, or on a tag while no
     * tag click listener is set
     */
    public interface OnLayoutClickListener {

        /**
         * performClick ignores the returned value.
         */
        boolean onLayoutClick();
    }

    interface OnTagClickListener {

        /**
         * Return true to consume the tap and skip the built-in selection toggle; position is the
         * child index.
         */
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    interface OnSelectListener {

        /**
         * Receives a copy of the selected item ids after each accepted change.
         */
        void onSelected(Set<Integer> selectIndexList);
    }
}
