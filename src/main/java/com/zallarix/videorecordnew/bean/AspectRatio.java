/*
 * Three aspect-ratio choices as enum constants, with no values attached.
 */
package com.zallarix.videorecordnew.bean;

public enum AspectRatio {
    RATIO_4_3,
    RATIO_1_1,
    Ratio_16_9
}
