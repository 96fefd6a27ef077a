/*
 * Converts display metrics into pixel and dp sizes for laying out ads.
 */
package app.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtils {

    /**
     * 获得屏幕高度
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
        int screenHeight = dm.heightPixels;
        return screenHeight;
    }

    /**
     * 获得状态栏高度
     */
    public static float getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the system status_bar_height dimension, and 0 is returned if that resource is
        // absent.
        int resourceId = context.getApplicationContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getApplicationContext().getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 获得全屏高度
     */
    public static int getFullScreenHeight(Context context) {
        // The float sum is truncated to int; for example, 2340 + 72.0 gives 2412.
        return (int) (getScreenHeight(context) + getStatusBarHeight(context));
    }

    /**
     * 获得屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        return screenWidth;
    }

    /**
     * 像素转成设备独立像素
     */
    public static int pxToDp(final Context context, final float px) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds the result, and a density of 0 or less is treated as
        // 1; for example, 300 px at density 2.75 gives 109.
        return (int) ((px / (scale > 0 ? scale : 1)) + 0.5f);
    }

    /**
     * 获取设备独立像素宽度
     */
    public static float getScreenWidthDp(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // Unlike pxToDp, the result stays a float, so the added 0.5 remains; for example, 1080 px
        // at density 3 gives 360.5.
        float adImageWidthPx = context.getResources().getDisplayMetrics().widthPixels / (density > 0 ? density : 1) + 0.5f;
        return adImageWidthPx;
    }

}
