/*
 * Reads encoded samples from a media file through MediaExtractor. The constructor opens the file
 * and records the index and format of one video track and one audio track; when there are several
 * of a kind, the last one wins. Each readSample call selects the requested track, copies one
 * sample into the caller's buffer, stores its time and flags for the getters, and advances. The
 * getters therefore describe the sample most recently read, and release frees the extractor.
 */
package cain.camera.record.controller;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

public class TrackReader
{
	private MediaExtractor extractor;
	private int videoTrackIndex;
	private int audioTrackIndex;
	private MediaFormat videoFormat;
	private MediaFormat audioFormat;
	private long presentationTime;
	private int sampleFlags;

	/**
	 * An unreadable path becomes a RuntimeException, so a half-built reader is never returned.
	 */
	public TrackReader(String path)
	{
		try
		{
			extractor = new MediaExtractor();
			extractor.setDataSource(path);
		} catch (IOException e)
		{
			e.printStackTrace();
			throw new RuntimeException(e);
		}

		int trackCount = extractor.getTrackCount();
		System.out.println("count : " + trackCount);
		for (int i = 0; i < trackCount; i++)
		{
			MediaFormat format = extractor.getTrackFormat(i);
			String mime = format.getString(MediaFormat.KEY_MIME);

			// A file without a video or audio track leaves that index at 0 and that format null.
			if (mime.startsWith("video"))
			{
				videoTrackIndex = i;
				videoFormat = format;
			} else if (mime.startsWith("audio"))
			{
				audioTrackIndex = i;
				audioFormat = format;
			}
		}
	}

	public MediaFormat getAudioFormat()
	{
		return audioFormat;
	}

	public MediaFormat getVideoFormat()
	{
		return videoFormat;
	}

	public int getSampleFlags()
	{
		return sampleFlags;
	}

	public long getPresentationTime()
	{
		return presentationTime;
	}

	public void release()
	{
		extractor.release();
	}

	public int readSample(ByteBuffer buffer, boolean isVideo)
	{
		buffer.clear();
		extractor.selectTrack(isVideo ? videoTrackIndex : audioTrackIndex);
		// Returns -1 once the selected track has no samples left.
		int size = extractor.readSampleData(buffer, 0);// 如果读完了,size=-1
		if (size < 0)
		{
			return -1;
		}
		// Time and flags are read before advance, which moves the extractor on to the next sample.
		presentationTime = extractor.getSampleTime();
		sampleFlags = extractor.getSampleFlags();
		extractor.advance();// 前进到下一帧
		return size;
	}
}
