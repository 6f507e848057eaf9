/*
 * Reports whether a talk state code counts as active, which holds only for the values 3 and 4.
 */
package com.selnotec.main.misc;

public class CallStateUtil {
    public static boolean isActiveState(int talkState) {
        return talkState == 3 || talkState == 4;
    }
}
