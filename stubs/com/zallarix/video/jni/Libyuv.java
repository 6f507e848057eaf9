/*
 * Stand-in for the video library's libyuv wrapper (com.zallarix.video.jni.Libyuv; the native
 * library is not served), done in Java: a camera frame in NV21 is rotated, mirrored and scaled
 * into the encoder's planar (I420) or semi-planar (NV12) layout.
 */
package com.zallarix.video.jni;

public final class Libyuv {
    private Libyuv() {
    }

    public static boolean NV21ToI420(byte[] src, int width, int height, boolean flip, int rotate,
            byte[] dst, int dstWidth, int dstHeight) {
        return convert(src, width, height, flip, rotate, dst, dstWidth, dstHeight, false);
    }

    public static boolean NV21ToNV12(byte[] src, int width, int height, boolean flip, int rotate,
            byte[] dst, int dstWidth, int dstHeight) {
        return convert(src, width, height, flip, rotate, dst, dstWidth, dstHeight, true);
    }

    /**
     * Each destination pixel takes the nearest source pixel after turning the frame clockwise by
     * rotate degrees (0, 90, 180 or 270) and, with flip, mirroring it left to right. False when
     * the sizes don't fit the buffers.
     */
    private static boolean convert(byte[] src, int width, int height, boolean flip, int rotate,
            byte[] dst, int dstWidth, int dstHeight, boolean semiPlanar) {
        int frameSize = width * height;
        int dstSize = dstWidth * dstHeight;
        if (src == null || dst == null || width <= 0 || height <= 0 || dstWidth <= 0 || dstHeight <= 0
                || src.length < frameSize * 3 / 2 || dst.length < dstSize * 3 / 2 || rotate % 90 != 0) {
            return false;
        }
        boolean sideways = rotate % 180 != 0;
        int rotatedWidth = sideways ? height : width;
        int rotatedHeight = sideways ? width : height;
        int quarterTurns = ((rotate / 90) % 4 + 4) % 4;
        for (int y = 0; y < dstHeight; y++) {
            for (int x = 0; x < dstWidth; x++) {
                int sx = sourceX(x, y, dstWidth, dstHeight, rotatedWidth, rotatedHeight, width, height, quarterTurns, flip);
                int sy = sourceY(x, y, dstWidth, dstHeight, rotatedWidth, rotatedHeight, width, height, quarterTurns, flip);
                dst[y * dstWidth + x] = src[sy * width + sx];
                if ((x & 1) == 0 && (y & 1) == 0) {
                    int uv = frameSize + (sy / 2) * width + (sx / 2) * 2;
                    byte v = src[uv];
                    byte u = src[uv + 1];
                    int chroma = (y / 2) * (dstWidth / 2) + x / 2;
                    if (semiPlanar) {
                        int at = dstSize + (y / 2) * dstWidth + (x / 2) * 2;
                        dst[at] = u;
                        dst[at + 1] = v;
                    } else if (chroma < dstSize / 4) {
                        dst[dstSize + chroma] = u;
                        dst[dstSize + dstSize / 4 + chroma] = v;
                    }
                }
            }
        }
        return true;
    }

    private static int rotatedX(int x, int dstWidth, int rotatedWidth, boolean flip) {
        int rx = x * rotatedWidth / dstWidth;
        return flip ? rotatedWidth - 1 - rx : rx;
    }

    private static int sourceX(int x, int y, int dstWidth, int dstHeight, int rotatedWidth, int rotatedHeight,
            int width, int height, int quarterTurns, boolean flip) {
        int rx = rotatedX(x, dstWidth, rotatedWidth, flip);
        int ry = y * rotatedHeight / dstHeight;
        switch (quarterTurns) {
            case 1:
                return ry;
            case 2:
                return width - 1 - rx;
            case 3:
                return width - 1 - ry;
            default:
                return rx;
        }
    }

    private static int sourceY(int x, int y, int dstWidth, int dstHeight, int rotatedWidth, int rotatedHeight,
            int width, int height, int quarterTurns, boolean flip) {
        int rx = rotatedX(x, dstWidth, rotatedWidth, flip);
        int ry = y * rotatedHeight / dstHeight;
        switch (quarterTurns) {
            case 1:
                return height - 1 - rx;
            case 2:
                return height - 1 - ry;
            case 3:
                return rx;
            default:
                return ry;
        }
    }
}
