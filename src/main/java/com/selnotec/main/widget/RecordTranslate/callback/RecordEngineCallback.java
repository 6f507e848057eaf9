/*
 * Receives a recording engine's results: an error code, a finished file path, or audio as Base64
 * text.
 */
package com.selnotec.main.widget.RecordTranslate.callback;

public interface RecordEngineCallback
{

	void onError(int errorCode);
	
	void onFinish(String outputFile);
	
	void onAudioData(String audioBase64);
}
