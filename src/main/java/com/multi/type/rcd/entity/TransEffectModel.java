/*
 * One entry in the voice-changing effect list: an int flag, an image resource id and a name.
 */
package com.multi.type.rcd.entity;

import kotlin.jvm.internal.Intrinsics;

/**
 * 变声效果列表中的效果bean
 */
public final class TransEffectModel {

    private int flag;
    private int imgResId;
    private String name = "";

    public int getFlag() {
        return this.flag;
    }

    public int getImgResId() {
        return this.imgResId;
    }

    public String getName() {
        return this.name;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setImgResId(int imgResId) {
        this.imgResId = imgResId;
    }

    /**
     * Null throws a NullPointerException; name starts as an empty string, while flag and imgResId
     * default to 0.
     */
    public void setName(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.name = str;
    }
}
