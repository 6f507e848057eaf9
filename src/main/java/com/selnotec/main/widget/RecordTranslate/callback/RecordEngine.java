/*
 * Declares an audio recording engine that records to an output path and reports its results
 * through the callback it receives in init.
 */
package com.selnotec.main.widget.RecordTranslate.callback;

import android.content.Context;

public interface RecordEngine
{

	void init(Context context, RecordEngineCallback callback);
	
	void start(String outputPath);
	
	void stop();
	
	void finishRecording();
	
	void sendAudio();
	
	void release();
	
	boolean isRecording();
	
	float getVolume();
}
