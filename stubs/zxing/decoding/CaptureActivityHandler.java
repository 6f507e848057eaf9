/*
 * Stand-in for the decoding part of the zxing capture helpers (zxing.decoding; the app's copy of
 * the zxing Android client is not served), on zxing core: preview frames are decoded on a thread
 * of their own, and a result reaches the listener as message DECODE_SUCCEEDED with the Result in
 * obj. Decoding then rests until pause() starts the next round.
 */
package zxing.decoding;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

import zxing.camera.CameraManager;
import zxing.view.ViewfinderView;

public final class CaptureActivityHandler extends Handler {
    public interface OnMessageListener {
        void onMessage(Message message);
    }

    public static final int DECODE = 1002;
    public static final int DECODE_FAILED = 1003;
    public static final int DECODE_SUCCEEDED = 1004;

    private final ViewfinderView viewfinder;
    private final OnMessageListener listener;
    private final HandlerThread decodeThread = new HandlerThread("decode");
    private final Handler decodeHandler;
    private final MultiFormatReader reader = new MultiFormatReader();
    private boolean decoding;

    /**
     * decodeFormats null means QR codes; characterSet null means the reader's default. The
     * handler runs on the looper of the view's handler and starts the preview and decoding at once.
     */
    public CaptureActivityHandler(Vector<BarcodeFormat> decodeFormats, String characterSet, Handler handler,
            ViewfinderView viewfinder, OnMessageListener listener) {
        super(handler.getLooper());
        this.viewfinder = viewfinder;
        this.listener = listener;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats == null || decodeFormats.isEmpty()
                ? Collections.singletonList(BarcodeFormat.QR_CODE) : decodeFormats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == DECODE) {
                    decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                }
            }
        };
        restartPreviewAndDecode();
    }

    private void decode(byte[] data, int width, int height) {
        Result result = null;
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException | IllegalArgumentException e) {
            // no code in this frame
        } finally {
            reader.reset();
        }
        if (result != null) {
            obtainMessage(DECODE_SUCCEEDED, result).sendToTarget();
        } else {
            obtainMessage(DECODE_FAILED).sendToTarget();
        }
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case DECODE_SUCCEEDED:
                decoding = false;
                listener.onMessage(message);
                break;
            case DECODE_FAILED:
                if (decoding) {
                    CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
                }
                break;
            default:
                listener.onMessage(message);
                break;
        }
    }

    private void restartPreviewAndDecode() {
        decoding = true;
        CameraManager.get().startPreview();
        CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
        viewfinder.invalidate();
    }

    /** Starts the next round after a result: preview and decoding run again. */
    public void pause() {
        if (!decoding) {
            restartPreviewAndDecode();
        }
    }

    /** Stops the preview and the decoding thread; the handler is not used again. */
    public void quit() {
        decoding = false;
        CameraManager.get().stopPreview();
        decodeThread.quit();
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }
}
