// The views of layout activity_mix, as the Kotlin Android Extensions plugin (which no current
// Kotlin compiler runs) would give them to the code that imports this package.
package kotlinx.android.synthetic.main.activity_mix

import android.app.Activity
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.multi.type.rcd.R
import com.multi.type.rcd.view.CropView
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout

/**
 * The other layouts' packages declare some of these property names too, topBar among them, so the
 * lookup a caller gets depends on which package it imports. Each read searches the activity's
 * current view tree by id again, and nothing is kept between reads. The found view is cast to the
 * declared type, so a view of another class under that id fails when the property is read.
 */
val Activity.topBar: QMUITopBarLayout get() = findViewById(R.id.topBar)
val Activity.tv_title: TextView get() = findViewById(R.id.tv_title)
val Activity.cropView: CropView get() = findViewById(R.id.cropView)
val Activity.tv_crop: TextView get() = findViewById(R.id.tv_crop)
val Activity.tv_crop_start: TextView get() = findViewById(R.id.tv_crop_start)
val Activity.tv_crop_end: TextView get() = findViewById(R.id.tv_crop_end)
val Activity.btnPlay: QMUIAlphaImageButton get() = findViewById(R.id.btnPlay)
val Activity.tv_play: TextView get() = findViewById(R.id.tv_play)
val Activity.sb_music: SeekBar get() = findViewById(R.id.sb_music)
val Activity.tv_time1: TextView get() = findViewById(R.id.tv_time1)
val Activity.tv_time2: TextView get() = findViewById(R.id.tv_time2)
val Activity.rv_sounds: RecyclerView get() = findViewById(R.id.rv_sounds)
val Activity.btnCrop: QMUIAlphaImageButton get() = findViewById(R.id.btnCrop)
val Activity.adContainer: FrameLayout get() = findViewById(R.id.adContainer)
