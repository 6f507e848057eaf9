/*
 * Chooses camera preview and picture sizes and checks focus modes and picture formats against the
 * lists a camera reports. Both size pickers sort the given list in place by ascending width. Each
 * returns the first size wider than the threshold whose width/height ratio is within 0.2 of the
 * wanted ratio, and otherwise falls back to the size whose ratio is closest. The instance is a
 * lazily created singleton holding one shared comparator.
 */
package com.jallenia.videolib.util;

import android.hardware.Camera;
import android.hardware.Camera.Size;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraParamUtil {

    private static CameraParamUtil instance = null;
    private SizeComparator sizeComparator = new SizeComparator();

    private CameraParamUtil() {

    }

    public static CameraParamUtil getInstance() {
        if (instance == null) {
            instance = new CameraParamUtil();
            return instance;
        } else {
            return instance;
        }
    }

    /**
     * 根据给定的宽度和比例选择最合适的预览尺寸
     */
    public Size getPreviewSize(List<Size> pList, int th, float ratio) {
        // Example: sizes 640x480, 1280x720 and 1920x1080 with th 1000 and ratio 1.78 give
        // 1280x720, the narrowest size wide enough with a ratio of 1.78. The caller's list is
        // reordered by this sort.
        Collections.sort(pList, sizeComparator);
        int i = 0;
        for (Size s : pList) {
            if (s.width > th && isAspectRatioClose(s, ratio)) {
                LogUtil.logInfo("SHORT_VIDEO", "CameraParamUtil(getPreviewSize) : "
                        + " :w = " + s.width + " h = " + s.height);
                break;
            }
            i++;
        }
        // No size passed both tests, so the closest-ratio fallback decides; an empty list also
        // ends here, and get(0) then throws IndexOutOfBoundsException.
        if (i == pList.size()) {
            i = getClosestSize(pList, ratio);
            return pList.get(i);
        } else {
            return pList.get(i);
        }
    }

    /**
     * 根据给定的宽度和比例选择最合适的拍照尺寸
     *
     * @param th 最小宽度
     * @param ratio 宽/高比
     * @return Camera.Size
     */
    public Size getPictureSize(List<Size> pList, int th, float ratio) {
        // Same search as getPreviewSize; the caller's list is reordered too.
        Collections.sort(pList, sizeComparator);
        int i = 0;
        for (Size s : pList) {
            if (s.width > th && isAspectRatioClose(s, ratio)) {
                LogUtil.logInfo("SHORT_VIDEO", "CameraParamUtil(getPictureSize) "
                        + " :w = " + s.width + " h = " + s.height);
                break;
            }
            i++;
        }
        if (i == pList.size()) {
            i = getClosestSize(pList, ratio);
            return pList.get(i);
        } else {
            return pList.get(i);
        }
    }

    /**
     * 获取与给定的比例差距最小的下标
     *
     * @param list 列表
     * @param ratio 宽/高比
     * @return  int
     */
    private int getClosestSize(List<Size> list, float ratio) {
        // 100 is a starting bound that a normal ratio difference beats, so the first size becomes
        // the candidate.
        float max_ratio_delta = 100f;
        int result = 0;
        for (int i = 0; i < list.size(); i++) {
            Size s = list.get(i);
            float r = (float) (s.width) / (float) (s.height);
            float dr = ratio - r;
            // Strict less-than keeps the earliest, narrowest size on ties. Example: ratio 3.0
            // against 1.33 and 1.78 picks 1.78, with a difference of 1.22.
            if (Math.abs(dr) < max_ratio_delta) {
                max_ratio_delta = Math.abs(dr);
                result = i;
            }
        }
        return result;
    }

    /**
     * 判断是否与给定的比例接近（差值不超过0.2）
     */
    private boolean isAspectRatioClose(Camera.Size size, float ratio) {
        float r = (float) (size.width) / (float) (size.height);
        // Example: 1.6 against 1.78 differs by 0.18 and counts as close; 1.33 against 1.78 differs
        // by 0.45 and does not.
        return Math.abs(r - ratio) <= 0.2;
    }

    /**
     * 检查支持的聚焦模式
     *
     * @return boolean
     */
	public boolean isSupportedFocusMode(List<String> focusList, String findMode) {
        for (String mode : focusList) {
            // Exact, case-sensitive match against the reported mode names.
            if (findMode.equals(mode)) {
                LogUtil.logInfo("SHORT_VIDEO", "CameraParamUtil(isSupportedFocusMode) : supported" + findMode);
                return true;
            }
        }
        LogUtil.logInfo("SHORT_VIDEO", "CameraParamUtil(isSupportedFocusMode) :not supported" + findMode);
        return false;
    }

    /**
     * 判断是否支持指定的图片格式
     */
	public boolean isSupportedPictureFormat(List<Integer> supportedFormats, int format) {
        for (Integer i : supportedFormats) {
            if (format == i) {
                LogUtil.logInfo("SHORT_VIDEO", "CameraParamUtil(isSupportedPictureFormats) : Formats supported "
                        + format);
                return true;
            }
        }
        LogUtil.logInfo("SHORT_VIDEO", "CameraParamUtil(isSupportedPictureFormats) : Formats not supported "
                + format);
        return false;
    }

    /**
     * Orders sizes by width only, ascending. Equal widths compare as 0, and because
     * Collections.sort is stable they keep their reported order.
     */
    private static class SizeComparator implements Comparator<Camera.Size> {

        public int compare(Camera.Size lhs, Camera.Size rhs) {
            return compareWidth(lhs, rhs);
        }

        public int compareWidth(Camera.Size lhs, Camera.Size rhs) {
            return lhs.width == rhs.width ? 0 : (lhs.width > rhs.width ? 1
                    : -1);
        }

    }

}
