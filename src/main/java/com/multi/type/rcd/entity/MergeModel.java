/*
 * Mutable holder for one audio clip placed into a merged file: the picked media item, the clip's
 * start and end times, its volume, and a MediaPlayer with a flag for whether it has been prepared.
 * The media item is fixed at construction and every other value is set by callers; nothing here
 * keeps the player and the flag in step.
 */
package com.multi.type.rcd.entity;

import android.media.MediaPlayer;

import com.doris.media.picker.model.MediaModel;

import kotlin.jvm.internal.Intrinsics;

/**
 * 文件合成插入的音频信息
 */
public final class MergeModel {

    private final MediaModel mediaModel;
    private int startTime;//片段开始时间
    private int endTime;//片段结束时间
    private float volume;//音量
    private boolean isPrepared;//是否初始化
    private MediaPlayer mediaPlayer;

    /**
     * A null media item throws a NullPointerException; volume starts at 1.0 while both times start
     * at 0.
     */
    public MergeModel(MediaModel mediaModel) {
        Intrinsics.checkNotNullParameter(mediaModel, "mediaModel");
        this.volume = 1.0f;
        this.mediaModel = mediaModel;
    }

    public int getEndTime() {
        return endTime;
    }

    public MediaModel getMediaModel() {
        return mediaModel;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public int getStartTime() {
        return startTime;
    }

    public float getVolume() {
        return volume;
    }

    public boolean isPrepared() {
        return isPrepared;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    public void setPrepared(boolean prepared) {
        this.isPrepared = prepared;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }
}
