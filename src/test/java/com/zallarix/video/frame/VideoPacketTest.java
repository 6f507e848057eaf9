package com.zallarix.video.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zallarix.video.api.PacketSink;
import com.zallarix.video.decode.SinkFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The video packet format (SrsAvFrame out, ReceiveFrame in) and the receiver's frame order rule. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoPacketTest {

    private static ReceiveFrame sendAndReceive(int seq, boolean key, byte[] payload) {
        SrsAvFrame sent = SrsAvFrame.obtain(4, 2);
        sent.fill(payload, payload.length, 77, key, 4, 2, seq, 123456L);
        ReceiveFrame received = ReceiveFrame.obtain();
        // The relay keeps the sender's 4-byte guard in front of the header.
        received.parseHeader(sent.getData(), sent.getDataLength(), true);
        sent.recycle();
        return received;
    }

    @Test
    public void headerWrittenBySenderReadsBackAtTheReceiver() {
        byte[] payload = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
        ReceiveFrame key = sendAndReceive(513, true, payload);
        assertTrue(key.isKeyFrame());
        assertEquals(513, key.getSequenceNumber());
        assertEquals(123456L, key.getTimeStamp());
        assertEquals(4, key.getRealWidth());
        assertEquals(2, key.getRealHeight());
        assertEquals(payload.length, key.getDataLength());
        assertEquals(12, key.getData()[11]);
        key.recycle();

        // Other frames carry no size, so their payload starts 8 bytes earlier.
        ReceiveFrame delta = sendAndReceive(514, false, payload);
        assertFalse(delta.isKeyFrame());
        assertEquals(514, delta.getSequenceNumber());
        assertEquals(payload.length, delta.getDataLength());
        assertEquals(1, delta.getData()[0]);
        delta.recycle();

        // A packet shorter than a header is rejected.
        ReceiveFrame cut = ReceiveFrame.obtain();
        cut.parseHeader(new byte[10], 10, true);
        assertEquals(0, cut.getDataLength());
    }

    @Test
    public void receiverDropsFramesAfterAGapUntilTheNextKeyFrame() throws Exception {
        final List<Integer> decoded = Collections.synchronizedList(new ArrayList<Integer>());
        final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
        SinkFactory sink = new SinkFactory() {
            @Override
            public void decodeFrame(ReceiveFrame frame) {
                decoded.add(frame.getSequenceNumber());
            }

            @Override
            public void closeDecoder() {
            }

            @Override
            public void onRelease() {
            }
        };
        sink.setCallback(new PacketSink.Callback() {
            @Override
            public void onStartDropFrame(int lastSeq, int seq) {
                reports.add("dropped " + lastSeq + "-" + seq);
            }

            @Override
            public void onFrame(YuvFrame frame) {
            }

            @Override
            public void onEndDropFrame(int seq) {
                reports.add("key " + seq);
            }
        });
        byte[] payload = {0, 0};
        int[][] frames = {{0, 1}, {1, 0}, {3, 0}, {4, 0}, {5, 1}, {6, 0}};
        for (int[] f : frames) {
            sink.push(sendAndReceive(f[0], f[1] == 1, payload));
        }
        sink.start();
        for (int i = 0; i < 100 && decoded.size() < 4; i++) {
            Thread.sleep(20);
        }
        sink.release();
        assertEquals(Arrays.asList(0, 1, 5, 6), decoded);
        assertEquals(Arrays.asList("dropped 1-3", "key 5"), reports);
    }

    @Test
    public void sentFrameRecycledAfterASizeChangeIsNotHandedOutForTheNewSize() {
        SrsAvFrame small = SrsAvFrame.obtain(4, 2);
        SrsAvFrame large = SrsAvFrame.obtain(8, 4);
        small.recycle();
        large.recycle();
        byte[] payload = new byte[8 * 4 * 3 / 2];
        payload[payload.length - 1] = 9;
        SrsAvFrame frame = SrsAvFrame.obtain(8, 4);
        frame.fill(payload, payload.length, 77, true, 8, 4, 1, 1000L);
        assertEquals(payload.length + 24, frame.getDataLength());
        assertEquals(9, frame.getData()[frame.getDataLength() - 1]);
        frame.recycle();
    }

    @Test
    public void decodedFrameRecycledAfterASizeChangeIsNotHandedOutForTheNewSize() {
        YuvFrame small = YuvFrame.obtain(4, 2);
        YuvFrame large = YuvFrame.obtain(8, 4);
        small.recycle();
        large.recycle();
        YuvFrame first = YuvFrame.obtain(8, 4);
        YuvFrame second = YuvFrame.obtain(8, 4);
        assertEquals(8, first.width);
        assertEquals(32, first.yPlane.length);
        assertEquals(8, second.width);
        assertEquals(32, second.yPlane.length);
        first.recycle();
        second.recycle();
    }
}
