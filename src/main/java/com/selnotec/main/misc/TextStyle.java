/*
 * Describes a text style by font name, size, flag and RGB color, shown by toString, and maps a
 * level to a font size.
 */
package com.selnotec.main.misc;

public class TextStyle {
    private String fontName;
    private int fontSize;
    private int flag;
    private int colorR;
    private int colorG;
    private int colorB;

    @Override
    public String toString() {
        return "[字体:" + fontName + ", 大小:" + fontSize + ", flag:" + flag + ", 颜色:" + "{" + colorR + "," + colorG + "," + colorB + "}]";
    }

    public static float sizeForLevel(int level) {
        switch (level) {
            case 0:
                return 22F;
            case 1:
                return 18F;
            case 2:
                return 12F;
            // Levels 0 to 2 give 22, 18 and 12; any other level, negatives included, gets 14.
            default:
                return 14F;
        }
    }
}
