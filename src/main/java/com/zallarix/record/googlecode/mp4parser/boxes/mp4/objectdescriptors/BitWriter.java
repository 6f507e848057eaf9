package com.zallarix.record.googlecode.mp4parser.boxes.mp4.objectdescriptors;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * BitWriter writes bits into a ByteBuffer.
 */
public class BitWriter {
    int startPosition;
    int bitPosition = 0;
    private ByteBuffer buffer;

    public BitWriter(ByteBuffer bb) {
        this.buffer = bb;
        this.startPosition = bb.position();
    }

    /**
     * Writes the low numberOfBits of value, most significant bit first, into bytes counted from
     * startPosition. Bits are added into the existing byte, so the target bytes must start as
     * zero. Example: on a fresh buffer, writeBits(5, 3) gives shift 5 and the first byte becomes
     * 0xA0.
     */
    public void writeBits(int value, int numberOfBits) {
        assert value <= ((1 << numberOfBits) - 1) : String.format("Trying to write a value bigger (%s) than the number bits (%s) allows."
                + " Please mask the value before writing it and make your code is really working as intended.", value, ((1 << numberOfBits) - 1));
        int numberOfUnreadBitsInTmpByte = (8 - (bitPosition % 8));
        if (numberOfBits <= numberOfUnreadBitsInTmpByte) {
            byte currentByte = buffer.get(startPosition + (bitPosition / 8));
            int uCurrentByte = currentByte < 0 ? currentByte + 256 : currentByte;

            int shift = numberOfUnreadBitsInTmpByte - numberOfBits;

            uCurrentByte += value << shift;
            buffer.put(startPosition + (bitPosition / 8), (byte) (uCurrentByte > 127 ? uCurrentByte - 256 : uCurrentByte));
            bitPosition += numberOfBits;
        } else {
            // The value spans a byte boundary, so the high highBits bits fill this byte and the
            // low lowBits bits go on into the next. Example: at bitPosition 6, writing 4 bits
            // splits into 2 + 2.
            int highBits = numberOfUnreadBitsInTmpByte;
            int lowBits = numberOfBits - highBits;

            writeBits((value >> lowBits), highBits);
            writeBits(value & ((1 << lowBits) - 1), lowBits);
        }
        ((Buffer) buffer).position(startPosition + (bitPosition / 8) + ((bitPosition % 8) > 0 ? 1 : 0));
    }
}
