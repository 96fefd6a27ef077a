/*
 * Turns a membership type code into its Chinese display label.
 */
package app.login.onepass;

import android.text.TextUtils;

public class MembershipNames {
    public static String getMembershipName(String vipType) {
        // Null is changed to empty before the switch, because switching on a null String throws;
        // empty and any unknown code such as "9" get the not-activated label.
        vipType = TextUtils.isEmpty(vipType) ? "" : vipType;
        return switch (vipType) {
            case "1" -> "月度会员";
            case "2" -> "季度会员";
            case "3" -> "6个月会员";
            case "4" -> "年度会员";
            case "5" -> "2年会员";
            case "6" -> "3年会员";
            case "0" -> "永久会员";
            case "7" -> "次卡";
            case "8" -> "天卡";
            default -> "未开通会员";
        };
    }
}
