/*
 * ImageView that loads a drawable resource and tints it with a normal color, and optionally with
 * separate pressed and disabled colors. The constructor reads the initial colors and image from
 * styled attributes, and each setter updates fields and then calls applyTint, which rebuilds the
 * drawable from the resource every time. A color of 0 means "not set" and an image resource of 0
 * means "no image". State-dependent tinting with setTintList is used only on Lollipop and later;
 * otherwise a single tint is applied.
 */
package com.selnotec.main.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.selnotec.iminc.AttrIds;

/***************************************************************
 * 定制的一个ImageView控件，可用于方便设置背景图片及着色颜色。
 * 支持源图片着色和点击后单独的着色。
 ***************************************************************/
public class TintImageView extends ImageView {

    /**
     * These color fields hold resolved ARGB values, not resource ids; 0 means the color is unset.
     */
    private int normalColor;
    private int pressedColor;
    private int disabledColor;
    private int imageRes;

    public TintImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TintImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Values are read by position in the styleable array: index 0 is the normal color, 1 the
        // disabled color, 2 the pressed color and 3 the image. These indices must follow that
        // array's order.
        TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.Styleable.TintImageView, defStyleAttr, 0);
        normalColor = a.getColor(0, 0);
        pressedColor = a.getColor(2, 0);
        disabledColor = a.getColor(1, 0);
        imageRes = a.getResourceId(3, 0);
        applyTint();
        a.recycle();
    }

    private void applyTint() {
        // With no image resource nothing is changed and the current image stays.
        if (imageRes == 0) {
            return;
        }

        Drawable drawable = ContextCompat.getDrawable(getContext(), imageRes);
        // With no normal color the loaded drawable is never applied, so the view keeps its current
        // image.
        if (normalColor == 0) {
            /* 不需要设置颜色，什么都不做; */
        } else if (pressedColor != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            /* 这个API只从Lolipop开始才支持; */
            Drawable wrapDrawable;
            if (disabledColor == 0) {
                // ColorStateList uses the first state set that matches, so pressed must come
                // before the empty fallback set. When pressed, the view gets pressedColor; in any
                // other state it gets normalColor. If {} came first it would match every state.
                int[][] resIds = new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{}};
                StateListDrawable stateDrawable = new StateListDrawable();
                stateDrawable.addState(resIds[0], drawable);
                stateDrawable.addState(resIds[1], drawable);
                // A new drawable made from the constant state is tinted instead of the list
                // itself; mutate below keeps the tint from spreading to other drawables that share
                // that state.
                Drawable.ConstantState state = stateDrawable.getConstantState();
                if (state != null) {
                    wrapDrawable = DrawableCompat.wrap(state.newDrawable());
                } else {
                    wrapDrawable = DrawableCompat.wrap(stateDrawable);
                }
                wrapDrawable = wrapDrawable.mutate();
                int[] colors = new int[]{pressedColor, normalColor};
                wrapDrawable.setTintList(new ColorStateList(resIds, colors));
            } else {
                // Three entries: pressed, then enabled, then an empty fallback that matches only
                // views that are neither, which in practice means disabled ones. An enabled view
                // that is not pressed gets normalColor, a pressed one gets pressedColor, and a
                // disabled one gets disabledColor.
                int[][] resIds = new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{android.R.attr.state_enabled}, new int[]{}};
                StateListDrawable stateDrawable = new StateListDrawable();
                stateDrawable.addState(resIds[0], drawable);
                stateDrawable.addState(resIds[1], drawable);
                stateDrawable.addState(resIds[2], drawable);
                Drawable.ConstantState state = stateDrawable.getConstantState();
                if (state != null) {
                    wrapDrawable = DrawableCompat.wrap(state.newDrawable());
                } else {
                    wrapDrawable = DrawableCompat.wrap(stateDrawable);
                }
                wrapDrawable = wrapDrawable.mutate();
                int[] colors = new int[]{pressedColor, normalColor, disabledColor};
                wrapDrawable.setTintList(new ColorStateList(resIds, colors));
            }
            setImageDrawable(wrapDrawable);
        } else if (drawable != null) {
            // mutate before tinting so the tint does not reach other users of the same resource
            // drawable.
            drawable = DrawableCompat.wrap(drawable.mutate());
            DrawableCompat.setTint(drawable, normalColor);
            setImageDrawable(drawable);
        }
    }

    /**
     * Takes color resource ids and resolves them here; disabledColor keeps its earlier value.
     */
    public void setImageResAndColors(@DrawableRes int imageRes, @ColorRes int normalColor, @ColorRes int pressedColor) {
        this.imageRes = imageRes;
        this.normalColor = ContextCompat.getColor(getContext(), normalColor);
        this.pressedColor = ContextCompat.getColor(getContext(), pressedColor);
        applyTint();
    }

    public void setImageRes(@DrawableRes int imageRes) {
        this.imageRes = imageRes;
        applyTint();
    }

    public void setImageColor(@ColorRes int color) {
        normalColor = ContextCompat.getColor(getContext(), color);
        // Clearing the pressed color sends applyTint down the single-tint path.
        pressedColor = 0;
        applyTint();
    }

    public void setTintColors(@ColorRes int normalColor, @ColorRes int pressedColor) {
        this.normalColor = ContextCompat.getColor(getContext(), normalColor);
        // A pressed resource id of 0 is kept as "unset" instead of being resolved, which gives a
        // single-color tint.
        this.pressedColor = pressedColor == 0 ? 0 : ContextCompat.getColor(getContext(), pressedColor);
        applyTint();
    }
}
