/*
 * Reads a stored JSON transcript, formats it into display text, writes it to a derived .txt path,
 * then shares that file from the main thread.
 */
package com.multi.type.rcd.fragment

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import app.util.FileUtils
import app.kf.crypto.SpeakerTextFormatter

import java.io.File

/**
 *  json_txt 转换为show_txt。
 */
    internal suspend fun convertJsonTxt2ShowTxt(jsonTxtPath: String, objectKey: String, fragment: FileFragment) {
        val rawText = FileUtils.readText(jsonTxtPath)
        val showTxtContent = SpeakerTextFormatter.buildDisplayText(rawText, true)
        val showTxtPath = SpeakerTextFormatter.buildStoragePath(objectKey,  ".txt", true)
        // An existing file is kept unchanged, so repeat calls reuse it.
        if(!File(showTxtPath).exists()){
            FileUtils.writeText(showTxtPath, showTxtContent)
        }
        withContext(Dispatchers.Main) {
            shareConvertedTxt(showTxtPath, fragment)
        }
    }
