/*
 * Drives a three-step voice-to-text exchange over command 2416; each reply names its step in a
 * leading byte. startVoiceToText stores the JSON params, the audio string and the part count, and
 * sends step 0. After step 0 succeeds, onRespond uploads audio part 1. After each successful step
 * 1 it uploads the next part until partCount is passed, then sends step 2 with only key_time. The
 * step-2 reply JSON is forwarded to the UI as a RecordQueryMessage. Parse errors in steps 0 and 1
 * send FAILED_RESULT instead.
 */
package com.selnotec.main.protocol.voicetotext;

import com.google.gson.Gson;
import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.processPM.RecordQueryMessage;
import com.selnotec.main.protocol.RequestProtocol;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VoiceToTextProtocol extends RequestProtocol
{
	/** A failed conversion as RecordingLayout reads it: a non-zero result is shown as a server error. */
	private static final String FAILED_RESULT = "{\"result\":1,\"desc\":\"\",\"data\":{}}";
	/**
	 * JSON text written as the whole command body, whichever step is sent.
	 */
	private String payload;
	/**
	 * Audio and part count are set only by startVoiceToText; the later upload steps read them from
	 * this instance between replies.
	 */
	private String audioData;
	private int partCount;

	public VoiceToTextProtocol(CoService coService)
	{
		super(2416, coService);
	}

	private void setPayload(String payload)
	{
		this.payload = payload;
	}

	private void setAudioData(String audioData)
	{

		this.audioData = audioData;
	}

	private void setPartCount(int partCount)
	{
		this.partCount = partCount;
	}

	public static void startVoiceToText(String paramsStr, String audioData, int partCount)
	{
		VoiceToTextProtocol voiceToTextProtocol = (VoiceToTextProtocol) CoService.getInstance().getProtocolHandler()
				.getCCProtocol(2416);
		voiceToTextProtocol.setPayload(paramsStr);
		voiceToTextProtocol.setAudioData(audioData);
		voiceToTextProtocol.setPartCount(partCount);
		voiceToTextProtocol.sendCommand(0);
	}

	public static void sendUploadStep(String paramsStr)
	{
		VoiceToTextProtocol voiceToTextProtocol = (VoiceToTextProtocol) CoService.getInstance().getProtocolHandler()
				.getCCProtocol(2416);
		voiceToTextProtocol.setPayload(paramsStr);
		voiceToTextProtocol.sendCommand(1);
	}

	public static void sendUploadDone(String paramsStr)
	{
		VoiceToTextProtocol voiceToTextProtocol = (VoiceToTextProtocol) CoService.getInstance().getProtocolHandler()
				.getCCProtocol(2416);
		voiceToTextProtocol.setPayload(paramsStr);
		voiceToTextProtocol.sendCommand(2);
	}


	@Override
	protected boolean writeCommandBody(int command, WriteBuffer buffer)
	{
		// The command number is not written; the server learns the step from the command itself.
		buffer.writeUtf8String(this.payload);
		return true;
	}

	@Override
	protected boolean onRespond(int command, ReadBuffer buffer)
	{
		// The step is taken from the reply's leading byte, not from the command argument.
		byte subId = buffer.readByte();
		AppLogger.logInfo("NsNewVoiceToText onRespond subId:" + subId);
		switch (subId)
		{
			//语音转文字 开始
			case 0:
				String jsonStr = buffer.readUtf8String();
				try
				{
					JSONObject formatInfo = new JSONObject(jsonStr);
					int statusCode = formatInfo.getInt("result");
					// A missing "data" object or "key_time" throws, which sends the failure
					// message from the catch.
					JSONObject data = formatInfo.getJSONObject("data");
					int keyTime = data.getInt("key_time");
					// With a non-zero result nothing more is sent and no message reaches the UI.
					if (statusCode == 0)
					{
						// Parts are numbered from 1, so the first upload after a successful start
						// is part 1.
						int nextStep = 1;
						String audioString = getPartString(nextStep);
						Map<String, Object> paramsMap = new HashMap<>();
						paramsMap.put("key_time", keyTime);
						paramsMap.put("index", nextStep);
						paramsMap.put("audio_body", audioString);
						Gson gson = new Gson();
						sendUploadStep(gson.toJson(paramsMap));
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					RecordQueryMessage startErrorMessage = RecordQueryMessage.create();
					startErrorMessage.setResultString(FAILED_RESULT);
					m_service.sendPm(startErrorMessage);
				}
				break;
			//语音转文字  进度
			case 1:
				String jsonStr1 = buffer.readUtf8String();
				try
				{
					JSONObject formatInfo = new JSONObject(jsonStr1);
					int statusCode = formatInfo.getInt("result");
					JSONObject data = formatInfo.getJSONObject("data");
					int keyTime = data.getInt("key_time");
					int index = data.getInt("index");
					AppLogger.logInfo("NsNewVoiceToText 1 index:" + index);
					AppLogger.logInfo("NsNewVoiceToText 1 result:" + statusCode);
					if (statusCode == 0)
					{
						int nextStep = index + 1;
						//提交进度
						if (nextStep <= partCount)
						{
							String audioString = getPartString(nextStep);
							Map<String, Object> paramsMap = new HashMap<>();
							paramsMap.put("key_time", keyTime);
							paramsMap.put("index", nextStep);
							paramsMap.put("audio_body", audioString);
							Gson gson = new Gson();
							sendUploadStep(gson.toJson(paramsMap));
							break;
						}
						// The done step carries only key_time, no audio.
						Map<String, Object> paramsMap = new HashMap<>();
						paramsMap.put("key_time", keyTime);
						Gson gson = new Gson();
						sendUploadDone(gson.toJson(paramsMap));
						AppLogger.logInfo("NsNewVoiceToText 1 :发送完成 ");
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					RecordQueryMessage stepErrorMessage = RecordQueryMessage.create();
					stepErrorMessage.setResultString(FAILED_RESULT);
					m_service.sendPm(stepErrorMessage);
				}

				break;
			//发送完成
			case 2:
				// The final reply is passed to the UI as is, without parsing.
				String jsonStr2 = buffer.readUtf8String();
				AppLogger.logInfo("NsNewVoiceToText 2 result:" + jsonStr2);
				RecordQueryMessage message = RecordQueryMessage.create();
				message.setResultString(jsonStr2);
				m_service.sendPm(message);
				break;
		}


		return true;
	}

	private String getPartString(int index)
	{
		String part = null;
		// Parts are 32760 characters: part i spans [32760*(i-1), 32760*i), and the last part takes
		// the rest. Example: 70000 characters with partCount 3 gives 0–32760, 32760–65520 and
		// 65520–70000. Every part before the last needs audioData to reach 32760*index characters,
		// or substring throws.
		if (index < partCount)
		{
			part = this.audioData.substring(32760 * (index - 1), 32760 * index);
		}
		else
		{
			part = this.audioData.substring(32760 * (index - 1));
		}
		AppLogger.logInfo("getPartString index:" + index);
		AppLogger.logInfo("getPartString block:" + part);
		return part;
	}
}
