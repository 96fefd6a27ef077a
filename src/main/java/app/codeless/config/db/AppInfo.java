package app.codeless.config.db;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AppInfo {

    @Nullable
    public static volatile AppInfo sInstance;

    public static AppInfo getInstance() {

        if (null == sInstance) {

            synchronized (AppInfo.class) {
                if (null == sInstance) {
                    sInstance = new AppInfo();
                }
            }
        }

        return sInstance;

    }

    public PackageInfo packageInfo;

    public AppInfo() {

        packageInfo = null;
    }

    /**
     * A null context yields null, but a lookup failure yields an empty string.
     */
    public String getPackageName(@Nullable Context context) {

        if (context == null) {
            return null;
        }

        try {
            return context.getPackageName();
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * Returns null both for a null context and for any failure while loading the label.
     */
    public String getAppName(@Nullable Context context) {
        if (context == null) {
            return null;
        }

        try {
            return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Every failure path returns the literal "unknown", never null.
     */
    public String getVersionName(@Nullable Context context) {
        if (context == null) {
            return "unknown";
        }
        try {
            if (!loadPackageInfo(context)) {
                return "unknown";
            }
            return packageInfo.versionName;
        } catch (Throwable e) {
            return "unknown";
        }
    }

    /**
     * Returns -1 when the context is null or the package info cannot be loaded.
     */
    public int getVersionCode(@Nullable Context context) {
        if (context == null) {
            return -1;
        }

        try {
            if (!loadPackageInfo(context)) {
                return -1;
            }
            return packageInfo.versionCode;
        } catch (Throwable e) {
            return -1;
        }
    }

    /**
     * Caches the first PackageInfo it loads, so later calls never refresh it; a failed lookup
     * leaves the field null and gets retried next call.
     */
    public final synchronized boolean loadPackageInfo(@NonNull Context context) {
        try {
            if (null == packageInfo) {
                PackageManager pm = context.getPackageManager();
                packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            }
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public long getFirstInstallTime(@Nullable Context context) {
        if (context == null) {
            return -1;
        }

        try {
            if (!loadPackageInfo(context)) {
                return -1;
            }
            long firstInstallTime;
            // Install and update timestamps are read only on Gingerbread or later, and -1 is used
            // below that.
            if (InputValidator.isSdkAtLeast(Build.VERSION_CODES.GINGERBREAD)) {
                firstInstallTime = packageInfo.firstInstallTime;
            } else {
                firstInstallTime = -1;
            }

            return firstInstallTime;

        } catch (Throwable e) {
            return -1;
        }
    }

    public long getLastUpdateTime(@Nullable Context context) {
        if (context == null) {
            return -1;
        }

        try {
            if (!loadPackageInfo(context)) {
                return -1;
            }
            long lastUpdateTime;
            if (InputValidator.isSdkAtLeast(Build.VERSION_CODES.GINGERBREAD)) {
                lastUpdateTime = packageInfo.lastUpdateTime;
            } else {
                lastUpdateTime = -1;
            }

            return lastUpdateTime;

        } catch (Throwable e) {
            return -1;
        }
    }

}
