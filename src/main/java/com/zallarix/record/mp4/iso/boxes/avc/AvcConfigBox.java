/*
 * Builds the avcC box that carries H.264 decoder settings and SPS/PPS lists for an MP4 video
 * track. The setters copy values into a nested DecoderConfig. Its write method serialises them,
 * and its getContentSize computes the byte count that must match, with both methods used through
 * the AbstractBox content hooks. The high-profile extension block (chroma format, bit depths and
 * SPS extensions) is included only when hasExts is set and the profile is 100, 110, 122 or 144.
 */
package com.zallarix.record.mp4.iso.boxes.avc;

import com.zallarix.record.mp4.iso.ByteWriter;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * <h>avcC</h>
 * <p/>
 * 列入了解码器配置信息以及sps和pps参数信息。
 */
public final class AvcConfigBox extends com.zallarix.record.googlecode.mp4parser.AbstractBox {

    /**
     * Public and mutable; each setter below writes straight into this object.
     */
    public DecoderConfig config = new DecoderConfig();

    public AvcConfigBox() {
        super("avcC");
    }

    public void setConfigurationVersion(int configurationVersion) {
        config.configurationVersion = configurationVersion;
    }

    public void setAvcProfileIndication(int avcProfileIndication) {
        this.config.avcProfileIndication = avcProfileIndication;
    }

    public void setProfileCompatibility(int profileCompatibility) {
        this.config.profileCompatibility = profileCompatibility;
    }

    public void setAvcLevelIndication(int avcLevelIndication) {
        this.config.avcLevelIndication = avcLevelIndication;
    }

    /**
     * Only the low 2 bits are written, so meaningful values are 0 to 3.
     */
    public void setLengthSizeMinusOne(int lengthSizeMinusOne) {
        this.config.lengthSizeMinusOne = lengthSizeMinusOne;
    }

    /**
     * The list is stored as given, not copied, and it replaces the default empty list; later
     * changes to the caller's list affect what gets written.
     */
    public void setSequenceParameterSets(List<byte[]> sequenceParameterSets) {
        this.config.sequenceParameterSets = sequenceParameterSets;
    }

    public void setPictureParameterSets(List<byte[]> pictureParameterSets) {
        this.config.pictureParameterSets = pictureParameterSets;
    }

    public void setChromaFormat(int chromaFormat) {
        this.config.chromaFormat = chromaFormat;
    }

    public void setBitDepthLumaMinus8(int bitDepthLumaMinus8) {
        this.config.bitDepthLumaMinus8 = bitDepthLumaMinus8;
    }

    public void setBitDepthChromaMinus8(int bitDepthChromaMinus8) {
        this.config.bitDepthChromaMinus8 = bitDepthChromaMinus8;
    }

    public void setHasExts(boolean hasExts) {
        this.config.hasExts = hasExts;
    }

    /**
     * getContentSize returns config.getContentSize() and getContent writes config.write(), so any
     * field added to write needs the same bytes counted in getContentSize.
     */
    @Override
    public long getContentSize() {
        return this.config.getContentSize();
    }

    @Override
    public void getContent(ByteBuffer byteBuffer) {
        this.config.write(byteBuffer);
    }

    /**
     * Plain field holder for the avcC contents. It is written in a fixed order with some fields
     * packed into single bytes, and getContentSize must stay in step with write.
     */
    public static class DecoderConfig {

        // 版本
        public int configurationVersion;

        // sequence_parameter_set的profile_idc
        public int avcProfileIndication;

        // sequence_parameter_set的profile_compat
        public int profileCompatibility;

        // sequence_parameter_set的level_idc
        public int avcLevelIndication;

        //NALU的长度，值为nal长度 - 1；
        // 0：代表NALU的长度为1个字节；
        // 1：代表NALU的长度为2个字节；
        // 3：代表NALU的长度为4个字节；
        public int lengthSizeMinusOne;
        //保留位，值为'111b'

        public List<byte[]> sequenceParameterSets = new ArrayList<byte[]>();
        public List<byte[]> pictureParameterSets = new ArrayList<byte[]>();

        /**
         * Defaults to true, but the extension block is also gated on the profile value, so for
         * other profiles this flag has no effect.
         */
        public boolean hasExts = true;

        public int chromaFormat = 1;
        public int bitDepthLumaMinus8 = 0;
        public int bitDepthChromaMinus8 = 0;

        public List<byte[]> sequenceParameterSetExts = new ArrayList<byte[]>();

        /**
         * The reserved values are packed at fixed widths: reserved1 shares a byte with
         * lengthSizeMinusOne (6+2 bits), reserved2 shares one with the SPS count (3+5), and
         * reserved3 to reserved5 fill the three extension bytes.
         */
        public int reserved1 = 60;

        public int reserved2 = 7;

        public int reserved3 = 31;

        public int reserved4 = 31;

        public int reserved5 = 31;

        /**
         * Writes four single-byte fields, then two packed bytes, then each SPS with a 16-bit
         * length prefix, a PPS count byte, and each PPS with its own prefix. The bit widths in
         * each packed group add up to whole bytes.
         */
        public void write(ByteBuffer out) {

            ByteWriter.writeUInt8(out, configurationVersion);
            ByteWriter.writeUInt8(out, avcProfileIndication);
            ByteWriter.writeUInt8(out, profileCompatibility);
            ByteWriter.writeUInt8(out, avcLevelIndication);
            com.zallarix.record.googlecode.mp4parser.boxes.mp4.objectdescriptors.BitWriter bitWriterBuffer = new com.zallarix.record.googlecode.mp4parser.boxes.mp4.objectdescriptors.BitWriter(out);
            bitWriterBuffer.writeBits(reserved1, 6);
            bitWriterBuffer.writeBits(lengthSizeMinusOne, 2);
            bitWriterBuffer.writeBits(reserved2, 3);
            // The SPS count gets only 5 bits, so at most 31 sets can be described, while the PPS
            // count below gets a full byte.
            bitWriterBuffer.writeBits(sequenceParameterSets.size(), 5);
            for (byte[] bytes : sequenceParameterSets) {
                ByteWriter.writeUInt16(out, bytes.length);
                out.put(bytes);
            }
            ByteWriter.writeUInt8(out, pictureParameterSets.size());
            for (byte[] bytes : pictureParameterSets) {
                ByteWriter.writeUInt16(out, bytes.length);
                out.put(bytes);
            }
            if (hasExts) {
                if (avcProfileIndication == 100 || avcProfileIndication == 110 ||
                        avcProfileIndication == 122 || avcProfileIndication == 144) {
                    // A fresh BitWriter starts the second packed group directly after the PPS
                    // bytes, and its 6+2, 5+3 and 5+3 bits fill exactly three bytes.
                    bitWriterBuffer = new com.zallarix.record.googlecode.mp4parser.boxes.mp4.objectdescriptors.BitWriter(out);
                    bitWriterBuffer.writeBits(reserved3, 6);
                    bitWriterBuffer.writeBits(chromaFormat, 2);
                    bitWriterBuffer.writeBits(reserved4, 5);
                    bitWriterBuffer.writeBits(bitDepthLumaMinus8, 3);
                    bitWriterBuffer.writeBits(reserved5, 5);
                    bitWriterBuffer.writeBits(bitDepthChromaMinus8, 3);
                    ByteWriter.writeUInt8(out, sequenceParameterSetExts.size());

                    for (byte[] bytes : sequenceParameterSetExts) {
                        ByteWriter.writeUInt16(out, bytes.length);
                        out.put(bytes);
                    }
                }
            }
        }

        /**
         * 6 counts the four single-byte fields plus the two packed bytes. Each set adds its 2-byte
         * length plus its data, and the extra 1 is the PPS count byte. For example, one 10-byte
         * SPS and one 4-byte PPS at profile 66 give 6+12+1+6 = 25 bytes. At profile 100 the same
         * sets give 29, because the extension block adds 3 packed bytes plus a count byte.
         */
        public long getContentSize() {
            long size = 6;
            for (byte[] sequenceParameterSet : sequenceParameterSets) {
                size += 2 + sequenceParameterSet.length;
            }
            size++;
            for (byte[] pictureParameterSet : pictureParameterSets) {
                size += 2 + pictureParameterSet.length;
            }
            if (hasExts && (avcProfileIndication == 100 ||
                    avcProfileIndication == 110 ||
                    avcProfileIndication == 122 ||
                    avcProfileIndication == 144)) {
                size += 4;
                for (byte[] sequenceParameterSetExtRBSP : sequenceParameterSetExts) {
                    size += 2 + sequenceParameterSetExtRBSP.length;
                }
            }
            return size;
        }
    }
}
