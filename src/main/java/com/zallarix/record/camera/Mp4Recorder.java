/*
 * Records preview frames and audio into an MP4 file through VideoEncoder, AudioEncoder and
 * Mp4Muxer. start stamps startTimeUs, starts the encoders and muxer, and launches a worker thread
 * (run) that drains a small frame queue into the video encoder every 10 ms. Audio data is
 * timestamped against the same base and encoded to AAC; the encoded packets are buffered under
 * lock, keyed by timestamp. Before each encoded video frame is written, all buffered audio packets
 * not later than it are written first, so samples reach the muxer in timestamp order. Clearing
 * recording ends the worker loop, which then stops the encoders and muxer.
 */
package com.zallarix.record.camera;

import android.util.LongSparseArray;

import com.zallarix.record.camera.audio.AudioEncoder;
import com.zallarix.record.camera.video.VideoEncoder;
import com.zallarix.record.utils.CMediaFormat;
import com.zallarix.record.utils.FileUtils;
import com.zallarix.record.utils.FrameData;
import com.zallarix.record.utils.RecorderLogger;
import com.zallarix.record.utils.media.MediaPacket;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

public class Mp4Recorder implements Runnable {

	/**
	 * Microsecond base shared by audio and video timestamps, set in start.
	 */
	private long startTimeUs;
	private Thread recordThread;
	private volatile boolean recording;

	private Mp4RecorderListener listener;
	private Object lock = new Object();
	/**
	 * Gives the write order of buffered audio; pendingPackets looks up the packet for each
	 * timestamp, and both are guarded by lock.
	 */
	private ArrayList<Long> pendingTimestamps = new ArrayList<Long>();
	private LongSparseArray<MediaPacket> pendingPackets = new LongSparseArray<MediaPacket>();
	private ConcurrentLinkedQueue<FrameData> videoFrameQueue;

	private VideoEncoder videoEncoder;
	private AudioEncoder audioEncoder;
	private Mp4Muxer muxer;

	private VideoEncoder.Callback videoCallback = new VideoEncoder.Callback() {

		@Override
		public void onEncodedFrame(ByteBuffer codecData, MediaPacket packet) {
			// Sorting first makes the flush write audio in ascending timestamp order; the video
			// sample is written only after the audio that precedes it.
			synchronized (lock) {
				Collections.sort(pendingTimestamps, timestampComparator);
				writePacketsUntil(packet.timestampUs);
			}
			muxer.writeSampleData(100, codecData, packet);
		}
	};

	private Comparator<Long> timestampComparator = new Comparator<Long>() {

		@Override
		public int compare(Long left, Long right) {
			return compareTimestamps(left, right);
		};

		private int compareTimestamps(Long left, Long right) {
			return (int) (left - right);
		}
	};

	private AudioEncoder.Callback audioCallback = new AudioEncoder.Callback() {

		@Override
		public void onError() {
			if (listener != null) {
				listener.onError(256);
			}
		}

		@Override
		public void onEncoding(byte[] outData, int length) {
			// Stamped on arrival with the same clock and base as video frames in addVideoFrame.
			long timestamp = System.nanoTime()/1000- startTimeUs;
			audioEncoder.encodeAACFrame(outData, length, timestamp);
		}

		@Override
		public void onAACFrame(byte[] data, long timestamp) {
			// Packets produced after pause or stop are dropped.
			if (!recording) {
				RecorderLogger.logWarn("Mp4Recorder", "onAACFrame failed");
				return;
			}
			MediaPacket packet = MediaPacket.obtain();
			packet.setInfo(0, data.length, timestamp, 0);
			packet.setBuffer(ByteBuffer.wrap(data));
			synchronized (lock) {
				pendingTimestamps.add(timestamp);
				pendingPackets.append(timestamp, packet);
			}
		}
	};

	private Mp4Muxer.MuxerCallback muxerCallback = new Mp4Muxer.MuxerCallback() {

		@Override
		public void onFileCreated(String fileId) {
			listener.onFileCreated(fileId);
		}

		@Override
		public void onStart() {
			listener.onStart();
		}

		@Override
		public void onStop() {
			listener.onStop();
		}

		@Override
		public void onFileComplete(String fileId, int width, int height, int durationMs) {
			listener.onFileComplete(fileId, width, height, durationMs);
		}

		@Override
		public void onError(int errno) {
			listener.onError(errno);
		}
	};

	// Writes the buffered audio packets whose timestamp is not after the given one
	private void writePacketsUntil(long timestamp) {
		// Caller holds lock. E.g. pending 10, 20, 40 with a video frame at 30 writes 10 and 20 and
		// leaves 40 buffered.
		Iterator<Long> iterator = pendingTimestamps.iterator();
		while (iterator.hasNext()) {
			long current = iterator.next();
			if (current <= timestamp) {
				MediaPacket packet = pendingPackets.get(current);
				if (packet != null) {
					muxer.writeSampleData(101, packet.buffer, packet);
					pendingPackets.remove(current);
				}
				iterator.remove();
			}
		}
	}

	/**
	 * Recycles packets that were never written, then empties both collections.
	 */
	private void clearPending() {
		synchronized (lock) {
			Iterator<Long> iterator = pendingTimestamps.iterator();
			while (iterator.hasNext()) {
				long current = iterator.next();
				MediaPacket packet = pendingPackets.get(current);
				if (packet != null) {
					pendingPackets.remove(current);
					packet.recycle();
				}
				iterator.remove();
			}
			pendingPackets.clear();
			pendingTimestamps.clear();
		}
	}

	private void releaseFrames() {
		while (!videoFrameQueue.isEmpty()) {
			FrameData frameData = videoFrameQueue.poll();
			if (frameData != null) {
				frameData.recycle();
			}
		}
	}

	public Mp4Recorder() {
		videoFrameQueue = new ConcurrentLinkedQueue<FrameData>();

		muxer = new Mp4Muxer();
		muxer.setCallback(muxerCallback);

		audioEncoder = new AudioEncoder();
		audioEncoder.setCallBack(audioCallback);

		videoEncoder = VideoEncoder.createEncoder();
		videoEncoder.setCallBack(videoCallback);
	}

	public void configureVideo(int frameRate, int bitrate) {
		videoEncoder.configure(frameRate, bitrate);
	}

	/**
	 * Takes ownership of frameData: it is either queued for encoding or recycled here.
	 */
	public void addVideoFrame(FrameData frameData) {
		if (!recording) {
			RecorderLogger.logWarn("Mp4Recorder", "onRGBAFrame failed");
			frameData.recycle();
			return;
		}
		frameData.timestamp = System.nanoTime()/1000 - startTimeUs;
		// After each add the oldest frames are dropped until fewer than 5 remain, so at most 4
		// wait; e.g. 4 queued plus 1 added makes 5, and one is polled off.
		videoFrameQueue.add(frameData);
		// Keep only the newest frames queued
		while (videoFrameQueue.size() >= 5) {
			FrameData data = videoFrameQueue.poll();
			if (data != null) {
				data.recycle();
			}
		}
	}

	/**
	 * recording is set before the thread starts so the run loop does not exit at once; the muxer
	 * receives the formats returned by both encoders.
	 */
	public void start(String muxerId, String coverPath, int rotation, int cameraWidth, int cameraHeight) {
		recording = true;
		startTimeUs = System.nanoTime()/1000;
		FileUtils.prepareFile(muxerId);
		CMediaFormat audioFormat = audioEncoder.start();
		CMediaFormat videoFormat = videoEncoder.start(rotation, cameraWidth, cameraHeight);
		muxer.start(muxerId, videoFormat, audioFormat);
		recordThread = new Thread(this);
		recordThread.start();
	}
	
	/**
	 * Stops audio directly; the worker loop sees the flag and stops the video encoder and muxer on
	 * its way out.
	 */
	public void pause() {
		recording = false;
		audioEncoder.stop();		
	}

	public void setListener(Mp4RecorderListener listener) {
		this.listener = listener;
	}

	public void pauseMuxer(){
		muxer.pause();
	}
	
	public void resumeMuxer(){
		muxer.resume();
	}
	
	/**
	 * Waits for the worker unless called from it, so queued frames and pending packets are
	 * released only after encoding has ended.
	 */
	public void stop() {
		recording = false;
		Thread thread = recordThread;
		if (thread != null && thread != Thread.currentThread()) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		videoEncoder.stop();
		audioEncoder.stop();
		muxer.stop();
		clearPending();
		releaseFrames();
		FrameData.clearPool();
	}

	public interface Mp4RecorderListener {

		public void onFileCreated(String fileId);

		public void onStart();

		public void onStop();

		public void onFileComplete(String fileId, int width, int height, int durationMs);

		public void onError(int errno);
	}

	/**
	 * Each frame is recycled right after encoding; on exit recordThread is cleared so a later
	 * stop() does not join a finished thread.
	 */
	@Override
	public void run() {
		while (recording) {
			while (!videoFrameQueue.isEmpty()) {
				FrameData frame = videoFrameQueue.poll();
				videoEncoder.onProcessedFrame(frame.data, frame.width, frame.height, frame.timestamp, frame.rotation, frame.mirrored);
				frame.recycle();
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		RecorderLogger.logTagInfo("Mp4Recorder", "run stop!" + videoFrameQueue.size());
		recordThread = null;
		clearPending();
		audioEncoder.stop();
		videoEncoder.stop();
		muxer.stop();
	}
}
