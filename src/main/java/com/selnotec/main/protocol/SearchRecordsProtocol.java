/*
 * Sends record queries under protocol id 1158 and turns the replies into ProcessPacket messages.
 * queryRecords sends sub-command 1 with an id range, and queryRecordsByKeyword sends 2 with the
 * range and a keyword, both through the protocol object's fields. onRespond reads the reply header
 * and copies it into a packet (56 for sub-command 1, 57 for 2). It parses the JSON body only when
 * result is 0 and sends the packet even if parsing fails.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.processPM.ProcessPacket;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Queries operation records (sub-command 1158) by id range, optionally filtered by keyword. The
 * results are forwarded to the UI as message 11 with sub command 56 or 57 (ReadStatePager).
 */
public class SearchRecordsProtocol extends RequestProtocol {
	/**
	 * These fields hold the last query's arguments. keyword is set only by queryRecordsByKeyword
	 * and written only for sub-command 2.
	 */
	private int fromId, toId;
	private String keyword;
	
	public SearchRecordsProtocol(CoService service){
		super(1158, service);
	}
	
	public static void queryRecords( int fromId, int toId){
		SearchRecordsProtocol srProtocol		= (SearchRecordsProtocol)CoService.getInstance().getProtocolHandler().getCCProtocol(1158);
		srProtocol.setRange(fromId, toId);
		srProtocol.sendCommand(1);
	}
	
	public static void queryRecordsByKeyword( int fromId, int toId, String keyword){
		SearchRecordsProtocol srProtocol		= (SearchRecordsProtocol)CoService.getInstance().getProtocolHandler().getCCProtocol(1158);
		srProtocol.setRange(fromId, toId);
		srProtocol.keyword=keyword;
		srProtocol.sendCommand(2);
	}
	
	private void setRange( int fromId, int toId){
		this.fromId		= fromId;
		this.toId		= toId;
	}
	

	@Override
	protected boolean writeCommandBody(int CMD, WriteBuffer wBuf) {
		switch( CMD){
		case 1:
			wBuf.writeInt(fromId);
			wBuf.writeInt(toId);
			return true;
		case 2:
			wBuf.writeInt(fromId);
			wBuf.writeInt(toId);
			wBuf.writeUtf8String(keyword);
			return true;
		default:return false;
		}
	}
	
	@Override
	public void onRespond(ReadBuffer rBuf){
		// super.onRespond runs before the sub-command byte is read here.
		super.onRespond(rBuf);
		byte CMD = rBuf.readByte();
		switch( CMD){
		case 1:
			// The header is a short result, a UTF-8 identify, an int count and an int opt_type.
			// The JSON body follows only when result is 0.
			int result 	= rBuf.readShort();
			String identify	= rBuf.readUtf8String();
			int count	= rBuf.readInt();
			int opt_type= rBuf.readInt();
			ProcessPacket pro=ProcessPacket.create(56);
			pro.setResult( result);
			pro.setIdentify( identify);
			pro.setCount(count);
			// The reply's opt_type is stored at index -1, apart from the per-record slots that
			// start at 0.
			pro.setId(-1, opt_type);
			if( result==0)
				try {
					parseRecords( opt_type, pro, rBuf.readUtf8String());
				} catch (JSONException e) {
					// A parse error keeps whatever fields were filled before it, and the packet is
					// still sent.
					e.printStackTrace();
				}
			m_service.sendPm(pro);
			break;
		case 2:
			result 		= rBuf.readShort();
			identify	= rBuf.readUtf8String();
			count		= rBuf.readInt();
			opt_type	= rBuf.readInt();
			// Sub-command 2 places the keyword between the header and the JSON body, so it must be
			// read first.
			String kw	= rBuf.readUtf8String();
			pro=ProcessPacket.create(57);
			pro.setResult( result);
			pro.setIdentify(identify);
			pro.setCount(count);
			pro.setId(-1, opt_type);
			pro.setKeyword(kw);
			if( result==0)
				try {
					parseRecords( opt_type, pro, rBuf.readUtf8String());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			m_service.sendPm(pro);
			break;
		}
	}
	
	private void parseRecords( int opt_type, ProcessPacket pro, String info) throws JSONException{
		JSONObject rspJson = new JSONObject( info);
		parseOptTypes( pro, rspJson.optJSONObject("opt_type"), opt_type);
		// The loop count comes from the "length" field, which optInt reads as 0 when absent, not
		// from the size of the records array. Record i's fields are stored at index i.
		int size = rspJson.optInt("length");
		JSONArray jArray = rspJson.optJSONArray("records");
		pro.setLength( size);
		for( int i=0; i<size; ++i){
			JSONObject item = jArray.optJSONObject(i);
			pro.setId( i, item.optInt("id"));
			pro.setOptTime( i, item.optInt("opt_time"));
			pro.setOptType( i, item.optInt("opt_type"));
			pro.setOpt( i, item.optInt("opt"));
			pro.setOptNick( i, item.optString("opt_nick"));
			pro.setMem( i, item.optInt("mem"));
			pro.setMemNick( i, item.optString("mem_nick"));
		}
	}
	
	private void parseOptTypes( ProcessPacket pro, JSONObject jobj, int opt_type){
		// Only opt_type 0 fills the type table. Each key of the opt_type object is parsed as an
		// integer id, and its type and sub_type names are stored at the same index. The number of
		// keys read becomes the count.
		if( opt_type==0){
			pro.setHasOptTypes( true);
			Iterator iter = jobj.keys();
			int i=0;
			String key;
			JSONObject item;
			while( iter.hasNext()){
				key=(String) iter.next();
				item=jobj.optJSONObject(key);
				pro.setOptTypeId( i, Integer.parseInt( key));
				pro.setOptTypeName( i, item.optString("type"));
				pro.setOptSubType( i, item.optString("sub_type"));
				++i;
			}
			pro.setOptTypeCount( i);
		}
		else
			pro.setHasOptTypes( false);
	}

}
