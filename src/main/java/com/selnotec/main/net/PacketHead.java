package com.selnotec.main.net;

/**
 * The 13-byte header of a received packet as CCProtocolHandler.handle parses it, and where the
 * packet starts in the read buffer.
 */
class PacketHead {
    int startPos;
    int packLen;
    int cmdId;
    int reserved;
    int param;
    byte flag;
}
