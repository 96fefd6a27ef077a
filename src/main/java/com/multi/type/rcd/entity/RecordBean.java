/*
 * A recorded file stored through LitePal, since it extends LitePalSupport: a numeric type, a name,
 * a local file path and a date string.
 */
package com.multi.type.rcd.entity;

import kotlin.jvm.internal.Intrinsics;

import org.litepal.crud.LitePalSupport;

/**
 * 文件录制Bean
 */
public class RecordBean extends LitePalSupport {

    private int type;// 类型

    private String name;// 名称

    private String filePath;// 本地路径

    private String date;// 日期

    /**
     * Every field starts with a value (empty strings, type 1), so the string getters return empty
     * text rather than null until set.
     */
    public RecordBean() {
        this.filePath = "";
        this.type = 1;
        this.name = "";
        this.date = "";
    }

    public final String getDate() {
        return this.date;
    }

    public final String getFilePath() {
        return this.filePath;
    }

    public final String getName() {
        return this.name;
    }

    public final int getType() {
        return this.type;
    }

    /**
     * Each string setter throws a NullPointerException on null, keeping the text fields non-null
     * after construction.
     */
    public final void setDate(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.date = str;
    }

    public final void setFilePath(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.filePath = str;
    }

    public final void setName(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.name = str;
    }

    public final void setType(int type) {
        this.type = type;
    }

}
