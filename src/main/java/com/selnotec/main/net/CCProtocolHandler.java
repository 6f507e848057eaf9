/*
 * Splits received bytes into length-prefixed packets and hands each one to the protocol registered
 * for its command id, while also holding outgoing request buffers until they may be sent. handle()
 * parses 13-byte headers, turns on decryption when command 409 arrives, answers heartbeat packets
 * at once and queues the rest. For each queued packet it posts one dispatcher message, and each
 * message drains one packet through handlePackProtocol, which holds back most commands until login
 * finishes. On the send side, getRequestBuffer reads a queue gated by login state and the
 * decryption flag.
 */
package com.selnotec.main.net;

import com.selnotec.main.misc.IndexedDataCallback;
import com.selnotec.main.misc.MessageDispatcher;
import com.selnotec.main.protocol.BaseProtocol;
import com.selnotec.main.protocol.HeartbeatProtocol;

import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CCProtocolHandler {
    /**
     * Only these two states are compared. getRequestBuffer treats STATE_FINISH_LOGIN_INFO together
     * with decryption as permission to send any command.
     */
    private static final int STATE_INIT = 0;
    public static final int STATE_FINISH_LOGIN_INFO = 1;
    private int m_curState = STATE_INIT;

    // while set, queued packets are re-posted instead of being handled
    private boolean m_isProcessInLoginThread = false;
    // 该标志用于通知发送和接收包的协议需要额外的解密处理
    private boolean m_isNeedDecrypt = false;
    // 该标志用于通知打包协议需要额外的解密处理
    private boolean m_isPackNeedDecrypt = false;

    /**
     * Maps command id to handler. registerCCProtocol fills it, and handle() keeps only packets
     * whose id is present here.
     */
    private Map<Integer, BaseProtocol> m_protocolMap = null;
    private List<DataChunk> m_packProtocol = null;
    private List<WriteBuffer> m_sendTask = null;
    private MessageDispatcher m_handler = null;

    /**
     * Header size in bytes: 2 for length, 2 for command id, 4 reserved, 4 param and 1 flag, so 2 +
     * 2 + 4 + 4 + 1 = 13.
     */
    private static final int PACK_HEAD_LEN = 13;
    /**
     * Shared by every call to handle(). Its startPos is read after the loop to find where an
     * incomplete packet begins.
     */
    private PacketHead m_phead = new PacketHead();

    /**
     * create a pool instance to reuse ReadBuffer object
     */
    private ReadBufferPool m_rbPool = null;

    /**
     * a reusable ReadBuffer object used for handling heartbeat protocol data
     */
    private ReadBuffer m_rbHeartBit = null;

    /**
     * whether login has finished; once set, every received command is parsed
     */
    private boolean m_isFinishLogin = false;

    /**
     * command id of the last handled packet
     */
    private int m_preReceiveCMDs = 0;

    public CCProtocolHandler() {
        super();

        m_protocolMap = Collections.synchronizedMap(new Hashtable<Integer, BaseProtocol>());
        m_packProtocol = Collections.synchronizedList(new LinkedList<DataChunk>());
        m_sendTask = Collections.synchronizedList(new LinkedList<WriteBuffer>());
        m_handler = new MessageDispatcher();

        m_rbPool = new ReadBufferPool();
        m_rbPool.initialize();
        m_rbHeartBit = new ReadBuffer(null);

        // Each posted message drains at most one queued packet. While the login-thread flag is
        // set, the message is posted again instead, so queued packets wait without being lost.
        m_handler.register(new IndexedDataCallback() {
            @Override
            public void onItemEvent(int arg0, int arg1, Object arg2) {
                if (false != CCProtocolHandler.this.m_isProcessInLoginThread) {
                    CCProtocolHandler.this.m_handler.sendMessage(0, arg0, 0, null);
                    return;
                }
                CCProtocolHandler.this.handlePackProtocol();
            }
        });
    }

    /**
     * Takes the head of the queue. Returns true only when a registered protocol consumed the
     * packet, and false for an empty queue, a held-back command or an id with no handler.
     */
    public synchronized boolean handlePackProtocol() {
        if (0 < m_packProtocol.size()) {
            DataChunk packData;
            try {
                packData = m_packProtocol.get(0);
                m_packProtocol.remove(0);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                return false;
            }
            // not parsable yet: put it back and post it again
            if (!checkParseValid(packData.offset)) {
                m_packProtocol.add(0, packData);
                m_handler.sendMessage(0, packData.offset, 0, null);
                return false;
            }

            if (m_preReceiveCMDs != packData.offset) {
                m_preReceiveCMDs = packData.offset;
            }

            // The pooled buffer is released right after onHandle returns, so its contents are
            // valid only during that call.
            ReadBuffer buffer = (ReadBuffer) m_rbPool.acquire();
            buffer.setData(packData.data);
            BaseProtocol p = m_protocolMap.get(packData.offset);
            if (p != null) {
                p.onHandle(packData.length, buffer);

                // recycle current ReadBuffer instance
                m_rbPool.release(buffer);
                return true;
            }
        }
        return false;
    }

    /**
     * check whether current protocol need to be parsed
     */
    private boolean checkParseValid(int cmd) {
        if (512 == cmd
                || 513 == cmd
                || 515 == cmd
                || 2072 == cmd
                || 409 == cmd
                || 532 == cmd
                || m_isFinishLogin) {
            return true;
        }
        return false;
    }

    /**
     * check whether current protocol can be sent now
     */
    private boolean checkSendValid(int cmd) {
        if (409 == cmd
                || 512 == cmd
                || 515 == cmd
                || 2072 == cmd
                || 513 == cmd
                || ((m_curState == STATE_FINISH_LOGIN_INFO) && m_isNeedDecrypt)) {
            return true;
        }
        return false;
    }

    public void registerCCProtocol(BaseProtocol p) {
        m_protocolMap.put(p.getCmdID(), p);
        p.setCCProtocolHandler(this);
    }

    public BaseProtocol getCCProtocol(int offset) {
        return m_protocolMap.get(offset);
    }

    /**
     * Sets both flags, so handle() decrypts the rest of the current buffer on its next loop pass
     * and getRequestBuffer encrypts later outgoing buffers.
     */
    public void setNeedDecrypt(boolean is) {
        m_isNeedDecrypt = is;
        m_isPackNeedDecrypt = is;
    }

    /**
     * Returns to the pre-login state and drops pending sends, queued packets, posted messages and
     * pooled buffers.
     */
    public void clear() {
        clearSendTask();

        m_isFinishLogin = false;
        m_curState = STATE_INIT;
        m_handler.cancelAll();
        m_packProtocol.clear();

        m_rbPool.clear();
    }

    private boolean isNeedDecrypt() {
        return m_isNeedDecrypt;
    }

    public void setCurState(int state) {
        m_curState = state;
    }

    private synchronized void clearSendTask() {
        m_sendTask.clear();
    }

    public synchronized void request(WriteBuffer pack) {
        m_sendTask.add(pack);
    }

    /**
     * A request that may not be sent yet is moved to the tail and null is returned, even if later
     * requests could be sent; a later call tries the next one.
     */
    public synchronized WriteBuffer getRequestBuffer() {
        if (m_sendTask.size() == 0) {
            return null;
        }
        WriteBuffer buffer = m_sendTask.remove(0);

        if (!checkSendValid(buffer.getCmd())) {
            m_sendTask.add(buffer);
            return null;
        }

        if (isNeedDecrypt()) {
            buffer.encrypt();
        }

        return buffer;
    }

    public void setIsFinishLogin(boolean is) {
        m_isFinishLogin = is;
    }

    public boolean isFinishLogin() {
        return m_isFinishLogin;
    }

    public void setIsProcessInLoginThread(boolean is) {
        m_isProcessInLoginThread = is;
    }

    public boolean isProcessInLoginThread() {
        return m_isProcessInLoginThread;
    }

    /**
     * Returns true when at least one registered packet was queued or handled and the loop ran to
     * the end of the data without breaking on a truncated or malformed header. An empty buffer
     * returns false, and packets with unregistered ids are skipped.
     */
    public boolean handle(ReadBuffer ptrReadBuffer) {
        // position decryption starts from; afterwards the end of the last complete packet
        int pos = ptrReadBuffer.getPosition();
        // Parsing always restarts from offset 0, while pos keeps the entry position as the start
        // of decryption.
        if (pos > 0) {
            ptrReadBuffer.setPosition(0);
        }

        if (m_isNeedDecrypt) {
            m_isPackNeedDecrypt = true;
        }

        int packLen = 0;
        boolean isMissCmd = true;
        boolean isTruncated = false;
        int size = ptrReadBuffer.getLength();

        while (ptrReadBuffer.getPosition() < size) {
            // Runs once each time the flag is raised. With 40 bytes and a 20-byte command 409
            // packet at 0, pos becomes 20 and the flag is raised. The next pass then decrypts from
            // byte 20 onward and leaves the 409 packet as it was.
            if (m_isPackNeedDecrypt) {
                ptrReadBuffer.decryptFrom(pos);
                m_isPackNeedDecrypt = false;
            }

            int headPos = ptrReadBuffer.getPosition();
            m_phead.startPos = headPos;
            // With size 30 and a header starting at 20, 20 + 13 > 30, so the partial header is
            // kept for the next read.
            if (headPos + PACK_HEAD_LEN > size) {
                isMissCmd = true;
                isTruncated = true;
                break;
            }
            m_phead.packLen = ptrReadBuffer.readShort();
            m_phead.cmdId = ptrReadBuffer.readShort();
            m_phead.reserved = ptrReadBuffer.readInt();
            m_phead.param = ptrReadBuffer.readInt();
            m_phead.flag = ptrReadBuffer.readByte();

            packLen = m_phead.packLen;
            // A declared length below the header size cannot advance the cursor, so the loop stops
            // here.
            if (packLen < PACK_HEAD_LEN) {
                // malformed header: drop the remaining data
                isMissCmd = true;
                break;
            }
            pos = headPos + packLen;
            if (pos > size) {
                isMissCmd = true;
                isTruncated = true;
                break;
            }

            if (!isNeedDecrypt()) {
                if (m_phead.cmdId == 409) {
                    setNeedDecrypt(true);
                }
            }

            if (m_protocolMap.containsKey(m_phead.cmdId)) {
                // chunk.length carries the header's param field, not the payload size; the payload
                // itself is packLen - 13 bytes.
                int len = m_phead.packLen - PACK_HEAD_LEN;
                DataChunk chunk = new DataChunk();
                chunk.offset = m_phead.cmdId;
                chunk.length = m_phead.param;
                chunk.data = ptrReadBuffer.readBytes(len);

                if (chunk.offset == 1032) {
                    // heartbeat is handled right away on the reusable buffer
                    HeartbeatProtocol p = (HeartbeatProtocol) m_protocolMap.get(chunk.offset);
                    m_rbHeartBit.setData(chunk.data);
                    p.onHandle(chunk.length, m_rbHeartBit);
                } else {
                    m_packProtocol.add(chunk);
                    m_handler.sendMessage(0, chunk.offset, 0, null);
                }

                isMissCmd = false;
            }

            // seek cursor to the end of current packet
            ptrReadBuffer.setPosition(m_phead.startPos + m_phead.packLen);
        }

        // Only a truncated packet is carried over, moved to the start of the buffer from its
        // header offset. In every other case, including a malformed header, the buffer is reset.
        if (isTruncated) {
            // keep the incomplete packet for the next read
            ptrReadBuffer.moveDataToStart(m_phead.startPos);
        } else {
            ptrReadBuffer.reset(false);
        }
        return !isMissCmd;
    }
}
