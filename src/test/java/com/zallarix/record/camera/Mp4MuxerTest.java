package com.zallarix.record.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.media.MediaCodec;

import com.zallarix.record.utils.CMediaFormat;
import com.zallarix.record.utils.RecorderLogger;
import com.zallarix.record.utils.media.MediaPacket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The MP4 file that the recorder's muxer writes: its box tree, sample tables and sample bytes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class Mp4MuxerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final byte[] SPS = {0x67, 0x42, (byte) 0xC0, 0x1F, 0x11};
    private static final byte[] PPS = {0x68, (byte) 0xCE, 0x3C, (byte) 0x80};
    private final int[] completed = new int[3];

    private Mp4Muxer startMuxer(File file) throws Exception {
        RecorderLogger.initLogger("test", tmp.newFolder().getPath(), "log.txt");
        Mp4Muxer muxer = new Mp4Muxer();
        muxer.setCallback(new Mp4Muxer.MuxerCallback() {
            public void onFileCreated(String fileId) { }
            public void onStart() { }
            public void onStop() { }
            public void onFileComplete(String fileId, int width, int height, int durationMs) {
                completed[0] = width;
                completed[1] = height;
                completed[2] = durationMs;
            }
            public void onError(int errno) {
                completed[0] = -errno;
            }
        });
        CMediaFormat video = new CMediaFormat();
        video.width = 640;
        video.height = 480;
        video.rotation = 90;
        CMediaFormat audio = new CMediaFormat();
        audio.sampleRate = 44100;
        audio.channelCount = 1;
        muxer.start(file.getPath(), video, audio);
        return muxer;
    }

    private static void write(Mp4Muxer muxer, int track, byte[] data, long timeUs, int flags) {
        MediaPacket packet = MediaPacket.obtain();
        packet.setInfo(0, data.length, timeUs, flags);
        packet.setBuffer(ByteBuffer.wrap(data));
        muxer.writeSampleData(track, packet.buffer, packet);
    }

    private static byte[] annexB(byte[]... units) {
        ByteBuffer bb = ByteBuffer.allocate(1000);
        for (byte[] unit : units) {
            bb.put(new byte[]{0, 0, 0, 1}).put(unit);
        }
        return Arrays.copyOf(bb.array(), bb.position());
    }

    /** Finds the first box of the path (e.g. "moov/trak/mdia") below [start, end) of the file. */
    private static int[] find(byte[] file, int start, int end, String path) {
        String[] parts = path.split("/", 2);
        int pos = start;
        while (pos + 8 <= end) {
            int size = ByteBuffer.wrap(file, pos, 4).getInt();
            String type = new String(file, pos + 4, 4);
            if (size < 8 || pos + size > end) {
                throw new AssertionError("bad box " + type + " at " + pos);
            }
            if (type.equals(parts[0])) {
                if (parts.length == 1) {
                    return new int[]{pos + 8, pos + size};
                }
                int childStart = pos + 8 + childOffset(type);
                return find(file, childStart, pos + size, parts[1]);
            }
            pos += size;
        }
        return null;
    }

    private static int childOffset(String type) {
        return type.equals("stsd") ? 8 : type.equals("avc1") ? 78 : type.equals("mp4a") ? 28 : type.equals("dref") ? 8 : 0;
    }

    private static List<Integer> ints(byte[] file, int[] box, int skip) {
        ByteBuffer bb = ByteBuffer.wrap(file, box[0] + skip, box[1] - box[0] - skip);
        List<Integer> out = new ArrayList<Integer>();
        while (bb.remaining() >= 4) {
            out.add(bb.getInt());
        }
        return out;
    }

    @Test
    public void recordingMakesAPlayableBoxTreeWithEverySampleWhereItsTablesSay() throws Exception {
        File file = new File(tmp.getRoot(), "clip.mp4");
        Mp4Muxer muxer = startMuxer(file);
        write(muxer, Mp4Muxer.VIDEO_TRACK, annexB(SPS, PPS), 0, MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
        byte[] idr = {0x65, 1, 2, 3, 4, 5};
        byte[] p1 = {0x41, 9, 9};
        byte[] p2 = {0x41, 8, 8, 8};
        write(muxer, Mp4Muxer.VIDEO_TRACK, annexB(idr), 0, 0);
        write(muxer, Mp4Muxer.AUDIO_TRACK, new byte[]{0x21, 0x10}, 10000, 0);
        write(muxer, Mp4Muxer.VIDEO_TRACK, annexB(p1), 40000, 0);
        write(muxer, Mp4Muxer.VIDEO_TRACK, annexB(p2), 80000, 0);
        muxer.stop();

        byte[] bytes = Files.readAllBytes(file.toPath());
        int[] ftyp = find(bytes, 0, bytes.length, "ftyp");
        assertEquals("isom", new String(bytes, ftyp[0], 4));
        int[] mdat = find(bytes, 0, bytes.length, "mdat");
        int[] moov = find(bytes, 0, bytes.length, "moov");
        assertEquals(bytes.length, moov[1]);

        // Video: SPS and PPS are in avcC, not in the samples; each sample is length-prefixed.
        int[] avcC = find(bytes, moov[0], moov[1], "trak/mdia/minf/stbl/stsd/avc1/avcC");
        assertNotNull(avcC);
        assertEquals(0x42, bytes[avcC[0] + 1]);
        assertEquals(1, bytes[avcC[0] + 5] & 0x1F);
        assertArrayEquals(SPS, Arrays.copyOfRange(bytes, avcC[0] + 8, avcC[0] + 8 + SPS.length));
        int[] stbl = find(bytes, moov[0], moov[1], "trak/mdia/minf/stbl");
        List<Integer> sizes = ints(bytes, find(bytes, stbl[0], stbl[1], "stsz"), 12);
        List<Integer> offsets = ints(bytes, find(bytes, stbl[0], stbl[1], "stco"), 8);
        assertEquals(Arrays.asList(4 + idr.length, 4 + p1.length, 4 + p2.length), sizes);
        int second = offsets.get(1);
        assertEquals(p1.length, ByteBuffer.wrap(bytes, second, 4).getInt());
        assertArrayEquals(p1, Arrays.copyOfRange(bytes, second + 4, second + 4 + p1.length));
        assertEquals(Arrays.asList(1, 1), ints(bytes, find(bytes, stbl[0], stbl[1], "stss"), 4));
        // 40 ms apart at 90 kHz: one run of three samples of 3600.
        assertEquals(Arrays.asList(1, 3, 3600), ints(bytes, find(bytes, stbl[0], stbl[1], "stts"), 4));
        for (int offset : offsets) {
            assertEquals(true, offset >= mdat[0] && offset < mdat[1]);
        }

        // Audio is the second track, with its frame inside mdat.
        int[] secondTrak = find(bytes, find(bytes, moov[0], moov[1], "trak")[1], moov[1], "trak");
        int[] audioStbl = find(bytes, secondTrak[0], secondTrak[1], "mdia/minf/stbl");
        assertNotNull(find(bytes, audioStbl[0], audioStbl[1], "stsd/mp4a/esds"));
        int audioOffset = ints(bytes, find(bytes, audioStbl[0], audioStbl[1], "stco"), 8).get(0);
        assertEquals(0x21, bytes[audioOffset]);

        assertEquals(640, completed[0]);
        assertEquals(480, completed[1]);
        assertEquals(120, completed[2]);
    }

    @Test
    public void samplesWhilePausedAreDroppedAndThePauseIsCutFromTheTimeline() throws Exception {
        File file = new File(tmp.getRoot(), "paused.mp4");
        Mp4Muxer muxer = startMuxer(file);
        write(muxer, Mp4Muxer.VIDEO_TRACK, annexB(new byte[]{0x65, 1}), 0, 0);
        write(muxer, Mp4Muxer.VIDEO_TRACK, annexB(new byte[]{0x41, 2}), 40000, 0);
        muxer.pause();
        write(muxer, Mp4Muxer.VIDEO_TRACK, annexB(new byte[]{0x41, 3}), 80000, 0);
        muxer.resume();
        write(muxer, Mp4Muxer.VIDEO_TRACK, annexB(new byte[]{0x41, 4}), 5000000, 0);
        muxer.stop();

        byte[] bytes = Files.readAllBytes(file.toPath());
        int[] moov = find(bytes, 0, bytes.length, "moov");
        int[] stbl = find(bytes, moov[0], moov[1], "trak/mdia/minf/stbl");
        assertEquals(3, ints(bytes, find(bytes, stbl[0], stbl[1], "stsz"), 12).size());
        assertEquals(Arrays.asList(1, 3, 3600), ints(bytes, find(bytes, stbl[0], stbl[1], "stts"), 4));
        // A track without samples is left out of moov.
        assertNull(find(bytes, find(bytes, moov[0], moov[1], "trak")[1], moov[1], "trak"));
        assertEquals(120, completed[2]);
    }

    @Test
    public void anUnwritableFileIsReportedAsTheCreateError() throws Exception {
        File dir = tmp.getRoot();
        startMuxer(dir).stop();
        assertEquals(-Mp4Muxer.ERROR_CREATE, completed[0]);
    }
}
