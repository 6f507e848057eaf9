/*
 * Records microphone audio with MediaRecorder into an AMR-NB file at 8000 Hz and hands the result
 * to a callback, either as the file path (finishRecording) or as Base64 text (sendAudio). start
 * builds a fresh recorder each time, and stop ends the recording and releases it. Both delivery
 * methods first run isRecordValid, which consumes the error flag set by start, then checks that
 * the file exists, begins with the AMR header and has a positive duration. A file that fails the
 * check is deleted and onError(1) is sent. release nulls the shared recorder field, so isRecording
 * and getVolume fall back once it is gone.
 */
package com.selnotec.main.widget.RecordTranslate.engine;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.Base64;

import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.FileUtil;
import com.selnotec.main.misc.audio.AudioPlayer;
import com.selnotec.main.widget.RecordTranslate.callback.RecordEngine;
import com.selnotec.main.widget.RecordTranslate.callback.RecordEngineCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class AndroidRecordEngine implements RecordEngine
{
	/**
	 * This first instance is reset and released by the first start(), which then builds a new one.
	 */
	private MediaRecorder recorder = new MediaRecorder();
	
	private String outputPath;
	
	private RecordEngineCallback callback;
	
	/**
	 * Set by any exception in start. Only isRecordValid clears it, so a later successful start
	 * does not reset it.
	 */
	private boolean hasError = false;

	private boolean recording = false;
	
	/**
	 * Passed to setAudioSamplingRate. AMR narrowband encodes at 8000 Hz.
	 */
	private static int sampleRate = 8000;
	
	// 音量相关
	private float volume = 1.0f;

	// AMR文件头标识
	private static final byte[] amrHeader = {(byte) '#', (byte) '!', (byte) 'A', (byte) 'M', (byte) 'R', (byte) '\n'};
    
	@Override
    public void init(Context context, RecordEngineCallback callback)
	{
		this.callback = callback;
    }
	
	@Override
	public void start(String outputPath)
	{
		AppLogger.logTrace("mirror_zh", "AndroidRecordEngine:start:53:");
		this.outputPath = outputPath;
		try
		{
			// Frees any previous recorder and clears recording, so calling start twice does not
			// leave the old recorder open.
			release();
			recorder = new MediaRecorder();
			// MediaRecorder needs the source, then the output format before the encoder, then the
			// output file, all before prepare and start. Any other order throws
			// IllegalStateException.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setAudioSamplingRate(sampleRate);
			
			recorder.setOutputFile(outputPath);
			recorder.prepare();
			recorder.start();
			// Set only after start returns, so a failed start never reports recording as true.
			recording = true;
		}
		catch (IllegalStateException e)
		{
			// Every failure branch marks the error and releases the recorder, which leaves
			// recorder null until the next start.
			this.hasError = true;
			AppLogger.logDebug("realTimeVoice AndroidRecordEngine start IllegalStateException");
			e.printStackTrace();
			release();
		}
		catch (IOException e)
		{
			this.hasError = true;
			AppLogger.logDebug("realTimeVoice AndroidRecordEngine start IOException");
			e.printStackTrace();
			release();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			AppLogger.logDebug("realTimeVoice AndroidRecordEngine start Exception");
			this.hasError = true;
			release();
		}
	}
	
	
	@Override
	public void stop()
	{
		// Cleared before stop so it is false even when stop throws. After a failed start the
		// recorder is null, and the resulting exception is caught below.
		this.recording = false;
		try
		{
			this.recorder.stop();
			release();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void finishRecording()
	{
		// A valid file is reported by path through onFinish. Otherwise the file is deleted and
		// onError(1) is sent.
		boolean isRecordValid = isRecordValid();
		if (isRecordValid)
		{
			if (this.callback != null)
			{
				this.callback.onFinish(this.outputPath);
			}
		}
		else
		{
			FileUtil.deleteFile(this.outputPath);
			if (this.callback != null)
			{
				this.callback.onError(1);
			}
		}
	}
	
	@Override
	public void sendAudio()
	{
		// Uses the same validity check as finishRecording, but on success the whole file goes to
		// the callback as one Base64 string instead of a path.
		boolean isRecordValid = isRecordValid();
		if (isRecordValid)
		{
			try
			{
				if (this.callback != null)
				{
					// Exceptions from reading or encoding are reported to the callback as onError(1).
					this.callback.onAudioData(encodeFileToBase64(this.outputPath));
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				if (this.callback != null)
				{
					this.callback.onError(1);
				}
			}
		}
		else
		{
			FileUtil.deleteFile(this.outputPath);
			if (this.callback != null)
			{
				this.callback.onError(1);
			}
		}
	}
	
	public boolean isRecordValid()
	{
		if (this.hasError)
		{
			// Clearing the flag means one failed start fails only the next check.
			this.hasError = false;
			AppLogger.logDebug("realTimeVoice AndroidRecordEngine isRecordSucceed AudioStartCrash!");
			return false;
		}
		this.hasError = false;
		try
		{
			File file = new File(this.outputPath);
			if (file.exists())
			{
				// A file shorter than 6 bytes cannot hold the six-byte AMR header, and the loop
				// below reads bytes 0 to 5 without a length check.
				if (file.length() < 6)
				{
					AppLogger.logError("mirror_zh", "AndroidRecordEngine:isRecordSucceed:147:");
					return false;
				}
				byte[] bytes = FileUtil.readFileBytes(this.outputPath);
				// When readFileBytes returns null, the header comparison is skipped and only the
				// duration check decides.
				if (bytes != null)
				{
					for (int i = 0; i < amrHeader.length; i++)
					{
						if (bytes[i] != amrHeader[i])
						{
							AppLogger.logError("mirror_zh", "AndroidRecordEngine:isRecordSucceed:158:");
							return false;
						}
					}
				}
				int duration = AudioPlayer.getDurationSeconds(this.outputPath);
				// A duration of zero or less rejects a file that has the right header but no
				// playable length.
				if (duration <= 0)
				{
					AppLogger.logError("mirror_zh", "AndroidRecordEngine:isRecordSucceed:168:");
					return false;
				}
				return true;
			}
			else
			{
				AppLogger.logError("mirror_zh", "AndroidRecordEngine:isRecordSucceed:176:");
				return false;
			}
		}
		catch (IOException e)
		{
			// Only IOException is caught here. Other exceptions from the file or duration helpers
			// reach the caller.
			AppLogger.logDebug("hhy audio IOException");
			return false;
		}
	}
	
	@Override
	public void release()
	{
		this.recording = false;
		if (this.recorder != null)
		{
			// reset and then release. Nulling the field lets isRecording, getVolume and a repeated
			// release see that no recorder is held.
			this.recorder.reset();
			this.recorder.release();
			this.recorder = null;
		}
	}
	
	@Override
	public float getVolume()
	{
		try
		{
			if (this.recorder != null)
			{
				// getMaxAmplitude returns the peak since the previous call, from 0 to 32767, so
				// the value can exceed 1. For example, 1400 gives 0.5 and 32767 gives about 11.7.
				// With no recorder, the last stored value is returned, starting at 1.0.
				this.volume = (float) recorder.getMaxAmplitude() / 2800f;
				AppLogger.logFatal("debugTest", "AndroidRecordEngine:getVolume:" + this.volume + " , " + this.volume);
			}
		}
		catch (Exception e)
		{
			AppLogger.logError("AndroidRecordEngine getAmplitude getMaxAmplitude Error!");
		}
		return this.volume;
	}
	
	@Override
	public boolean isRecording()
	{
		// A null recorder means it was released or a start failed, so it reports false whatever
		// the flag says.
		if (this.recorder == null)
		{
			return false;
		}
		return this.recording;
	}
	
    public String encodeFileToBase64(String path) throws Exception
	{
        File file = new File(path);
        FileInputStream fis = new FileInputStream(file);
        // The buffer is sized from file.length() cast to int and filled with a single read call.
        byte[] bytes = new byte[(int) file.length()];
        fis.read(bytes);
        fis.close();
        // NO_WRAP keeps the Base64 output on one line, with no newline characters.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
    
}
