/*
 * Asks the server for picture info in one chat (command 2103, sub-command 0) and stores the
 * result. sendPicInfo saves the request fields on the shared instance, and writeCommandBody writes
 * them, turning the chat type into its server form. onRespond turns the server type back and
 * parses the JSON list. It inserts each valid image into that chat's ImageTable and forwards the
 * list in a ChatRequest with sub-command 70.
 */
package com.selnotec.main.protocol;

import android.text.TextUtils;

import com.selnotec.main.core.CoService;
import com.selnotec.main.database.ImageTable;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.ChatImage;
import com.selnotec.main.processPM.ChatRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 图片信息获取
 */
public class PicInfoProtocol extends RequestProtocol {
	private byte type;
	private int target;
	private int num;
	private int chatSeq;
	private int picIdx;
	private byte direction;
	/**
	 * setPicInfo does not set this; its value decides how many pairs of zero ints follow the
	 * count.
	 */
	private int picCount;
	public PicInfoProtocol(CoService service) {
		super(2103, service);

	}

	public static void sendPicInfo(byte type, int target, int num, int chatSeq, int picIdx, byte direction) {
		AppLogger.logFatal("debugTest","YGD NsGetPicInfo(sendNsGetImageInfo) : "+"type=" + type+
				"target=" + target + " num=" + num+" chatSeq="+chatSeq+"picIdx="+picIdx+" direction="+direction);
		PicInfoProtocol protocol = (PicInfoProtocol)CoService.getInstance().getProtocolHandler().getCCProtocol(2103);
		protocol.setPicInfo(type,target,num,chatSeq,picIdx,direction);
		protocol.sendCommand(0);
	}
	private void setPicInfo(byte type, int target, int num, int chatSeq, int picIdx, byte direction){
		this.type=type;
		this.target = target;
		this.num = num;
		this.chatSeq=chatSeq;
		this.picIdx=picIdx;
		this.direction=direction;
	}
	@Override
	public boolean writeCommandBody(int subCmd, WriteBuffer buffer) {
		if (subCmd==0) {
			// The cast keeps only the low byte of the server type.
			buffer.writeByte((byte) ChatTarget.toServerType(this.type));
			buffer.writeInt(this.target);
			buffer.writeShort(this.num);
			buffer.writeInt(this.chatSeq);
			buffer.writeInt(this.picIdx);
			buffer.writeByte(this.direction);
			buffer.writeGbkString("");
			buffer.writeInt(this.picCount);
			for (int i =0;i<this.picCount;i++) {
				buffer.writeInt(0);
				buffer.writeInt(0);
			}
		}
		return true;
	}

	@Override
	public void onRespond(ReadBuffer buffer) {
		byte result=buffer.readByte();
		AppLogger.logFatal("debugTest", "YGD NsGetPicInfo(onRespond) : 0x837");
		if (result==0) {
			int type = ChatTarget.toLegacyType(buffer.readByte());
			int target=buffer.readInt();
			int num=buffer.readShort();
			int startIndex = buffer.readInt();
			int direction=buffer.readInt();
			// This byte is read and dropped to stay aligned with the strings that follow.
			buffer.readByte();
			String catName = buffer.readUtf8String();
			String infoStrs = buffer.readUtf8String();
			AppLogger.logFatal("debugTest", "YGD NsGetPicInfo(onRespond) : "+"type=" +type+
					"target=" + target + "number=" +num+infoStrs);
			final String chatKey = ChatTarget.makeHashKey(type, target);
			ImageTable imgTable = m_service.getDataManager().getImageTable(chatKey);

			JSONArray arr;
			try {
				// infoStrs is a JSON array of [sender uid, "name,url", time, chat seq, picture index]
				// arrays (ChatImage's fields), oldest first. It is walked from last to first, so
				// images are inserted and forwarded newest first.
				arr = new JSONArray(infoStrs);
				ArrayList<ChatImage> images = new ArrayList<>();
				for (int i=arr.length()-1;i>=0;i--) {
					JSONArray arr1 = arr.getJSONArray(i);
					int uid = arr1.getInt(0);
					String idStrs = arr1.getString(1);
					int time = arr1.getInt(2);
					int chatSeq = arr1.getInt(3);
					int picIdx = arr1.getInt(4);
					String[] urlInfo = idStrs.split(",");
					// Only a "name,url" pair with two non-blank parts is kept; "a,b,c" splits into
					// three and "a," into one, and ", b" fails the empty check after trimming.
					if (urlInfo.length == 2) {
						String idStr1 = urlInfo[0].trim();
						String idStr2 = urlInfo[1].trim();
						if (!TextUtils.isEmpty(idStr1) && !TextUtils.isEmpty(idStr2)) {
							ChatImage image1 = new ChatImage(uid, idStr1, idStr2, time, chatSeq, picIdx);
							imgTable.insertImage(image1);
							images.add(image1);
						}
					}
				}
				// The request goes out even when no image passed the checks, with an empty list. A
				// JSON error jumps to the catch instead, so images inserted before it stay in the
				// table but no request is sent.
				ChatRequest request = ChatRequest.newBySubCmd(70);
				request.setChatImages(images);
				m_service.sendPm(request);
			} catch (JSONException e) {
				AppLogger.logErrorWithThrowable("chatInfo", e);
			}
		}
	}
}
