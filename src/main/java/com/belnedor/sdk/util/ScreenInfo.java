/*
 * Gives the screen size in pixels and a popup scale based on the shorter screen side.
 */
package com.belnedor.sdk.util;

import android.content.Context;

/**
 * 屏幕尺寸；弹窗按720像素短边的设计稿乘以getScale缩放
 */
public class ScreenInfo {

    private static final float DESIGN_SHORT_SIDE = 720f;

    private static ScreenInfo instance;

    public static ScreenInfo getInstance() {
        if (instance == null) {
            instance = new ScreenInfo();
        }
        return instance;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getScale(Context context) {
        // Example: a 1080 by 1920 screen gives 1080 / 720 = 1.5, and the same in landscape because
        // the shorter side is used.
        return Math.min(getScreenWidth(context), getScreenHeight(context)) / DESIGN_SHORT_SIDE;
    }

    public static boolean isPortrait(Context context) {
        return Utils.isPortrait(context);
    }
}
