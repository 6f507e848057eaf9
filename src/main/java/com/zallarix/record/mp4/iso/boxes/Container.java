package com.zallarix.record.mp4.iso.boxes;

import java.util.List;

/**
 * A box that holds child boxes after its own fields.
 */
public interface Container {

    List<Box> getBoxes();
}
