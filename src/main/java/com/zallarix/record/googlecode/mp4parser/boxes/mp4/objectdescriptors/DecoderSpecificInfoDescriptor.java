/*
 * A descriptor registered for tag 0x05 that carries an opaque byte array, and whose printing,
 * equality and hash depend only on that array.
 */
package com.zallarix.record.googlecode.mp4parser.boxes.mp4.objectdescriptors;

import java.util.Arrays;

@Descriptor(tags = {0x05})
public class DecoderSpecificInfoDescriptor extends BaseDescriptor {
    byte[] bytes;

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("DecoderSpecificInfo");
        // A null array prints as the word null instead of being passed to the hex conversion.
        sb.append("{bytes=").append(bytes == null ? "null" : com.selnotec.main.misc.HexCodec.bytesToHex(bytes));
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DecoderSpecificInfoDescriptor that = (DecoderSpecificInfoDescriptor) o;

        // Compares array contents rather than references, and two descriptors whose arrays are
        // both null count as equal.
        if (!Arrays.equals(bytes, that.bytes)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Content-based hash that matches equals, with 0 for a null array.
        return bytes != null ? Arrays.hashCode(bytes) : 0;
    }
}
