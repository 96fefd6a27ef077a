// Stand-in for the doris media picker's MediaUtils (com.doris.media.picker.utils): time text for
// the UI and for ffmpeg, and keeping the system media library in step with files the app writes,
// renames or deletes.
package com.doris.media.picker.utils

import android.content.Context
import android.media.MediaMetadataRetriever
import android.media.MediaScannerConnection
import android.webkit.MimeTypeMap
import com.doris.media.picker.model.MediaModel
import java.io.File
import java.util.Locale

object MediaUtils {

    /** "mm:ss", or "HH:mm:ss" when showHour, for a time in milliseconds. */
    @JvmStatic
    @JvmOverloads
    fun formatTime(time: Long, showHour: Boolean = false): String {
        val seconds = time / 1000
        return if (showHour) {
            String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
        } else {
            String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)
        }
    }

    @JvmStatic
    fun formatTime(time: Int): String = formatTime(time.toLong())

    /** A time in milliseconds as ffmpeg reads it: "HH:mm:ss.SSS", or "mm:ss.SSS" without showHour. */
    @JvmStatic
    fun formatCmdTime(time: Long, showHour: Boolean): String =
        formatTime(time, showHour) + String.format(Locale.US, ".%03d", time % 1000)

    /** Has the media library read the file at path again (added, changed or gone). */
    @JvmStatic
    fun scanFile(context: Context, path: String) {
        MediaScannerConnection.scanFile(context.applicationContext, arrayOf(path), null, null)
    }

    /** Deletes the file and drops it from the media library. */
    @JvmStatic
    fun deleteFile(context: Context, path: String): Boolean {
        val deleted = File(path).delete()
        scanFile(context, path)
        return deleted
    }

    /** Moves the file to newPath and updates the media library for both paths. */
    @JvmStatic
    fun renameMedia(context: Context, oldPath: String, newPath: String): Boolean {
        val renamed = File(oldPath).renameTo(File(newPath))
        scanFile(context, oldPath)
        scanFile(context, newPath)
        return renamed
    }

    /** Builds the MediaModel of the audio or video file at path and hands it to result. */
    @JvmStatic
    fun selectMedia(context: Context, path: String, result: (MediaModel) -> Unit) {
        val file = File(path)
        val extension = MimeTypeMap.getFileExtensionFromUrl(file.name).lowercase(Locale.US)
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: ""
        val model = MediaModel()
        model.path = path
        model.name = file.name
        model.size = file.length()
        model.type = if (mimeType.startsWith("video")) 2 else 3
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(path)
            model.duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                ?.toLongOrNull() ?: 0L
        } catch (e: RuntimeException) {
            // Not a readable media file: the duration stays 0.
        } finally {
            retriever.release()
        }
        result(model)
    }
}
