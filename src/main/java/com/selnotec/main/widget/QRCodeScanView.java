/*
 * Wraps a camera preview, a viewfinder overlay and a torch button into one view that scans codes
 * through the zxing classes. startScanning shows the camera status, opens the camera once the
 * preview surface exists (tracked by hasSurface) and sets up the beep. Opening the camera creates
 * a CaptureActivityHandler whose messages come back to handleDecodeMessage. A decoded result goes
 * to handleResult, which beeps, vibrates and passes the text to the listener. stopScanning quits
 * that handler, closes the camera driver and releases the player, and a later startScanning or
 * restartPreview opens the camera again.
 */
package com.selnotec.main.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.yun.qiao.iminc.R;
import com.selnotec.iminc.AttrIds;

import java.io.IOException;
import java.util.Vector;

import zxing.camera.CameraManager;
import zxing.util.FlashUtils;
import zxing.util.OnScanResultListener;
import zxing.decoding.CaptureActivityHandler;
import zxing.view.ViewfinderView;

public class QRCodeScanView extends RelativeLayout implements SurfaceHolder.Callback {

    private Context context;

    private RelativeLayout scanLayout;
    private ViewfinderView viewfinder;
    private SurfaceView surfaceView;
    private TextView tipsText = null;

    private RelativeLayout lightLayout;
    private TextView lightText;

    private Handler handler = null;
    private CaptureActivityHandler captureHandler;

    private boolean torchOn = false;

    /**
     * Shared by this class's own surface callbacks and the one added in startScanning. It is set
     * once the preview surface exists, so the camera opens only once per surface.
     */
    private boolean hasSurface;
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private boolean playBeep;          // 是否发出提示音
    private boolean vibrateOnResult;   // 是否震动

    private OnScanResultListener resultListener;
    private MediaPlayer mediaPlayer;

    public QRCodeScanView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeScanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        // The later methods use CameraManager.get(), so init runs first in the constructor.
        CameraManager.init(context.getApplicationContext());

        this.initViews(attrs);
        this.initListeners();
    }

    private void initViews(AttributeSet attrs) {
        // 获得布局
        LayoutInflater.from(context).inflate(R.layout.layout_qrcode_scan, this, true);

        // 获取布局中的控件
        this.scanLayout = (RelativeLayout) this.findViewById(R.id.scanRl);
        this.tipsText = (TextView) this.findViewById(R.id.tipsTv);
        this.viewfinder = (ViewfinderView) this.findViewById(R.id.finderView);
        this.surfaceView = (SurfaceView) this.findViewById(R.id.previewSurfaceView);
        this.lightLayout = (RelativeLayout) this.findViewById(R.id.lightRl);
        this.lightText = (TextView) this.findViewById(R.id.lightTv);

        // Attribute index 0 is the border colour, 1 is whether the border is drawn, 2 is the
        // scan-line drawable and 3 is the scan-line height. Each has a fallback.
        TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.Styleable.QRCodeScan);

        Resources resources = context.getResources();
        int scanLineRes = a.getResourceId(2, R.drawable.qrcode_scan_blue_line);
        this.viewfinder.setBitmapScanLine(BitmapFactory.decodeResource(resources, scanLineRes));
        this.viewfinder.setScanBorderColor(a.getColor(0, resources.getColor(R.color.scan_blue)));
        this.viewfinder.setDrawBorder(a.getBoolean(1, true));
        this.viewfinder.setScanLineHeight(a.getDimensionPixelOffset(3, 77));

        a.recycle();
    }

    public void setOnScanResultListener(OnScanResultListener listener) {
        this.resultListener = listener;
    }

    private void handleDecodeMessage(Message message) {
        switch (message.what) {
            // Only the case logged as a decode success does anything more than log. Unknown codes
            // are ignored.
            case 1010:
                Log.d("QRCode", "Got return scan result message");
                break;
            case 1004:
                Log.d("QRCode", "Got decode succeeded message");
                Bundle bundle = message.getData();
                // A missing bundle leaves the bitmap null; handleResult does not use it.
                Bitmap compressedBitmap = (bundle == null) ? null : (Bitmap) bundle.getParcelable(
                        "barcode_bitmap");
                this.handleResult((Result) message.obj, compressedBitmap);
                break;
            case 1007:
                Log.d("QRCode", "Got product query message");
                break;
        }
    }

    // 监听器初始化
    public void initListeners() {
        // Given to the capture handler. On the main looper, a message with what 0 clears the tips
        // text.
        this.handler = new Handler(this.context.getMainLooper()) {
            public void handleMessage(Message msg) {
                if (msg.what == 0 && tipsText != null) {
                    tipsText.setText("");
                }
            }
        };

        this.hasSurface = false;

        this.lightLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is flipped first and flipped back if the flash call fails, so the
                // button label always matches the torch state kept here.
                torchOn = !torchOn;
                boolean statusOK;
                if (torchOn) {
                    statusOK = FlashUtils.turnFlashOn(CameraManager.get().getCamera());
                } else {
                    statusOK = FlashUtils.turnFlashOff(CameraManager.get().getCamera());
                }

                if (!statusOK) {
                    torchOn = !torchOn;
                    Toast.makeText(context, "闪关灯设置失败", Toast.LENGTH_LONG).show();
                }

                if (torchOn) {
                    lightText.setText("关灯");
                } else {
                    lightText.setText("开灯");
                }
            }
        });
    }

    public void startScanning() {
        this.showCameraStatus(); // 提示

        SurfaceHolder surfaceHolder = this.surfaceView.getHolder();
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // If the surface already exists the camera opens at once. Otherwise the callback opens it
        // when the surface is created.
        if (this.hasSurface) {
            this.openCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(new SurfaceHolder.Callback() {

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    hasSurface = false;
                }

                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    if (!hasSurface) {
                        hasSurface = true;
                        openCamera(holder);
                    }
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

                }
            });
        }

        // Null formats and a null character set are handed to the capture handler made by any
        // later openCamera.
        this.decodeFormats = null;
        this.characterSet = null;

        playBeep = true;
        AudioManager audioService = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The beep plays only when the ringer is in normal mode. Vibration is turned on
        // regardless.
        if (audioService == null || audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }

        this.initBeepSound();
        this.vibrateOnResult = true;
    }

    public void stopScanning() {
        // The handler quits first, which stops decoding before the camera driver is closed.
        if (this.captureHandler != null) {
            this.captureHandler.quit();
            this.captureHandler = null;
        }

        CameraManager.get().closeDriver();

        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
    }

    /**
     * An empty decoded text shows a failure toast and the listener is not called. The beep and
     * vibration happen either way.
     */
    public void handleResult(Result rawResult, Bitmap barcode) {
        this.playBeepAndVibrate();

        String result = rawResult.getText();
        if (result.equals("")) {
            Toast.makeText(this.context, "扫描失败", Toast.LENGTH_SHORT).show();
        } else {
            if (this.resultListener != null) {
                this.resultListener.onScanResult(result);
            }
        }
    }

    private void openCamera(SurfaceHolder surfaceHolder) {
        // If openDriver fails, a failure toast is shown and the method returns: no capture handler
        // is made.
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (RuntimeException e) {
            Toast.makeText(this.context, "开启摄像头失败", Toast.LENGTH_SHORT).show();
            return;
        } catch (IOException ioe) {
            Toast.makeText(this.context, "开启摄像头失败", Toast.LENGTH_SHORT).show();
            return;
        }

        // An existing capture handler is kept, so restartPreview reuses it after reopening the
        // driver.
        if (this.captureHandler == null) {
            try {
                /*
                     * 设置结果监听器
                     */
                CaptureActivityHandler.OnMessageListener callback = new CaptureActivityHandler.OnMessageListener() {
                    @Override
                    public void onMessage(Message message) {
                        handleDecodeMessage(message);
                    }
                };
                this.captureHandler = new CaptureActivityHandler(this.decodeFormats, this.characterSet, this.handler,
                        this.viewfinder, callback);
            } catch (Exception e) {
                // Any failure while building the handler leaves it null, so the next openCamera
                // tries again.
                Toast.makeText(this.context, "开启摄像头失败", Toast.LENGTH_SHORT).show();
                this.captureHandler = null;
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!this.hasSurface) {
            this.hasSurface = true;
            this.openCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        this.hasSurface = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    // 继续扫描
    public void resumePreview() {
        // Restarts the camera preview without making a new capture handler.
        CameraManager.get().startPreview();
    }

    // 切换页面扫描
    public void restartPreview() {
        if (this.surfaceView == null) Log.e("debug", "QRCodeScanView updateScanState surfaceView = null");
        else {
            // Stops the preview before openCamera opens the driver again on the same surface.
            CameraManager.get().stopPreview();

            this.openCamera(surfaceView.getHolder());
        }
    }

    // 暂停扫描
    public void pauseDecoding() {
        // Does nothing when no capture handler exists, for example before the camera opens or
        // after stopScanning.
        if (this.captureHandler != null) {
            this.captureHandler.pause();
        }
    }

    private void initBeepSound() {
        // Created only when none exists, and only when the beep is enabled.
        if (this.playBeep && this.mediaPlayer == null) {
            // Only an Activity can route the volume keys to the music stream the beep uses.
            if (this.context instanceof Activity) {
                ((Activity) (this.context)).setVolumeControlStream(AudioManager.STREAM_MUSIC);
            } else {
                Log.e("QRCode", "ERROR");
            }
            this.mediaPlayer = new MediaPlayer();
            this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            this.mediaPlayer.setOnCompletionListener(this.beepCompletionListener);
            // The beep's sound, loaded and prepared once so that each scan can start it.
            try {
                AssetFileDescriptor file = this.getResources().openRawResourceFd(R.raw.beep);
                this.mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                this.mediaPlayer.prepare();
            } catch (IOException e) {
                // If loading fails the player is dropped, and no beep plays until a later
                // startScanning builds one again.
                this.mediaPlayer = null;
            }
        }
    }

    private void playBeepAndVibrate() {
        if (this.playBeep && this.mediaPlayer != null) {
            this.mediaPlayer.start();
        }

        if (this.vibrateOnResult) {
            Vibrator vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                // Vibrates for 200 milliseconds.
                vibrator.vibrate(200L);
            }
        }
    }

    private final MediaPlayer.OnCompletionListener beepCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Rewinds after each beep so the next start plays from the beginning.
            mp.seekTo(0);
        }
    };

    public void showCameraStatus() {
        // When the probe fails, the preview overlay is hidden and a dialog offers to open the
        // system settings.
        if (this.isCameraAvailable()) {
            this.tipsText.setText("摄像头加载中");
            this.tipsText.setVisibility(View.VISIBLE);
            this.viewfinder.setVisibility(View.VISIBLE);
        } else {
            this.tipsText.setVisibility(View.GONE);
            this.viewfinder.setVisibility(View.GONE);

            (new AlertDialog.Builder(this.context, R.style.QRCodeAlertTheme))
                    .setMessage("请检查摄像头权限")
                    .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent("android.settings.SETTINGS");
                            context.startActivity(intent);
                        }
                    })
                    .show();
        }
    }

    /**
     * Probes by opening the default camera and releasing it at once. Any exception, or a null
     * camera, counts as unavailable. It runs inside startScanning before the camera is opened, so
     * the probe's camera is released first.
     */
    boolean isCameraAvailable() {
        try {
            Camera camera = Camera.open();
            if (null == camera) {
                return false;
            } else {
                camera.setPreviewCallback(null);
                camera.release();
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }
}
