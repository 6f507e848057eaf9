/*
 * Three-state flag with conversions to and from 0/1 integers and booleans. FALSE maps to 0, TRUE
 * maps to 1, and UNDEFINE maps to -1 on the way out.
 */
package com.selnotec.main.widget.ccenum;

public enum BooleanExtended {
    UNDEFINE,
    FALSE,
    TRUE;

    public static int getBooleanValue(BooleanExtended be){
        switch (be){
            case FALSE:
                return 0;
            case TRUE:
                return 1;
        }

        // Reached only for UNDEFINE, which yields -1. A null argument throws in the switch
        // instead.
        return -1;
    }

    public static BooleanExtended getBooleanExtended(int bv){
        switch (bv){
            case 0:
                return FALSE;

            case 1:
                return TRUE;
        }
        // Any other int, such as -1 or 2, becomes UNDEFINE.
        return UNDEFINE;
    }

    public static BooleanExtended getBooleanExtended(boolean b){
        return b?TRUE:FALSE;
    }

    public static BooleanExtended switchBooleanExtended(BooleanExtended be){
        // UNDEFINE toggles to TRUE, just as FALSE does.
        return be == TRUE?FALSE:TRUE;
    }
}
