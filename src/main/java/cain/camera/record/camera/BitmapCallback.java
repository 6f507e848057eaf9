/*
 * Receives a captured Bitmap; VideoRecorder implements it to pass captures on to its
 * EventCallback.
 */
package cain.camera.record.camera;

import android.graphics.Bitmap;

public interface BitmapCallback
{
    public void onBitmap(Bitmap bitmap);
}
