/*
 * Caches the screen size in pixels and values derived from it, and converts between dp, sp and
 * pixels using the display metrics. The getters call init with the app instance first, so the
 * values are filled on first use. init does nothing once it has succeeded. If the window manager
 * or display is missing it returns without setting initialized, which keeps the defaults of 1 and
 * lets a later call retry. thirdWidth and quarterWidth are public fields read directly, so they
 * stay 0 until init has run.
 */
package com.selnotec.main.misc;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import com.selnotec.main.core.MainApp;

public class ScreenInfo
{

    private static boolean initialized = false;
    private static int screenWidth = 1;
    private static int screenHeight = 1;
    public static int thirdWidth;
    public static int quarterWidth;
    private static int quarterHeight;
    private static float picScale = 1.0F;

    public static void init(Context context)
    {
        if(initialized)
            return;
        WindowManager windowManager = (WindowManager)context.getSystemService("window");
        if(windowManager == null)
        {
            AppLogger.logError("debugTest", "CCScreenInfo,init, manager null");
            return;
        }
        Display display = windowManager.getDefaultDisplay();
        if(display == null)
        {
            AppLogger.logError("debugTest", "CCScreenInfo,init, display null");
            return;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        // Smaller of the dp-to-pixel ratios of both screen sides
        picScale = Math.min(toPixels(screenWidth, context) / screenWidth, toPixels(screenHeight, context) / screenHeight);
        float den = displayMetrics.density;
        // Rounded to the nearest pixel. A width of 1080 gives 356.9, which becomes 356.
        thirdWidth = (int)((float)screenWidth * 0.33F + 0.5F);
        // These are in plain pixels: 25% of each side, rounded. For example, a width of 1080
        // gives 270.
        quarterWidth = (int)((float)screenWidth * 0.25F + 0.5F);
        quarterHeight = (int)((float)screenHeight * 0.25F + 0.5F);
        initialized = true;
        AppLogger.logError("debugTest", "CCScreenInfo, init, screen size:X " + screenWidth + ",Y " + screenHeight + ",picScale:" + picScale + ", density:" + den + " , " + quarterWidth + " , " + quarterHeight + " , " + AppLogger.getCallerStackTrace());
    }

    /**
     * init runs first, so the first call fills the cache from the app context.
     */
    public static int getScreenWidth()
    {
        init(MainApp.getInstance());
        return screenWidth;
    }

    public static int getScreenHeight()
    {
        init(MainApp.getInstance());
        return screenHeight;
    }

    public static float getPicScale()
    {
        init(MainApp.getInstance());
        return picScale;
    }

    private static float toPixels(float dpSize, Context context)
    {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpSize, context.getResources().getDisplayMetrics());
    }

    public static int dpToPx(float dpSize, Context context)
    {
        // Rounded by adding 0.5. Example: 10dp at density 2.75 gives 27.5 + 0.5, so 28.
        return (int)(toPixels(dpSize, context) + 0.5F);
    }

    public static int pxToDp(float pxSize, Context context)
    {
        // Divides by the pixel size of 1dp and rounds. Example: 90px at density 3 gives 30.
        return (int)(pxSize / toPixels(1.0F, context) + 0.5F);
    }

    public static float spToPx(float spSize, Context context)
    {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spSize, context.getResources().getDisplayMetrics());
    }

    public static boolean isLargeScreen(Context context)
    {
        // Compares only the size bits of screenLayout, so both large and xlarge screens return
        // true.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
