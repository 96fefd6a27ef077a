package com.multi.type.rcd

import android.app.Application
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.util.Log
import app.util.HttpInit
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import java.io.File
import org.litepal.LitePal
import update.UpdateAppUtils

/**
 * The application: the process-wide instance, the HTTP client set up by HttpInit, and the app's
 * working folders (each getter creates its folder).
 */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        // instance is set before the initialisers below run, so any of them can already read
        // App.instance.
        instance = this
        HttpInit.init(this)
        LitePal.initialize(this)
        UpdateAppUtils.init(this)
        // Requests whose subscriber has no error callback must not take the app down.
        RxJavaPlugins.setErrorHandler { Log.w("App", "undelivered Rx error", it) }
    }

    private fun folder(name: String): String {
        // getExternalFilesDir returns null when shared storage is unavailable; internal filesDir
        // is used then.
        val dir = File(getExternalFilesDir(null) ?: filesDir, name)
        // The result of mkdirs is ignored, because an existing folder also returns false. The path
        // is returned either way.
        dir.mkdirs()
        return dir.absolutePath
    }

    /**
     * An empty name gives the base files folder itself.
     */
    fun getBasePath(): String = folder("")

    fun getTxtBasePath(): String = folder("txt")

    /** PCM segments of a recording in progress. */
    fun getAppTempPath(): String = folder("temp")

    /** Finished recordings. */
    fun getAppRecordPath(): String = folder("record")

    /** Recordings continued from a cloud file. */
    fun getAppMultiTalkRecordPath(): String = folder("multiTalk")

    /** Intermediate files of edits and downloads. */
    val cachePath: String get() = folder("cache")

    /** Saved results (texts, converted audio). */
    val savePath: String get() = folder("save")

    fun getExtractDir(): String = folder("extract")

    fun getAudioDir(): String = folder("audio")

    fun copyToClipboard(text: String) {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(getString(R.string.app_name), text))
    }

    companion object {
        /**
         * Set only in onCreate. Reading it earlier throws UninitializedPropertyAccessException.
         */
        @JvmStatic
        lateinit var instance: App
            private set
    }
}
