package com.selnotec.main.widget.highlight;

import android.app.Dialog;
import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

/**
 * A guide over the whole screen: it dims everything, leaves the target view's rectangle clear and
 * shows a content layout placed by the caller relative to that rectangle.
 */
public class HighlightDialog {

    /** Where the content goes, in pixels of the screen. */
    public static class Placement {
        public float offsetX = 0;
        public float offsetY = 0;
    }

    public interface PositionCallback {
        void onPosition(float targetX, float targetY, RectF rect, Placement content);
    }

    public interface ContentInitializer {
        void initContent(View contentView);
    }

    private final Context context;
    private int themeResId = android.R.style.Theme_Translucent_NoTitleBar;
    private Dialog dialog = null;
    private FrameLayout container = null;
    private View contentView = null;
    private HoleView holeView = null;
    private boolean cancelable = true;

    public HighlightDialog(Context context) {
        this.context = context;
    }

    public HighlightDialog setStyle(int themeResId) {
        this.themeResId = themeResId;
        return this;
    }

    /**
     * Lays the content out for the target view. The arrow view, when not null, is placed at the
     * target's centre.
     */
    public HighlightDialog attach(View target, int layoutRes, PositionCallback callback, View arrow,
                                  ContentInitializer initializer) {
        dialog = new Dialog(context, themeResId);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        container = new FrameLayout(context);
        int[] loc = new int[2];
        target.getLocationOnScreen(loc);
        RectF rect = new RectF(loc[0], loc[1], loc[0] + target.getWidth(), loc[1] + target.getHeight());
        holeView = new HoleView(context, rect);
        container.addView(holeView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Placement placement = new Placement();
        if (callback != null) {
            callback.onPosition(rect.centerX(), rect.centerY(), rect, placement);
        }
        contentView = LayoutInflater.from(context).inflate(layoutRes, container, false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.leftMargin = (int) placement.offsetX;
        params.topMargin = (int) placement.offsetY;
        container.addView(contentView, params);
        if (arrow != null) {
            arrow.setX(rect.centerX());
            arrow.setY(rect.bottom);
            container.addView(arrow);
        }
        if (initializer != null) {
            initializer.initContent(contentView);
        }
        dialog.setContentView(container);
        return this;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setButton(int viewId, View.OnClickListener listener) {
        View button = contentView == null ? null : contentView.findViewById(viewId);
        if (button != null) {
            button.setOnClickListener(listener);
        }
    }

    public void setArrowVisible(boolean visible) {
        holeView.arrowVisible = visible;
    }

    public void setBackgroundColor(int color) {
        holeView.dimColor = color;
    }

    public void show() {
        if (dialog == null) {
            return;
        }
        dialog.setCancelable(cancelable);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /** Dims the screen except the target rectangle. */
    private static class HoleView extends View {
        private final RectF hole;
        int dimColor = 0x99000000;
        boolean arrowVisible = true;
        private final android.graphics.Paint paint = new android.graphics.Paint();

        HoleView(Context context, RectF hole) {
            super(context);
            this.hole = hole;
        }

        @Override
        protected void onDraw(android.graphics.Canvas canvas) {
            paint.setColor(dimColor);
            int w = getWidth();
            int h = getHeight();
            canvas.drawRect(0, 0, w, hole.top, paint);
            canvas.drawRect(0, hole.bottom, w, h, paint);
            canvas.drawRect(0, hole.top, hole.left, hole.bottom, paint);
            canvas.drawRect(hole.right, hole.top, w, hole.bottom, paint);
        }
    }
}
