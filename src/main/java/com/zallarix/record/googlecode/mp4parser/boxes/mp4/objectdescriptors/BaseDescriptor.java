/*
 * Abstract base for the object descriptors, holding the tag and instance size that subclasses
 * inherit and that toString prints.
 */
package com.zallarix.record.googlecode.mp4parser.boxes.mp4.objectdescriptors;

@Descriptor(tags = {0})
abstract public class BaseDescriptor {
    int tag;
    int sizeOfInstance;

    @Override
    public String toString() {
        return "BaseDescriptor" +
                "{tag=" + tag +
                ", sizeOfInstance=" + sizeOfInstance +
                '}';
    }
}
