/*
 * A descriptor registered for tag 0x06 that holds one predefined value and serializes to a fixed
 * three-byte form. Its equality and hash depend only on that value.
 */
package com.zallarix.record.googlecode.mp4parser.boxes.mp4.objectdescriptors;

import java.nio.ByteBuffer;

@Descriptor(tags = {0x6})
public class SLConfigDescriptor extends BaseDescriptor {
    int predefined;

    public void setPredefined(int predefined) {
        this.predefined = predefined;
    }

    /** Writes tag, size and the predefined value, one byte each. */
    public ByteBuffer toByteBuffer() {
        // Three bytes hold the tag, the size and the value, which is why getSize returns 3.
        ByteBuffer bb = ByteBuffer.allocate(3);
        com.zallarix.record.mp4.iso.ByteWriter.writeUInt8(bb, 6);
        // The size byte is 1 because only the predefined byte follows the header.
        com.zallarix.record.mp4.iso.ByteWriter.writeUInt8(bb, 1);
        com.zallarix.record.mp4.iso.ByteWriter.writeUInt8(bb, predefined);
        return bb;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("SLConfigDescriptor");
        sb.append("{predefined=").append(predefined);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SLConfigDescriptor that = (SLConfigDescriptor) o;

        // Only predefined is compared, and the inherited tag and sizeOfInstance are ignored.
        if (predefined != that.predefined) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return predefined;
    }

    public int getSize() {
        return 3;
    }
}
