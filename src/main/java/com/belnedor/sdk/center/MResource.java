/*
 * Resolves resource ids at run time from a type name and a resource name, using
 * Resources.getIdentifier in the host app's package. Each typed getter only passes its own type
 * name, and a name that is not found yields id 0.
 */
package com.belnedor.sdk.center;

import android.content.Context;

/**
 * 按类型和名称取应用资源的id，使SDK的界面不依赖R类
 */
public class MResource {

    public static int getIdByName(Context context, String className, String name) {
        return context.getResources().getIdentifier(name, className, context.getPackageName());
    }

    public static int getIdById(Context context, String name) {
        return getIdByName(context, "id", name);
    }

    public static int getIdByLayout(Context context, String name) {
        return getIdByName(context, "layout", name);
    }

    public static int getIdByDrawable(Context context, String name) {
        return getIdByName(context, "drawable", name);
    }

    public static int getIdByStyle(Context context, String name) {
        return getIdByName(context, "style", name);
    }

    public static int getIdByColor(Context context, String name) {
        return getIdByName(context, "color", name);
    }

    /** 字符串资源的文字 */
    public static String getStringByString(Context context, String name) {
        // For an unknown name the id is 0, and getString then throws Resources.NotFoundException.
        return context.getResources().getString(getIdByName(context, "string", name));
    }
}
