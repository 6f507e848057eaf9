package com.selnotec.main;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaMuxer;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The device's MP4 writer and media readers (robolectric.properties: this class and
 * {@link Reader}). Robolectric's muxer writes the samples' bytes to the file, its extractor reads only
 * what a test registered, as one run of bytes without sample times. Here the muxer, when stopped, keeps
 * the file's tracks (format, and each sample with its time from the file's start and its flags) for
 * the extractor to read back sample by sample, and tells the metadata reader (Robolectric's, through
 * its registrations) the file's length, the video's size and its first picture (decoded by the
 * encoder's stand-in, {@link DeviceEncoder#unpack}; a grey level from its luma). The extractor also
 * reads an AAC file of ADTS frames (1024 samples a frame). install(): MediaPlayer knows the length of
 * a file the muxer wrote.
 */
@Implements(MediaMuxer.class)
public class DeviceMp4 extends ShadowMediaMuxer {
    private static final int[] RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};

    /** One track of a file: its format and its samples. */
    static final class Track {
        final MediaFormat format;
        final List<byte[]> samples = new ArrayList<>();
        final List<Long> times = new ArrayList<>();
        final List<Integer> flags = new ArrayList<>();

        Track(MediaFormat format) {
            this.format = format;
        }
    }

    private static final Map<String, List<Track>> files = new ConcurrentHashMap<>();

    @RealObject
    private MediaMuxer real;
    private String path;
    private final List<Track> tracks = new ArrayList<>();

    @Override
    @Implementation
    protected void __constructor__(String path, int format) throws IOException {
        super.__constructor__(path, format);
        this.path = path;
    }

    @Implementation
    protected int addTrack(MediaFormat format) {
        tracks.add(new Track(format));
        return reflector(Muxer.class, real).addTrack(format);
    }

    @Implementation
    protected void writeSampleData(int track, ByteBuffer buffer, MediaCodec.BufferInfo info) {
        ByteBuffer sample = buffer.duplicate();
        sample.limit(info.offset + info.size).position(info.offset);
        byte[] bytes = new byte[info.size];
        sample.get(bytes);
        Track t = tracks.get(track);
        t.samples.add(bytes);
        t.times.add(info.presentationTimeUs);
        t.flags.add(info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME);
        reflector(Muxer.class, real).writeSampleData(track, buffer, info);
    }

    /** The file is complete: its times start at its first sample; readers learn what it holds. */
    @Implementation
    protected void stop() {
        reflector(Muxer.class, real).stop();
        long start = tracks.stream().flatMap(t -> t.times.stream()).min(Long::compare).orElse(0L);
        for (Track t : tracks) {
            t.times.replaceAll(time -> time - start);
        }
        files.put(path, new ArrayList<>(tracks));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(lengthUs(tracks) / 1000));
        for (Track t : tracks) {
            if (t.format.getString(MediaFormat.KEY_MIME).startsWith("video/") && !t.samples.isEmpty()) {
                int width = t.format.getInteger(MediaFormat.KEY_WIDTH), height = t.format.getInteger(MediaFormat.KEY_HEIGHT);
                ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(width));
                ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(height));
                // the first frame, as the clip's picture (Robolectric's getFrameAtTime() asks for 1 us)
                ShadowMediaMetadataRetriever.addFrame(path, 1, picture(t.samples.get(0), width, height));
            }
        }
    }

    /** A file's length: the time of its last sample. */
    private static long lengthUs(List<Track> tracks) {
        long length = 0;
        for (Track t : tracks) {
            for (long time : t.times) {
                length = Math.max(length, time);
            }
        }
        return length;
    }

    /**
     * MediaPlayer's length of a file the muxer wrote, or of an AMR file or the app's sound (DeviceMicrophone), as the device's player reads it;
     * a file descriptor's source is its file and the offset in it ("path@offset").
     */
    static void install() {
        org.robolectric.shadows.util.DataSource.setFileDescriptorTransform((fd, offset) -> {
            try {
                return Files.readSymbolicLink(Paths.get("/proc/self/fd/" + org.robolectric.util.ReflectionHelpers.getField(fd, "fd"))) + "@" + offset;
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> {
            List<Track> written = files.get((String) org.robolectric.util.ReflectionHelpers.getField(source, "dataSource"));
            if (written != null) {
                return new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo((int) (lengthUs(written) / 1000), 0);
            }
            org.robolectric.shadows.ShadowMediaPlayer.MediaInfo amr = DeviceMicrophone.amrInfo(source);
            return amr != null ? amr : DeviceMicrophone.soundInfo(source);
        });
    }

    /** The picture of an H.264 frame: each pixel the grey of its luma. */
    private static Bitmap picture(byte[] frame, int width, int height) {
        try {
            byte[] yuv = DeviceEncoder.unpack(frame, width, height);
            int[] pixels = new int[width * height];
            for (int i = 0; i < pixels.length; i++) {
                int y = yuv[i] & 0xff;
                pixels[i] = 0xff000000 | (y << 16) | (y << 8) | y;
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (java.util.zip.DataFormatException e) {
            throw new IllegalStateException("not a frame of the device's encoder", e);
        }
    }

    @ForType(MediaMuxer.class)
    interface Muxer {
        @Direct
        int addTrack(MediaFormat format);

        @Direct
        void writeSampleData(int track, ByteBuffer buffer, MediaCodec.BufferInfo info);

        @Direct
        void stop();
    }

    /** The media extractor: the tracks of a file the muxer wrote, or of an ADTS AAC file; reads the selected track. */
    @Implements(MediaExtractor.class)
    public static class Reader {
        private List<Track> tracks = Collections.emptyList();
        private int[] next = new int[0];
        private int selected = -1;

        @Implementation
        protected void setDataSource(String path) throws IOException {
            List<Track> written = files.get(path);
            tracks = written != null ? written : adts(path);
            next = new int[tracks.size()];
        }

        private static List<Track> adts(String path) throws IOException {
            byte[] b = Files.readAllBytes(Paths.get(path));
            Track t = null;
            int i = 0;
            while (i + 7 <= b.length && (b[i] & 0xff) == 0xff && (b[i + 1] & 0xf0) == 0xf0) {
                int rate = RATES[(b[i + 2] >> 2) & 0xf];
                int channels = ((b[i + 2] & 1) << 2) | ((b[i + 3] >> 6) & 3);
                int length = ((b[i + 3] & 3) << 11) | ((b[i + 4] & 0xff) << 3) | ((b[i + 5] & 0xff) >> 5);
                int header = (b[i + 1] & 1) == 1 ? 7 : 9;
                if (t == null) {
                    t = new Track(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, rate, channels));
                }
                t.times.add(t.samples.size() * 1024 * 1000000L / rate);
                t.samples.add(Arrays.copyOfRange(b, i + header, i + length));
                t.flags.add(MediaExtractor.SAMPLE_FLAG_SYNC);
                i += length;
            }
            if (t == null) {
                throw new IOException("Failed to instantiate extractor.");
            }
            return Collections.singletonList(t);
        }

        @Implementation
        protected int getTrackCount() {
            return tracks.size();
        }

        @Implementation
        protected MediaFormat getTrackFormat(int index) {
            return tracks.get(index).format;
        }

        @Implementation
        protected void selectTrack(int index) {
            selected = index;
        }

        @Implementation
        protected void unselectTrack(int index) {
            selected = -1;
        }

        private boolean atSample() {
            return selected >= 0 && next[selected] < tracks.get(selected).samples.size();
        }

        @Implementation
        protected int readSampleData(ByteBuffer buffer, int offset) {
            if (!atSample()) {
                return -1;
            }
            byte[] sample = tracks.get(selected).samples.get(next[selected]);
            buffer.position(offset);
            buffer.put(sample);
            buffer.limit(offset + sample.length).position(offset);
            return sample.length;
        }

        @Implementation
        protected long getSampleTime() {
            return atSample() ? tracks.get(selected).times.get(next[selected]) : -1;
        }

        @Implementation
        protected int getSampleFlags() {
            return atSample() ? tracks.get(selected).flags.get(next[selected]) : -1;
        }

        @Implementation
        protected boolean advance() {
            if (!atSample()) {
                return false;
            }
            next[selected]++;
            return atSample();
        }

        @Implementation
        protected void release() {
            tracks = Collections.emptyList();
        }
    }
}
