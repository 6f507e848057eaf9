package cain.camera.record.recorder;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

/**
 * Whether this device can record with the GL recorder: it needs an H.264 encoder that takes its
 * input from a surface.
 */
public class RecorderSupport {

    public static boolean isSupported() {
        MediaCodecList list = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        for (MediaCodecInfo info : list.getCodecInfos()) {
            if (!info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (VideoWriter.MIME.equalsIgnoreCase(type)) {
                    for (int format : info.getCapabilitiesForType(type).colorFormats) {
                        if (format == MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
}
