package com.zallarix.record.camera;

import android.media.MediaCodec;

import com.zallarix.record.googlecode.mp4parser.AbstractBox;
import com.zallarix.record.googlecode.mp4parser.boxes.mp4.objectdescriptors.SLConfigDescriptor;
import com.zallarix.record.googlecode.mp4parser.util.ByteBufferChannel;
import com.zallarix.record.mp4.iso.ByteWriter;
import com.zallarix.record.mp4.iso.boxes.Box;
import com.zallarix.record.mp4.iso.boxes.avc.AvcConfigBox;
import com.zallarix.record.mp4.iso.boxes.sampleentry.SampleEntry;
import com.zallarix.record.mp4.iso.boxes.sampleentry.VideoSampleEntry;
import com.zallarix.record.utils.CMediaFormat;
import com.zallarix.record.utils.RecorderLogger;
import com.zallarix.record.utils.media.MediaPacket;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes an H.264 track (100) and an AAC track (101) into one MP4 file: ftyp, then the samples in
 * mdat as they arrive, then moov with the sample tables when the recording stops. Video samples
 * come from the encoder in Annex B form (start codes); their SPS and PPS go into avcC and the other
 * NAL units are stored with 4-byte lengths.
 */
public class Mp4Muxer {
	private static final String TAG = "Mp4Muxer";
	public static final int VIDEO_TRACK = 100;
	public static final int AUDIO_TRACK = 101;
	public static final int ERROR_CREATE = 769;
	public static final int ERROR_WRITE = 770;
	private static final int MOVIE_TIMESCALE = 1000;

	public interface MuxerCallback {
		void onFileCreated(String fileId);

		void onStart();

		void onStop();

		void onFileComplete(String fileId, int width, int height, int durationMs);

		void onError(int errno);
	}

	private final Object lock = new Object();
	private MuxerCallback callback;
	private String fileId;
	private RandomAccessFile file;
	private FileChannel channel;
	private long mdatStart;
	private boolean paused;
	private Track video;
	private Track audio;

	/** The samples of one track: where each one lies in mdat, its size, time and key flag. */
	private static class Track {
		final int id;
		final int timescale;
		final CMediaFormat format;
		final List<Long> offsets = new ArrayList<Long>();
		final List<Integer> sizes = new ArrayList<Integer>();
		final List<Long> deltas = new ArrayList<Long>();
		final List<Integer> syncSamples = new ArrayList<Integer>();
		final List<byte[]> sps = new ArrayList<byte[]>();
		final List<byte[]> pps = new ArrayList<byte[]>();
		long lastTimeUs = -1;
		boolean gap;

		Track(int id, int timescale, CMediaFormat format) {
			this.id = id;
			this.timescale = timescale;
			this.format = format;
		}

		/** The time since the previous sample, in this track's timescale; a pause is cut out. */
		void addSample(long offset, int size, long timeUs, boolean sync) {
			if (lastTimeUs >= 0) {
				long delta = (timeUs - lastTimeUs) * timescale / 1000000L;
				if (gap || delta < 0) {
					delta = deltas.isEmpty() ? 0 : deltas.get(deltas.size() - 1);
				}
				deltas.add(delta);
			}
			gap = false;
			lastTimeUs = timeUs;
			offsets.add(offset);
			sizes.add(size);
			if (sync) {
				syncSamples.add(offsets.size());
			}
		}

		/** The last sample lasts as long as the one before it. */
		long duration() {
			long sum = 0;
			for (long delta : deltas) {
				sum += delta;
			}
			return deltas.isEmpty() ? sum : sum + deltas.get(deltas.size() - 1);
		}
	}

	public void setCallback(MuxerCallback callback) {
		this.callback = callback;
	}

	/**
	 * Opens the file at fileId, writes ftyp and the mdat header; either format may be null when
	 * the recording has no such track.
	 */
	public void start(String fileId, CMediaFormat videoFormat, CMediaFormat audioFormat) {
		synchronized (lock) {
			this.fileId = fileId;
			video = videoFormat == null ? null : new Track(1, 90000, videoFormat);
			audio = audioFormat == null ? null : new Track(2, audioFormat.sampleRate, audioFormat);
			paused = false;
			try {
				file = new RandomAccessFile(fileId, "rw");
				file.setLength(0);
				channel = file.getChannel();
				ByteBuffer ftyp = ByteBuffer.allocate(32);
				ByteWriter.writeUInt32(ftyp, 32);
				ByteWriter.writeFourCC(ftyp, "ftyp");
				ByteWriter.writeFourCC(ftyp, "isom");
				ByteWriter.writeUInt32(ftyp, 512);
				for (String brand : new String[]{"isom", "iso2", "avc1", "mp41"}) {
					ByteWriter.writeFourCC(ftyp, brand);
				}
				ftyp.flip();
				channel.write(ftyp);
				mdatStart = channel.position();
				ByteBuffer mdat = ByteBuffer.allocate(8);
				ByteWriter.writeUInt32(mdat, 0);
				ByteWriter.writeFourCC(mdat, "mdat");
				mdat.flip();
				channel.write(mdat);
			} catch (IOException e) {
				RecorderLogger.logWarnThrowable(TAG, "create " + fileId, e);
				close();
				notifyError(ERROR_CREATE);
				return;
			}
		}
		if (callback != null) {
			callback.onFileCreated(fileId);
			callback.onStart();
		}
	}

	public void pause() {
		synchronized (lock) {
			paused = true;
		}
	}

	public void resume() {
		synchronized (lock) {
			if (paused) {
				paused = false;
				if (video != null) {
					video.gap = true;
				}
				if (audio != null) {
					audio.gap = true;
				}
			}
		}
	}

	/**
	 * Appends one sample of track 100 or 101 to mdat and recycles the packet. Codec config
	 * buffers are not samples: the video one gives avcC its SPS and PPS, the audio one is already
	 * known from the format.
	 */
	public void writeSampleData(int trackIndex, ByteBuffer data, MediaPacket packet) {
		boolean failed = false;
		synchronized (lock) {
			Track track = trackIndex == VIDEO_TRACK ? video : trackIndex == AUDIO_TRACK ? audio : null;
			if (channel != null && track != null && !paused && data != null) {
				ByteBuffer src = data.duplicate();
				src.position(packet.offset);
				src.limit(packet.offset + packet.size);
				boolean config = (packet.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
				try {
					if (track == video) {
						ByteBuffer sample = toLengthPrefixed(src, track);
						if (!config && sample.remaining() > 0) {
							boolean key = (packet.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0 || hasIdr(sample);
							track.addSample(channel.position(), sample.remaining(), packet.timestampUs, key);
							channel.write(sample);
						}
					} else if (!config && src.remaining() > 0) {
						track.addSample(channel.position(), src.remaining(), packet.timestampUs, true);
						channel.write(src);
					}
				} catch (IOException e) {
					RecorderLogger.logWarnThrowable(TAG, "write " + fileId, e);
					close();
					failed = true;
				}
			}
		}
		packet.recycle();
		if (failed) {
			notifyError(ERROR_WRITE);
		}
	}

	/**
	 * Writes moov, sets the size of mdat and closes the file. Reports the file with the video's
	 * width, height and length in ms. Does nothing when no file is open.
	 */
	public void stop() {
		int width;
		int height;
		int durationMs;
		String completed;
		synchronized (lock) {
			if (channel == null) {
				return;
			}
			try {
				long end = channel.position();
				ByteBuffer mdatSize = ByteBuffer.allocate(4);
				ByteWriter.writeUInt32(mdatSize, end - mdatStart);
				mdatSize.flip();
				channel.write(mdatSize, mdatStart);
				Box moov = buildMoov();
				channel.position(end);
				moov.getBox(channel);
			} catch (IOException e) {
				RecorderLogger.logWarnThrowable(TAG, "finish " + fileId, e);
				close();
				notifyError(ERROR_WRITE);
				return;
			}
			close();
			Track main = video != null ? video : audio;
			width = video != null ? video.format.width : 0;
			height = video != null ? video.format.height : 0;
			durationMs = main == null || main.timescale == 0 ? 0 : (int) (main.duration() * 1000 / main.timescale);
			completed = fileId;
		}
		if (callback != null) {
			callback.onStop();
			callback.onFileComplete(completed, width, height, durationMs);
		}
	}

	private void close() {
		try {
			if (file != null) {
				file.close();
			}
		} catch (IOException e) {
			RecorderLogger.logWarnThrowable(TAG, "close", e);
		}
		file = null;
		channel = null;
	}

	private void notifyError(int errno) {
		if (callback != null) {
			callback.onError(errno);
		}
	}

	/**
	 * Splits Annex B data at its start codes; SPS (7) and PPS (8) are kept for avcC, the other
	 * units get a 4-byte length each. Data without start codes is one unit.
	 */
	private static ByteBuffer toLengthPrefixed(ByteBuffer src, Track track) {
		byte[] bytes = new byte[src.remaining()];
		src.get(bytes);
		List<int[]> units = new ArrayList<int[]>();
		int start = -1;
		int i = 0;
		while (i + 2 < bytes.length) {
			if (bytes[i] == 0 && bytes[i + 1] == 0 && bytes[i + 2] == 1) {
				int end = i > 0 && bytes[i - 1] == 0 ? i - 1 : i;
				if (start >= 0) {
					units.add(new int[]{start, end});
				}
				i += 3;
				start = i;
			} else {
				i++;
			}
		}
		if (start < 0) {
			units.add(new int[]{0, bytes.length});
		} else {
			units.add(new int[]{start, bytes.length});
		}
		ByteBuffer out = ByteBuffer.allocate(bytes.length + 4 * units.size());
		for (int[] unit : units) {
			int length = unit[1] - unit[0];
			if (length <= 0) {
				continue;
			}
			int type = bytes[unit[0]] & 0x1F;
			byte[] nal = new byte[length];
			System.arraycopy(bytes, unit[0], nal, 0, length);
			if (type == 7 || type == 8) {
				List<byte[]> sets = type == 7 ? track.sps : track.pps;
				sets.clear();
				sets.add(nal);
			} else {
				ByteWriter.writeUInt32(out, length);
				out.put(nal);
			}
		}
		out.flip();
		return out;
	}

	private static boolean hasIdr(ByteBuffer sample) {
		ByteBuffer units = sample.duplicate();
		while (units.remaining() > 4) {
			int length = units.getInt();
			if (length <= 0 || length > units.remaining()) {
				return false;
			}
			if ((units.get(units.position()) & 0x1F) == 5) {
				return true;
			}
			units.position(units.position() + length);
		}
		return false;
	}

	private Box buildMoov() {
		long movieDuration = 0;
		int nextTrackId = 1;
		List<Track> tracks = new ArrayList<Track>();
		for (Track track : new Track[]{video, audio}) {
			if (track != null && !track.sizes.isEmpty()) {
				tracks.add(track);
				movieDuration = Math.max(movieDuration, track.duration() * MOVIE_TIMESCALE / track.timescale);
				nextTrackId = track.id + 1;
			}
		}
		ByteBuffer mvhd = fields(100);
		fullBoxHeader(mvhd, 0);
		ByteWriter.writeUInt32(mvhd, 0);
		ByteWriter.writeUInt32(mvhd, 0);
		ByteWriter.writeUInt32(mvhd, MOVIE_TIMESCALE);
		ByteWriter.writeUInt32(mvhd, movieDuration);
		ByteWriter.writeFixedPoint(mvhd, 1);
		ByteWriter.writeUInt16(mvhd, 0x0100);
		mvhd.put(new byte[10]);
		writeMatrix(mvhd, 0);
		mvhd.put(new byte[24]);
		ByteWriter.writeUInt32(mvhd, nextTrackId);
		Node moov = new Node("moov", fields(0)).add(new Node("mvhd", mvhd));
		for (Track track : tracks) {
			moov.add(buildTrak(track, track.duration() * MOVIE_TIMESCALE / track.timescale));
		}
		return moov;
	}

	private Box buildTrak(Track track, long movieDuration) {
		boolean isVideo = track == video;
		ByteBuffer tkhd = fields(84);
		fullBoxHeader(tkhd, 3);
		ByteWriter.writeUInt32(tkhd, 0);
		ByteWriter.writeUInt32(tkhd, 0);
		ByteWriter.writeUInt32(tkhd, track.id);
		ByteWriter.writeUInt32(tkhd, 0);
		ByteWriter.writeUInt32(tkhd, movieDuration);
		tkhd.put(new byte[8]);
		ByteWriter.writeUInt16(tkhd, 0);
		ByteWriter.writeUInt16(tkhd, 0);
		ByteWriter.writeUInt16(tkhd, isVideo ? 0 : 0x0100);
		ByteWriter.writeUInt16(tkhd, 0);
		writeMatrix(tkhd, isVideo ? track.format.rotation : 0);
		ByteWriter.writeFixedPoint(tkhd, isVideo ? track.format.width : 0);
		ByteWriter.writeFixedPoint(tkhd, isVideo ? track.format.height : 0);

		ByteBuffer mdhd = fields(24);
		fullBoxHeader(mdhd, 0);
		ByteWriter.writeUInt32(mdhd, 0);
		ByteWriter.writeUInt32(mdhd, 0);
		ByteWriter.writeUInt32(mdhd, track.timescale);
		ByteWriter.writeUInt32(mdhd, track.duration());
		ByteWriter.writeUInt16(mdhd, 0x55C4);
		ByteWriter.writeUInt16(mdhd, 0);

		String name = isVideo ? "VideoHandler" : "SoundHandler";
		ByteBuffer hdlr = fields(25 + name.length());
		fullBoxHeader(hdlr, 0);
		ByteWriter.writeUInt32(hdlr, 0);
		ByteWriter.writeFourCC(hdlr, isVideo ? "vide" : "soun");
		hdlr.put(new byte[12]);
		hdlr.put(name.getBytes());
		hdlr.put((byte) 0);

		ByteBuffer mediaHeader = fields(isVideo ? 12 : 8);
		fullBoxHeader(mediaHeader, isVideo ? 1 : 0);
		mediaHeader.put(new byte[isVideo ? 8 : 4]);

		ByteBuffer dref = fields(8);
		fullBoxHeader(dref, 0);
		ByteWriter.writeUInt32(dref, 1);
		ByteBuffer url = fields(4);
		fullBoxHeader(url, 1);

		Node minf = new Node("minf", fields(0))
				.add(new Node(isVideo ? "vmhd" : "smhd", mediaHeader))
				.add(new Node("dinf", fields(0)).add(new Node("dref", dref).add(new Node("url ", url))))
				.add(buildStbl(track, isVideo));
		Node mdia = new Node("mdia", fields(0))
				.add(new Node("mdhd", mdhd))
				.add(new Node("hdlr", hdlr))
				.add(minf);
		return new Node("trak", fields(0)).add(new Node("tkhd", tkhd)).add(mdia);
	}

	private Box buildStbl(Track track, boolean isVideo) {
		ByteBuffer stsdFields = fields(8);
		fullBoxHeader(stsdFields, 0);
		ByteWriter.writeUInt32(stsdFields, 1);
		Node stsd = new Node("stsd", stsdFields).add(isVideo ? videoEntry(track) : new AudioEntry(track.format));

		List<long[]> runs = new ArrayList<long[]>();
		List<Long> deltas = new ArrayList<Long>(track.deltas);
		deltas.add(deltas.isEmpty() ? 0 : deltas.get(deltas.size() - 1));
		for (long delta : deltas) {
			if (!runs.isEmpty() && runs.get(runs.size() - 1)[1] == delta) {
				runs.get(runs.size() - 1)[0]++;
			} else {
				runs.add(new long[]{1, delta});
			}
		}
		ByteBuffer stts = fields(8 + 8 * runs.size());
		fullBoxHeader(stts, 0);
		ByteWriter.writeUInt32(stts, runs.size());
		for (long[] run : runs) {
			ByteWriter.writeUInt32(stts, run[0]);
			ByteWriter.writeUInt32(stts, run[1]);
		}

		int count = track.sizes.size();
		ByteBuffer stsz = fields(12 + 4 * count);
		fullBoxHeader(stsz, 0);
		ByteWriter.writeUInt32(stsz, 0);
		ByteWriter.writeUInt32(stsz, count);
		for (int size : track.sizes) {
			ByteWriter.writeUInt32(stsz, size);
		}

		// One sample a chunk, so each sample's offset is its chunk's.
		ByteBuffer stsc = fields(20);
		fullBoxHeader(stsc, 0);
		ByteWriter.writeUInt32(stsc, 1);
		ByteWriter.writeUInt32(stsc, 1);
		ByteWriter.writeUInt32(stsc, 1);
		ByteWriter.writeUInt32(stsc, 1);

		ByteBuffer stco = fields(8 + 4 * count);
		fullBoxHeader(stco, 0);
		ByteWriter.writeUInt32(stco, count);
		for (long offset : track.offsets) {
			ByteWriter.writeUInt32(stco, offset);
		}

		Node stbl = new Node("stbl", fields(0)).add(stsd).add(new Node("stts", stts));
		if (isVideo) {
			ByteBuffer stss = fields(8 + 4 * track.syncSamples.size());
			fullBoxHeader(stss, 0);
			ByteWriter.writeUInt32(stss, track.syncSamples.size());
			for (int sample : track.syncSamples) {
				ByteWriter.writeUInt32(stss, sample);
			}
			stbl.add(new Node("stss", stss));
		}
		return stbl.add(new Node("stsz", stsz)).add(new Node("stsc", stsc)).add(new Node("stco", stco));
	}

	/** avc1 with its avcC; profile and level come from the SPS when there is one. */
	private static Box videoEntry(Track track) {
		VideoSampleEntry entry = new VideoSampleEntry("avc1");
		entry.setWidth(track.format.width);
		entry.setHeight(track.format.height);
		entry.setCompressorName("AVC Coding");
		AvcConfigBox avcC = new AvcConfigBox();
		byte[] sps = track.sps.isEmpty() ? null : track.sps.get(0);
		avcC.setConfigurationVersion(1);
		avcC.setAvcProfileIndication(sps != null && sps.length > 3 ? sps[1] & 0xFF : 66);
		avcC.setProfileCompatibility(sps != null && sps.length > 3 ? sps[2] & 0xFF : 0);
		avcC.setAvcLevelIndication(sps != null && sps.length > 3 ? sps[3] & 0xFF : 31);
		avcC.setLengthSizeMinusOne(3);
		avcC.setSequenceParameterSets(track.sps);
		avcC.setPictureParameterSets(track.pps);
		avcC.setHasExts(false);
		entry.addBox(avcC);
		return entry;
	}

	private static ByteBuffer fields(int size) {
		return ByteBuffer.allocate(size);
	}

	private static void fullBoxHeader(ByteBuffer bb, int flags) {
		ByteWriter.writeUInt32(bb, flags & 0xFFFFFF);
	}

	/** The display transform for a clockwise rotation of 0, 90, 180 or 270 degrees. */
	private static void writeMatrix(ByteBuffer bb, int rotation) {
		int a = 1, b = 0, c = 0, d = 1;
		switch ((rotation % 360 + 360) % 360) {
			case 90: a = 0; b = 1; c = -1; d = 0; break;
			case 180: a = -1; d = -1; break;
			case 270: a = 0; b = -1; c = 1; d = 0; break;
			default: break;
		}
		int[] matrix = {a << 16, b << 16, 0, c << 16, d << 16, 0, 0, 0, 0x40000000};
		for (int value : matrix) {
			bb.putInt(value);
		}
	}

	/** A box whose own fields are given in full, followed by its children. */
	private static class Node extends AbstractBox {
		private final ByteBuffer own;
		private final List<Box> children = new ArrayList<Box>();

		Node(String type, ByteBuffer own) {
			super(type);
			this.own = own;
		}

		Node add(Box child) {
			children.add(child);
			return this;
		}

		@Override
		protected long getContentSize() {
			long size = own.capacity();
			for (Box child : children) {
				size += child.getSize();
			}
			return size;
		}

		@Override
		protected void getContent(ByteBuffer byteBuffer) {
			ByteBuffer copy = own.duplicate();
			copy.clear();
			byteBuffer.put(copy);
			ByteBufferChannel channel = new ByteBufferChannel(byteBuffer);
			try {
				for (Box child : children) {
					child.getBox(channel);
				}
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** mp4a: AAC LC with an esds that holds the AudioSpecificConfig. */
	private static class AudioEntry extends SampleEntry {
		private static final int[] RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
		private final CMediaFormat format;

		AudioEntry(CMediaFormat format) {
			super("mp4a");
			this.format = format;
			byte[] sl = new byte[3];
			SLConfigDescriptor slConfig = new SLConfigDescriptor();
			slConfig.setPredefined(2);
			ByteBuffer slBytes = slConfig.toByteBuffer();
			slBytes.flip();
			slBytes.get(sl);
			int rateIndex = 4;
			for (int i = 0; i < RATES.length; i++) {
				if (RATES[i] == format.sampleRate) {
					rateIndex = i;
				}
			}
			byte[] asc = {(byte) ((2 << 3) | (rateIndex >> 1)), (byte) (((rateIndex & 1) << 7) | (format.channelCount << 3))};
			ByteBuffer esds = fields(4 + 5 + 15 + 2 + asc.length + sl.length);
			fullBoxHeader(esds, 0);
			esds.put(new byte[]{3, (byte) (3 + 15 + 2 + asc.length + sl.length), 0, 1, 0});
			esds.put(new byte[]{4, (byte) (13 + 2 + asc.length), 0x40, 0x15, 0, 0x18, 0});
			ByteWriter.writeUInt32(esds, 128000);
			ByteWriter.writeUInt32(esds, 128000);
			esds.put(new byte[]{5, (byte) asc.length});
			esds.put(asc);
			esds.put(sl);
			addBox(new Node("esds", esds));
		}

		@Override
		protected long getContentSize() {
			long size = 28;
			for (Box box : boxes) {
				size += box.getSize();
			}
			return size;
		}

		@Override
		protected void getContent(ByteBuffer byteBuffer) {
			writeEntryHeader(byteBuffer);
			byteBuffer.put(new byte[8]);
			ByteWriter.writeUInt16(byteBuffer, format.channelCount);
			ByteWriter.writeUInt16(byteBuffer, 16);
			ByteWriter.writeUInt32(byteBuffer, 0);
			ByteWriter.writeUInt32(byteBuffer, (long) format.sampleRate << 16);
			writeBoxes(byteBuffer);
		}
	}
}
