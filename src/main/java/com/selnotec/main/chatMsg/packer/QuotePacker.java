/*
 * Builds the quote segment of an outgoing message. packQuote resolves each quoted message by
 * fingerprint, saves the thumbnail URLs of its images, and takes either its payload or one nested
 * quote from it. Each piece goes through buildQuoteBlock, which drops type 100 segments, limits
 * quote nesting and, for whole-message quotes, prepends a sender and time title. The blocks are
 * concatenated in order and wrapped once as a 0x10 segment. Nothing is written to the output
 * buffer until every quoted message has been found.
 */
package com.selnotec.main.chatMsg.packer;

import android.text.TextUtils;

import com.selnotec.main.chatMsg.ChatMessage;
import com.selnotec.main.chatMsg.MsgCopyMgr.QuoteCopyMgr;
import com.selnotec.main.chatMsg.SpanData.BaseQuoteDataInfo;
import com.selnotec.main.chatMsg.segment.MsgBuffer;
import com.selnotec.main.chatMsg.segment.SegmentParser;
import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.SimpleBuffer;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.task.ThumbImageDownloadTask;

import java.util.ArrayList;

/**
 * 引用打包类
 */
public class QuotePacker {
    //用引用段类型0x10及长度包装数据
    private static byte[] wrapQuoteSegment(byte[] data) {
        // Null or empty data is returned unchanged, so an empty quote adds no segment.
        if(data == null || data.length == 0) {
            return data;
        }

        SimpleBuffer wrappedBuff = new SimpleBuffer();

        // The header length is the raw data length with no 2 added; 300 bytes give 0x10, 'A',
        // 0x01, 0x2C followed by the data.
        int segLen = data.length;
        wrappedBuff.writeByte((byte)0x10);
        if(data.length>255) {	//大于255字节
            wrappedBuff.writeByte((byte)'A');
            wrappedBuff.writeByte((byte)((segLen >> 8)&0x0ff));
            wrappedBuff.writeByte((byte)(segLen&0xff));
        } else {		//小于255字节
            wrappedBuff.writeByte((byte)'B');
            wrappedBuff.writeByte((byte)segLen);
        }
        wrappedBuff.writeBytes(data);

        return wrappedBuff.toByteArray();
    }

    /**
     * 重写引用段，需要时在前面附加发送者和时间信息
     * @param data 段数据
     * @param srcName 发送者名称
     * @param srcTimestamp 消息时间
     * @param isFirstBlock 是否附加标题
     * @param isLastBlock 是否附加分隔段
     * @param msg 引用消息
     * @return 段数据
     */
    private static byte[] buildQuoteBlock(byte[] data, String srcName, int srcTimestamp, boolean isFirstBlock, boolean isLastBlock, ChatMessage msg) {
        if(data == null || data.length == 0) {
            return data;
        }

        byte[] dstBytes = rewriteQuoteSegments(data, msg, 0);

        // packQuote passes index <= 0 as isFirstBlock, so only whole quoted messages get a title.
        // The flag it calls isLastBlock is true for every quote except the final one and decides
        // whether a separator follows.
        if(isFirstBlock) {
            dstBytes = prependQuoteTitle(dstBytes, srcName, srcTimestamp, msg, isLastBlock);
        }

        return dstBytes;
    }

    /**
     * 处理存在的引用段，去除历史消息段，嵌套层级达到2时以"[引用]"文本代替
     * @param data 段数据
     * @param msg 引用消息
     * @param level 当前嵌套层级
     * @return 段数据
     */
    private static byte[] rewriteQuoteSegments(byte[] data, ChatMessage msg, int level) {
        if(data == null || data.length == 0) {
            return data;
        }

        // If the payload does not split into segments, it is returned as is, type 100 segments
        // included.
        ArrayList<MsgBuffer> segArr = SegmentParser.splitTags(data);
        if(segArr == null || segArr.size() == 0) {
            return data;
        }

        SimpleBuffer wrappedBuff = new SimpleBuffer();
        byte[] quoteCutTagSegBytes = null;

        for(int i=0; i<segArr.size(); i++) {
            MsgBuffer seg = segArr.get(i);
            int segType = seg.getType();

            switch(segType) {
                // Type 100 segments are left out of the rewritten bytes.
                case 100:
                    //去除历史消息
                    break;
                case 0x10:
                    //引用层级>=2时，替换为"[引用]"文本
                    if(level < 2) {//再引用一次
                        wrappedBuff.writeByte((byte)seg.getType());

                        byte[] dstBytes = rewriteQuoteSegments(seg.getPayload(), msg, level + 1);

                        // The header is rebuilt with makeHeader because the rewritten payload can
                        // differ in length from the original.
                        wrappedBuff.writeBytes(MsgBuffer.makeHeader(dstBytes.length));
                        wrappedBuff.writeBytes( dstBytes );
                    } else {
                        //写入"[引用]"文本段
                        if(quoteCutTagSegBytes == null) {
                            SimpleBuffer cutTag = new SimpleBuffer();
                            TextSegPacker.packText("[引用]", cutTag);
                            quoteCutTagSegBytes = cutTag.toByteArray();
                        }

                        wrappedBuff.writeBytes(quoteCutTagSegBytes);
                    }

                    break;
                default:
                    // Any other segment is copied back unchanged as its type byte, its getData()
                    // bytes and its payload.
                    wrappedBuff.writeByte((byte)seg.getType());
                    wrappedBuff.writeBytes(seg.getData());
                    wrappedBuff.writeBytes( seg.getPayload() );
                    break;
            }
        }

        return wrappedBuff.toByteArray();
    }

    private static byte[] extractQuoteSegment(byte[] data, int index) {
        // index counts 0x10 segments from 1. An index of 0 or below, or no matching segment,
        // returns the whole data.
        if(data == null || data.length == 0 || index <= 0) {
            AppLogger.logInfo("QuotePacker, data = null");
            return data;
        }

        ArrayList<MsgBuffer> segArr = SegmentParser.splitTags(data);
        if(segArr == null || segArr.size() == 0) {
            AppLogger.logInfo("QuotePacker, no segArr");
            return data;
        }

        byte[] quoteData = data;
        for(int i=0; i<segArr.size(); i++) {
            MsgBuffer seg = segArr.get(i);
            AppLogger.logInfo("QuotePacker, segType = " + seg.getType());
            if(seg.getType() == 0x10) {
                // Only top-level segments are counted. Example: with segments [text, 0x10 A, 0x10
                // B] and index 2, A lowers index to 1 and B's payload is returned.
                if(index == 1) {
                    return seg.getPayload();
                } else {
                    index -= 1;
                }
            }
        }

        return quoteData;
    }

    private static byte[] prependQuoteTitle(byte[] data, String name, int timestamp, ChatMessage msg, boolean appendSeparator) {
        // A null or empty name means no title and also no separator, since only this method adds
        // either one.
        if(data == null || name == null || name.equals("")) {
            return data;
        }

        SimpleBuffer wrappedBuff = new SimpleBuffer();

        // The title is the name, a space, the timestamp (in seconds) formatted as yyyy-MM-dd
        // HH:mm:ss, and a newline. It is packed as chat data, like the separator.
        String title = name + " " + TimeUtil.formatSeconds(timestamp, "yyyy-MM-dd HH:mm:ss") + "\n";
        byte[] titleBytes = ChatDataPacker.packChatData(title, msg);
        byte[] sepSegBytes = ChatDataPacker.packChatData("\n", msg);

        wrappedBuff.writeBytes(titleBytes);
        wrappedBuff.writeBytes(data);

        //非最后一段才附加分隔符
        if(appendSeparator) {
            wrappedBuff.writeBytes(sepSegBytes);
        }

        return wrappedBuff.toByteArray();
    }

    /**
     * 打包引用消息，在被引用消息的段落前带上发送者和消息时间
     * @param spanStr 引用span字符串
     * @param smb 输出缓冲区
     * @param msg 当前消息
     */
    public static void packQuote(String spanStr, SimpleBuffer smb, ChatMessage msg) {
        CoService co = msg.getService();

        QuoteCopyMgr.QuoteDataHolder holder = new QuoteCopyMgr.QuoteDataHolder();
        holder.parseSpanStr(spanStr);
        String ownerHashkey = holder.getOwnerHashkey();
        String newerHashkey = holder.getNewerHashkey();
        ArrayList<BaseQuoteDataInfo> quoteInfo = holder.getBaseQuoteInfo();
        int comFrom = holder.getComFrom();

        ArrayList<byte[]> datas = new ArrayList<>();
        int totalLen = 0;
        // Blocks are built in quoteInfo order and kept in datas, so the total length is known
        // before merging.
        for(int i=0; i<quoteInfo.size(); i++) {
            BaseQuoteDataInfo di = quoteInfo.get(i);
            String srcName = di.getChatObjName();
            String fingerPrint = di.getFingerprint();
            int index = di.getQuoteIndex();

            ChatMessage srcMsg = co.getDataManager().getMsgTable(ownerHashkey).findByFingerprint(co, fingerPrint);
            // For comFrom 0, a failed fingerprint lookup falls back to the old fingerprint, then
            // to the chat message manager. For 1 and 2, the table result is replaced by the
            // pending message with that id. Other values keep the table result.
            switch (comFrom) {
                case 0:
                    if(srcMsg == null) {
                        srcMsg = co.getDataManager().getMsgTable(ownerHashkey).findByOldFingerprint(co, fingerPrint);
                    }
                    if(srcMsg == null) {
                        srcMsg = co.getChatMsgManager().findMsgByFingerprint(fingerPrint);
                    }
                    break;
                case 1:
                case 2:
                    srcMsg = co.getChatMsgManager().getPendingMsgs().getById(fingerPrint);
                    break;
            }


            // A single unresolved quote aborts the whole call: blocks already built are discarded
            // and nothing is written to smb.
            if(srcMsg == null) {
                return;
            }

            srcMsg.parseData();

            //附加图片
            String imgList = srcMsg.buildImageList();
            AppLogger.logInfo("QuoteSegPacker, imageUrl=" + imgList);
            if(imgList != null && !imgList.equals("")){
                // The image list is split on '|' into entries and each entry on ','. Only two-part
                // entries are saved, keyed by the thumbnail name without its extension, under
                // newerHashkey.
                String[] images = imgList.split("\\|");

                for(String image: images){
                    String[] kv = image.split(",");
                    if(kv.length == 2) {
                        String thumbName = ThumbImageDownloadTask.stripExtension(kv[0]);
                        co.getDataManager().getResUrlDb(newerHashkey).saveResUrl(thumbName, newerHashkey, kv[1], "");
                    }
                }
            }

            byte[] data = srcMsg.getPayload();

            // A positive index quotes only that nested quote of the source message, and such a
            // block gets no title.
            if(index > 0) {
                //提取指定的引用段
                data = extractQuoteSegment(data, index);
            }

            int timestamp = srcMsg.getTimestamp();

            String chatObjectName = srcName;
            // Without a stored name, the sender is looked up with object type 99 when it is the
            // session's own uid and 0 otherwise.
            if(TextUtils.isEmpty(chatObjectName)) {
                int sendId = srcMsg.getSendId();
                int objectType = sendId == co.getSessionState().msgKey ? 99: 0;
                chatObjectName = co.getObjectManager().getObject(objectType, sendId ).getName();
            }

            //重新构造引用段，附加时间，整理层级
            data = buildQuoteBlock(data, chatObjectName, timestamp, index <= 0, i<quoteInfo.size() - 1, msg);

            datas.add(data);
            totalLen += data.length;
        }

        //合并片段
        byte[] quoteData = new byte[totalLen];
        int posIdx = 0;
        for(int i=0; i<datas.size(); i++) {
            byte[] data = datas.get(i);
            System.arraycopy(data, 0, quoteData, posIdx, data.length);
            posIdx += data.length;
        }

        smb.writeBytes(wrapQuoteSegment(quoteData));
    }
}
