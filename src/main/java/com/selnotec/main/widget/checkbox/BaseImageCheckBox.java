/*
 * Image view that acts as a two-state check box, swapping between two drawable resources as its
 * checked flag flips. The constructor calls init, which first asks the overridable initResources
 * for the pair of resource ids and then shows the unchecked image, so subclasses pick their images
 * by overriding that hook. A click consults the before-change listener, which may veto it, then
 * the touchable flag, then flips the state and reports the new value to the change listener. While
 * not touchable, the icon is drawn translucent.
 */
package com.selnotec.main.widget.checkbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.yun.qiao.iminc.R;

public class BaseImageCheckBox extends ImageView {

    int checkedResId;
    int uncheckedResId;
    private boolean checked = false;
    private boolean touchable = true;
    private OnCheckChangeListener onCheckChangeListener = null;
    private BeforeCheckChangeListener onBeforeCheckChangeListener = null;

    public BaseImageCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setChecked(boolean b){
        // Setting the value it already holds returns early, so the image is not reloaded.
        if (checked == b) return;
        checked = b;
        setImageResource(checked?checkedResId:uncheckedResId);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (touchable) {
            super.onDraw(canvas);
        }
        else{
            // When not touchable, the drawable's bitmap is copied and drawn at the top-left with
            // alpha 150 out of 255, giving a see-through icon in place of the normal drawing.
            Bitmap bitmap = ((BitmapDrawable)getDrawable()).getBitmap();
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            Paint paint = new Paint();
            paint.setAlpha(150);

            //实现图标透明度效果
            canvas.drawBitmap(bitmap, 0, 0, paint);
        }
    }

    /**
     * 设置是否可触摸，可触摸则 对用户的点击产生反应
     * 不可触摸 则图标变成半透明，不对用户的点击产生反应
     */
    public void setTouchable(Boolean b){
        if (b == touchable) return;
        touchable = b;
        // Redraws so that onDraw switches between normal and translucent rendering.
        invalidate();
    }

    public boolean isChecked(){
        return checked;
    }

    public void setOnCheckChangeListener(OnCheckChangeListener l){
        onCheckChangeListener = l;
    }

    public void setOnBeforeCheckChangeListener(BeforeCheckChangeListener l){
        onBeforeCheckChangeListener = l;
    }

    public void setCheckedImages(int checkedId, int uncheckedId){
        checkedResId = checkedId;
        uncheckedResId = uncheckedId;
        // Applies the new pair at once so the shown image matches the current state.
        setImageResource(checked?checkedResId:uncheckedResId);
    }

    private void init(){
        // initResources runs from the constructor, so a subclass override executes before that
        // subclass's own fields are initialised. The overrides shown only assign these base
        // fields.
        initResources();
        setImageResource(uncheckedResId);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBeforeCheckChangeListener != null){
                    // A false return cancels the click. The listener is given the state from
                    // before the flip.
                    if (!onBeforeCheckChangeListener.onBeforeCheckChanged(BaseImageCheckBox.this, checked)){
                        return;
                    }
                }

                // Checked after the before-listener, so that listener is still called while the
                // box is untouchable.
                if (!touchable) return;

                setChecked(!checked);

                if (onCheckChangeListener != null){
                    // Receives the state after the flip.
                    onCheckChangeListener.onCheckChanged(BaseImageCheckBox.this, checked);
                }
            }
        });
    }

    void initResources(){
        checkedResId = R.drawable.photo_item_selected;
        uncheckedResId = R.drawable.photo_item_unselected;
    }
}
