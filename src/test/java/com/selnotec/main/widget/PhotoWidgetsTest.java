package com.selnotec.main.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.selnotec.main.adapter.UploadCallback;
import com.selnotec.main.widget.edmodo.cropper.CropImageView;
import com.selnotec.main.widget.edmodo.cropper.cropwindow.CropOverlayView;
import com.selnotec.main.widget.uk.co.senab.photoview.PhotoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PhotoWidgetsTest {

    private final List<String> events = new ArrayList<>();

    private <T extends View> T show(T view) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, new FrameLayout.LayoutParams(400, 400));
        activity.setContentView(root, new ViewGroup.LayoutParams(400, 400));
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
        return view;
    }

    private static void touch(View view, int action, float x, float y, long time) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0));
    }

    @Test
    public void cropWindowDraggedFromACornerCutsThatPartOfThePicture() {
        CropImageView crop = show(new CropImageView(Robolectric.buildActivity(Activity.class).get()));
        crop.setImageBitmap(Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888));
        crop.setOnViewChangedListener(new CropOverlayView.OnViewChangedListener() {
            @Override
            public void onViewChanged() {
                events.add("changed");
            }
        });
        // The 800x400 picture is shown at half size in rows 100..300; drag its right-bottom corner
        // in by 100 shown pixels.
        View overlay = ((ViewGroup) crop).getChildAt(1);
        touch(overlay, MotionEvent.ACTION_DOWN, 400, 300, 0);
        touch(overlay, MotionEvent.ACTION_MOVE, 300, 250, 10);
        touch(overlay, MotionEvent.ACTION_UP, 300, 250, 20);
        assertEquals("[changed]", events.toString());
        assertEquals(0, crop.getCurX());
        assertEquals(600, crop.getCurWidth());
        assertEquals(300, crop.getCurHeight());
        Bitmap cropped = crop.getCroppedImage();
        assertEquals(600, cropped.getWidth());
        assertEquals(300, cropped.getHeight());

        crop.rotateImage(90);
        assertEquals(400, crop.getmBitmap().getWidth());
        assertEquals(400, crop.getCurWidth());
    }

    @Test
    public void doubleTapsStepTheZoomAndASingleTapAsksToLeave() {
        PhotoView photo = show(new PhotoView(Robolectric.buildActivity(Activity.class).get()));
        photo.setImageBitmap(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        photo.setMidScale(2);
        photo.setMaxScale(5);
        photo.setOnImageEventOccurListener(new UploadCallback() {
            public void onStart() {
                events.add("start");
            }

            public void onFinished(int result, String errMsg, File newFile) {
            }

            public void onPause() {
                events.add("pause");
            }

            public void onCancel() {
                events.add("cancel");
            }
        });
        float[] scales = new float[3];
        for (int i = 0; i < 3; i++) {
            long t = SystemClock.uptimeMillis();
            touch(photo, MotionEvent.ACTION_DOWN, 200, 200, t);
            touch(photo, MotionEvent.ACTION_UP, 200, 200, t + 10);
            touch(photo, MotionEvent.ACTION_DOWN, 200, 200, t + 60);
            touch(photo, MotionEvent.ACTION_UP, 200, 200, t + 70);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            scales[i] = photo.getScale();
        }
        assertEquals(2f, scales[0], 0.01f);
        assertEquals(5f, scales[1], 0.01f);
        assertEquals(1f, scales[2], 0.01f);
        assertEquals("[pause, start, pause, start, pause, start]", events.toString());
    }
}
