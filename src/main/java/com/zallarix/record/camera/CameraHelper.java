/*
 * Coordinates one camera's preview with MP4 recording, still capture, cover-thumbnail generation
 * and focus handling. CameraCapture delivers each preview frame to previewCallback. A pending
 * photo request takes that frame and stops the preview. Otherwise, while recording, the frame goes
 * into a pooled FrameData for Mp4Recorder, and the first frame after startRecording is also saved
 * as a cover image on a background thread. Recorder events are relayed to the CameraCallback.
 * Focus requests run as TaskExecutor tasks; a request arriving while a focus is running is held in
 * FocusState and replayed config.focusDelay ms after the autofocus result.
 */
package com.zallarix.record.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.WindowManager;

import com.zallarix.record.TaskExecutor;
import com.zallarix.record.callback.CameraCallback;
import com.zallarix.record.callback.PreviewFrameListener.CameraStateListener;
import com.zallarix.record.config.CameraConfig;
import com.zallarix.record.utils.BitmapUtils;
import com.zallarix.record.utils.FrameData;
import com.zallarix.record.utils.RecorderLogger;

import java.io.IOException;

public class CameraHelper {
	private final String TAG = "CameraHelper";

	private ShakeDetector shakeDetector;
	private Mp4Recorder recorder;
	private CameraCapture cameraController;

	/**
	 * Set by takePicture and consumed by the very next preview frame, so one frame becomes the
	 * photo.
	 */
	private boolean takePictureFlag;
	private String photoPath;
	private String coverPath;

	/**
	 * Raised by startRecording so that only the first recorded frame is turned into the cover
	 * image.
	 */
	private boolean thumbnailFlag;

	private boolean recording;
	private CameraCallback callback;
	private CameraConfig config;
	private TaskExecutor executor = TaskExecutor.getInstance();
	/**
	 * Rotation passed to startRecording or takePicture; the background threads add it to the
	 * frame's own rotation, modulo 360.
	 */
	private int orientation;
	private Point focusPoint;
	private int screenWidth;
	private int screenHeight;
	private FocusState focusState;
	/**
	 * Set and cleared by executor tasks and also cleared by resetFocus, which runs from camera
	 * state callbacks and release().
	 */
	private volatile boolean focusing = false;

	/**
	 * Relays each Mp4Recorder event to the matching CameraCallback method; callback is used here
	 * without a null check, so setCallback has to come before startRecording.
	 */
	private Mp4Recorder.Mp4RecorderListener recorderCallback = new Mp4Recorder.Mp4RecorderListener() {

		@Override
		public void onFileCreated(String fileId) {
			callback.onOutputPathSet(fileId);
		}

		@Override
		public void onStart() {
			callback.onRecordResume();
		}

		@Override
		public void onStop() {
			callback.onRecordPause();
		}

		@Override
		public void onFileComplete(String fileId, int width, int height, int durationMs) {
			callback.onRecordFinished(fileId, width, height, durationMs);
		}

		@Override
		public void onError(int errno) {
			callback.onFail(errno);
		}
	};

	private CameraStateListener previewCallback = new CameraStateListener() {

		@Override
		public void onCameraOpened(boolean isBackCamera) {
			resetFocus();
			if (callback != null) {
				callback.onCameraOpened(isBackCamera);
			}
		}

		@Override
		public void onCameraOpenFailed(boolean isBackCamera) {
			if (callback != null) {
				// Back and front camera open failures are reported with distinct codes.
				callback.onFail(isBackCamera ? 512 : 513);
			}
		}

		@Override
		public boolean onPreviewFrame(byte[] data, int width, int height, int rotation, boolean mirror) {
			// The photo request wins over recording: the flag is cleared first so only one frame
			// is captured, and this frame is neither recorded nor used as a thumbnail.
			if (takePictureFlag) {
				RecorderLogger.logTagInfo(TAG, "onPreviewFrame take picture");
				takePictureFlag = false;
				saveTakenPicture(data, width, height, rotation, mirror);
				cameraController.stopPreview();
				resetFocus();
				return false;
			}
			if (recording) {
				FrameData frameData;
				// The recorder takes ownership of this pooled object and recycles it, whether it
				// encodes it, drops it as too old or rejects it because recording has stopped.
				frameData = FrameData.obtain();
				frameData.set(data, width, height, rotation, mirror);
				recorder.addVideoFrame(frameData);
			}
			// A second FrameData is obtained because the recorder may recycle the one it was given
			// before the thumbnail thread reads it.
			if (thumbnailFlag) {
				RecorderLogger.logTagInfo(TAG, "onPreviewFrame mThumbnailsFlag");
				thumbnailFlag = false;
				FrameData frameData;
				frameData = FrameData.obtain();
				frameData.set(data, width, height, rotation, mirror);
				generateThumbnail(frameData);
			}
			return true;
		}

		@Override
		public void onPreviewStarted(boolean isBackCamera, boolean zoomSupported, int maxZoom, int zoom) {
			if (callback != null) {
				callback.onStartPreviewed(isBackCamera, zoomSupported, maxZoom, zoom);
			}
		}

		@Override
		public void onZoomChanged(int zoom) {
			if (callback != null) {
				callback.onUpdateZoom(zoom);
			}
		}
	};

	// Shaking the device triggers a focus on the screen centre
	private ShakeDetector.ShakeListener sensorListener = new ShakeDetector.ShakeListener() {

		@Override
		public void onShake() {
			// Screen centre by halving, e.g. 1080x1920 gives (540, 960); passing isAutoFocus=true
			// lets a queued tap request take priority over it.
			int x = screenWidth >> 1;
			int y = screenHeight >> 1;
			RecorderLogger.logTagInfo(TAG, "CameraFocusListener x:" + x + " y:" + y);
			focusAt(x, y, true);
		}
	};

	/**
	 * Does nothing unless a focus is in flight; when it clears, any queued request in FocusState
	 * is discarded too.
	 */
	private void resetFocus() {
		RecorderLogger.logTagInfo(TAG, "reset focus status:" + focusing);
		if (focusing) {
			focusing = false;
			focusPoint = null;
			focusState.clear();
		}
	}

	/**
	 * Runs on its own thread: decodes the NV21 frame, saves it scaled to the configured thumbnail
	 * size with the combined rotation and mirror flag to coverPath, then reports coverPath through
	 * onStatusChanged.
	 */
	private void generateThumbnail(final FrameData frameData) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					bitmap = BitmapUtils.yuvToBitmap(frameData.data, ImageFormat.NV21, frameData.width, frameData.height);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// E.g. orientation 270 with a frame rotation of 180 gives 450 % 360 = 90.
				int realRotation = (orientation + frameData.rotation) % 360;
				int thumbnailWidth = config.thumbnailWidth;
				int thumbnailHeight = config.thumbnailHeight;
				boolean result = BitmapUtils.saveTransformedBitmap(bitmap, thumbnailWidth, thumbnailHeight, realRotation, frameData.mirrored, coverPath);
				RecorderLogger.logWarn(TAG, "onGenerateImage result:" + result + " rawOrientation:" + orientation + " newOrientation:" + realRotation
						+ " thumbnailWidth:" + thumbnailWidth + " thumbnailHeight:" + thumbnailHeight);
				// The pooled frame is returned only after the bitmap has been built from its data.
				frameData.recycle();
				if (callback != null) {
					callback.onStatusChanged(coverPath);
				}
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
					System.gc();
				}
			}
		}).start();
	}

	/**
	 * No file is written here: the decoded bitmap, mirror flag, combined rotation and photoPath
	 * are handed to onTakePictureFinished.
	 */
	private void saveTakenPicture(final byte[] data, final int width, final int height, final int rotation, final boolean mirror) {
		RecorderLogger.logTagInfo(TAG, "onTakePicture 1");
		new Thread(new Runnable() {

			@Override
			public void run() {
				RecorderLogger.logTagInfo(TAG, "onTakePicture 2");
				int realRotation = (orientation + rotation) % 360;
				Bitmap bitmap = null;
				try {
					bitmap = BitmapUtils.yuvToBitmap(data, ImageFormat.NV21, width, height);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (callback != null) {
					RecorderLogger.logTagInfo(TAG, "TakePictureFinished " + photoPath + " " + mirror + " " + realRotation);
					callback.onTakePictureFinished(bitmap, mirror, realRotation, photoPath);
				}
			}
		}).start();
	}

	/**
	 * Wires each component's listener to this helper; the screen size is read once here and used
	 * only for the shake-triggered centre focus.
	 */
	public CameraHelper(Context context) {
		shakeDetector = new ShakeDetector(context);
		shakeDetector.setListener(sensorListener);

		cameraController = new CameraCapture();
		cameraController.setCameraStateListener(previewCallback);

		recorder = new Mp4Recorder();
		recorder.setListener(recorderCallback);

		focusState = new FocusState();

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();
	}

	// Remembers a focus request that arrived while a focus was still running
	private class FocusState {
		private final int stateIdle = 0;
		private final int stateAutoFocus = 1;
		private final int stateFocusing = 2;
		private int state = stateIdle;

		private boolean pending;
		private Point point;

		/**
		 * Holds at most one queued request, and a newer request overwrites it, except that an
		 * automatic (shake) request cannot replace a queued manual one until it is consumed or
		 * cleared.
		 */
		public void update(boolean isAutoFocus, Point focusPoint) {
			if (isAutoFocus && state == stateFocusing) {
				return;
			}
			pending = true;
			point = focusPoint;
			state = isAutoFocus ? stateAutoFocus : stateFocusing;
		}

		public Point consumePoint() {
			pending = false;
			state = stateIdle;
			return point;
		}

		public boolean isPending() {
			return pending;
		}

		public void clear() {
			point = null;
			pending = false;
			state = stateIdle;
		}
	}

	/**
	 * Fully tears down: releases the camera and stops the recorder, which waits for its worker
	 * thread to finish.
	 */
	public void pause() {
		cameraController.release();
		recorder.stop();
		shakeDetector.stop();
	}
	
	/**
	 * Reads config, so configure must have been called first.
	 */
	public void resume() {
		recorder.resumeMuxer();
		if (config.shakeFocusEnabled) {
			shakeDetector.start();
		}
	}

	/**
	 * Unlike pause, keeps the recorder alive and only pauses its muxer.
	 */
	public void stopCamera() {
		cameraController.stopCamera();
		recorder.pauseMuxer();
		shakeDetector.stop();
	}

	public void setFlashMode(int mode) {
		cameraController.setFlashMode(mode);
	}

	/**
	 * Must run before setPreviewTexture, resume and startRecording, which all read config.
	 */
	public void configure(CameraConfig cameraConfig) {
		this.config = cameraConfig;
		cameraController.setFlashMode(cameraConfig.flashMode);
		cameraController.setPreviewSize(cameraConfig.previewWidth, cameraConfig.previewHeight);
		recorder.configureVideo(cameraConfig.frameRate, cameraConfig.bitrate);
	}

	public void setPreviewTexture(SurfaceTexture surface) {
		cameraController.setPreviewTexture(surface);
		if (config.shakeFocusEnabled) {
			shakeDetector.start();
		}
	}

	public void release() {
		cameraController.stopPreview();
		shakeDetector.stop();
		resetFocus();
	}

	/**
	 * Always returns 1; orientation and coverPath are stored before the flags are raised, because
	 * the thumbnail thread started by the next frame reads them.
	 */
	public int startRecording(String muxerId, String coverPath, int rotation) {
		orientation = rotation;
		this.coverPath = coverPath;
		recorder.start(muxerId, coverPath, rotation, config.cameraWidth, config.cameraHeight);
		recording = true;
		thumbnailFlag = true;
		return 1;
	}

	/**
	 * recorder.pause stops audio and ends the worker loop, which then stops the video encoder and
	 * muxer itself.
	 */
	public void stopRecording() {
		recording = false;
		thumbnailFlag = false;
		recorder.pause();
	}

	public void switchCamera() {
		RecorderLogger.logTagInfo(TAG, "[switchCamera]");
		cameraController.switchCamera();
	}

	/**
	 * Only records the request; the capture happens on the next preview frame, so it needs a
	 * running preview.
	 */
	public void takePicture(String photoPath, int rotation) {
		takePictureFlag = true;
		this.photoPath = photoPath;
		orientation = rotation;
	}

	public void setCallback(CameraCallback callback) {
		this.callback = callback;
	}

	/**
	 * All focus bookkeeping runs as executor tasks, both here and in the delayed task scheduled
	 * after an autofocus result.
	 */
	public void focusAt(final int x, final int y, final boolean isAutoFocus) {
		executor.execute(new Runnable() {

			@Override
			public void run() {
				focusOnPoint(new Point(x, y), isAutoFocus);
			}
		});
	}

	private void focusOnPoint(Point point, boolean isAutoFocus) {
		RecorderLogger.logTagInfo(TAG, "onCameraFocus point:" + point.toString() + " isAutoFocus:" + isAutoFocus);
		// A repeat of the point already being focused is ignored rather than queued.
		if (focusPoint != null && focusPoint.equals(point)) {
			RecorderLogger.logWarn(TAG, "Focus failed! point:" + point.x + "," + point.y);
			return;
		}
		if (!focusing) {
			// State changes only if the camera accepts the request; a refused request is dropped,
			// not queued.
			boolean ret = cameraController.focusAt(point.x, point.y, autoFocusCallback);
			if (ret) {
				focusing = true;
				focusPoint = point;
				if (callback != null) {
					callback.onFocusStarted(point.x, point.y);
				}
			}
		} else {
			RecorderLogger.logTagInfo(TAG, "onCameraFocus record point!");
			// A focus is running, so this point is kept and replayed once the current one
			// finishes.
			focusState.update(isAutoFocus, point);
		}
	}

	public void zoomBy(int delta) {
		cameraController.zoom(delta);
	}

	private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			RecorderLogger.logTagInfo(TAG, "[onAutoFocus] " + success);
			if (callback != null) {
				callback.onFocusResult(success);
			}
			// After config.focusDelay ms the in-flight state is cleared, and any queued point is
			// replayed as a manual request.
			executor.executeDelayed(new Runnable() {

				@Override
				public void run() {
					focusPoint = null;
					focusing = false;
					if (focusState.isPending()) {
						focusOnPoint(focusState.consumePoint(), false);
					}
				}
			}, config.focusDelay);
		}
	};
}
