package com.multi.type.rcd.util

import android.content.Context
import android.net.ConnectivityManager
import com.multi.type.rcd.App
import com.multi.type.rcd.R
import com.multi.type.rcd.entity.SoundsModel
import com.multi.type.rcd.entity.TransEffectModel
import java.io.File

/**
 * What the older editing screens list: the voice effects with their ffmpeg filters, the sounds
 * that can be mixed in, and whether the network is up.
 */
object EditUtils {

    /**
     * The order fixes each effect's flag and its filter. Effect i after the first uses
     * getFilterChain()[i - 1], so 萝莉 at 1 takes the first filter.
     */
    private val effects = listOf(
        "原声" to R.mipmap.ic_effect_original,
        "萝莉" to R.mipmap.ic_effect_girl,
        "大叔" to R.mipmap.ic_effect_uncle,
        "回声" to R.mipmap.ic_effect_echo,
        "合唱" to R.mipmap.ic_effect_chorus,
    )

    /** The effects; the first is the original voice, which has no filter. */
    fun getEffectList(context: Context): List<TransEffectModel> = effects.mapIndexed { i, (name, img) ->
        TransEffectModel().apply {
            // The first filter plays 48000 samples as 72000 (×1.5), which raises the pitch. It
            // then resamples to 48000, and atempo=1/1.5 restores the original length.
            flag = i
            this.name = name
            imgResId = img
        }
    }

    /** The -filter_complex of each effect after the original voice, in the list's order. */
    fun getFilterChain(): List<String> = listOf(
        "asetrate=48000*1.5,aresample=48000,atempo=1/1.5",
        "asetrate=48000*0.75,aresample=48000,atempo=1/0.75",
        "aecho=0.8:0.88:60:0.4",
        "chorus=0.5:0.9:50|60|40:0.4|0.32|0.3:0.25|0.4|0.3:2|2.3|1.3",
    )

    private val sounds = listOf("蜂鸣" to "beep.mp3", "白噪音" to "noise.mp3", "低频" to "low.mp3")

    /** The sounds to mix in, copied out of the app's assets into files on first use. */
    fun getSoundList(): List<SoundsModel> {
        // Sounds are cached under cachePath/sounds; mkdirs does nothing if the folder exists.
        val dir = File(App.instance.cachePath, "sounds").apply { mkdirs() }
        return sounds.map { (name, asset) ->
            val file = File(dir, asset)
            // A file that already exists is never copied again.
            if (!file.exists()) {
                App.instance.assets.open("sounds/$asset").use { input ->
                    file.outputStream().use { input.copyTo(it) }
                }
            }
            SoundsModel().apply {
                this.name = name
                path = file.absolutePath
            }
        }
    }

    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network, or one not yet connected, gives false.
        return manager.activeNetworkInfo?.isConnected == true
    }
}
