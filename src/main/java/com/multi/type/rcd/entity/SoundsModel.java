/*
 * Name and file path of one sound effect; both start as empty strings and the setters reject null
 * with a NullPointerException, so this class's own methods keep both non-null.
 */
package com.multi.type.rcd.entity;

import kotlin.jvm.internal.Intrinsics;

/**
 * 音效的数据实体类
 */
public final class SoundsModel {

    private String name;
    private String path;

    public SoundsModel() {
        this.name = "";
        this.path = "";
    }

    public String getName() {
        return this.name;
    }

    public String getPath() {
        return this.path;
    }

    public void setName(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.name = str;
    }

    public void setPath(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.path = str;
    }
}
