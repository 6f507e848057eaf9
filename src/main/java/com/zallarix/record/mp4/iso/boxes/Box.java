package com.zallarix.record.mp4.iso.boxes;

import java.io.IOException;
import java.nio.channels.WritableByteChannel;

/**
 * One box of an MP4 file: its four-character type, its whole size and its bytes.
 */
public interface Box {

    String getType();

    /** Header and content, in bytes. */
    long getSize();

    void getBox(WritableByteChannel writableByteChannel) throws IOException;
}
