/*
 * Answers which maker built the running device by comparing the brand string from DeviceInfo
 * against fixed upper-case names, and a few checks accept a second brand as well. Every method is
 * static and reads the brand again on each call, so nothing is cached or shared.
 */
package app.codeless.config.db;

import java.util.Locale;

public class DeviceBrandChecker {

    public static boolean isMeizu() {
        // Upper-casing with Locale.ROOT makes the match ignore case without depending on the
        // device's default locale, so "meizu" and "Meizu" both become "MEIZU".
        return "MEIZU".equals(DeviceInfo.getBrand().toUpperCase(Locale.ROOT));
    }

    public static boolean isHuawei() {
        return "HUAWEI".equals(DeviceInfo.getBrand().toUpperCase(Locale.ROOT));
    }

    public static boolean isOnePlus() {
        return "ONEPLUS".equals(DeviceInfo.getBrand().toUpperCase(Locale.ROOT));
    }

    public static boolean isLenovo() {
        return "LENOVO".equals(DeviceInfo.getBrand().toUpperCase(Locale.ROOT));
    }

    public static boolean isSamsung() {
        return "SAMSUNG".equals(DeviceInfo.getBrand().toUpperCase(Locale.ROOT));
    }

    public static boolean isAsus() {
        return "ASUS".equals(DeviceInfo.getBrand().toUpperCase(Locale.ROOT));
    }

    public static boolean isXiaomi() {
        // A brand of "BlackShark" also counts as Xiaomi here.
        return "XIAOMI".equals(DeviceInfo.getBrand().toUpperCase(Locale.ROOT))
                || "BLACKSHARK".equals(DeviceInfo.getBrand().toUpperCase(Locale.ROOT));
    }

    public static boolean isNubia() {
        return "NUBIA".equals(DeviceInfo.getBrand().toUpperCase(Locale.ROOT));
    }

    public static boolean isOppo() {
        // A brand of "realme" also counts as Oppo.
        return "OPPO".equals(DeviceInfo.getBrand().toUpperCase(Locale.ROOT))
                || "REALME".equals(DeviceInfo.getBrand().toUpperCase(Locale.ROOT));
    }

    public static boolean isVivo() {
        return "VIVO".equals(DeviceInfo.getBrand().toUpperCase(Locale.ROOT));
    }

    public static boolean isZte() {
        return "ZTE".equals(DeviceInfo.getBrand().toUpperCase(Locale.ROOT));
    }

    public static boolean isHonor() {

        // Honor has its own check, and isHuawei returns false for an "HONOR" brand.
        return "HONOR".equals(DeviceInfo.getBrand().toUpperCase(Locale.ROOT));
    }

}
