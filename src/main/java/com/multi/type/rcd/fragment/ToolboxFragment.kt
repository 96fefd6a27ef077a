/*
 * Shows a list of tool tiles and sends each tap either straight to the live transcription screen
 * or through a media picker, whose result opens the matching tool screen. Each tile's icon
 * resource id is both its list item and the picker request code, so the callback registered in
 * onAttach can tell which tile started the pick. currentFuncPosition carries the tapped position
 * from the click listener to countToolUse, which reports usage under that position and then resets
 * it. For the text tile, the picked media and dialog params wait in fields until onAdDismissed
 * uses them.
 */
package com.multi.type.rcd.fragment

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.content.Intent
import app.ads.BaseAdFragment
import app.ui.dialog.RecognizeTextDialog
import app.util.EventTracker
import app.util.click.ClickFilter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.doris.media.picker.model.MediaModel
import com.doris.media.picker.model.MediaPickerParameter
import com.doris.media.picker.result.contract.MediaPickerContract
import com.multi.type.rcd.R
import com.multi.type.rcd.activity.toolbox.AudioActivity
import com.multi.type.rcd.activity.toolbox.CropActivity
import com.multi.type.rcd.activity.toolbox.DenoiseActivity
import com.multi.type.rcd.activity.toolbox.TextActivity
import com.multi.type.rcd.activity.toolbox.TextRealtimeActivity
import com.multi.type.rcd.entity.RecognizeTextParams
import com.multi.type.rcd.util.FuncSwitchUtils
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

class ToolboxFragment : BaseAdFragment() {

    /**
     * Set together with selectedMedia by the text dialog callback; onAdDismissed starts
     * TextActivity only when both are non-null, and neither field is cleared afterwards.
     */
    private var textParams: RecognizeTextParams? = null
    private var selectedMedia:MediaModel? = null
    private lateinit var mPickerMedia: ActivityResultLauncher<MediaPickerParameter>
    /**
     * -1 means no tile is pending; a click stores the adapter position, so tapping the crop tile
     * at index 2 later reports "funcTools_2".
     */
    private var currentFuncPosition: Int = -1
    override fun getLayoutId(): Int = R.layout.fragment_tool_box

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The launcher is registered during attach, ahead of fragment creation, which
        // registerForActivityResult requires before launch can be called.
        mPickerMedia = registerForActivityResult(MediaPickerContract()) {
            // A cancelled pick does nothing, so currentFuncPosition keeps the value set by the
            // click until the next tap overwrites it.
            if (it.isPicker) {
                val media = it.first
                // requestCode echoes the tile's icon id passed through requestCode(pair.first) in
                // the click listener.
                when (it.requestCode){
                    R.mipmap.action_module_audio ->{
                        AudioActivity.start(mContext,media)
                        countToolUse()
                    }
                    R.mipmap.action_module_vocal ->{
                        DenoiseActivity.start(mContext,media)
                        countToolUse()
                    }
                    // The text tile does not start its screen here and does not call
                    // countToolUse. The media and params are kept until the ad closes, and
                    // onAdDismissed then starts TextActivity.
                    R.mipmap.action_module_text ->{
                        // 弹出配置面板
                        RecognizeTextDialog(mContext) { params ->
                            // 保存全局变量
                            selectedMedia = media
                            textParams = params
                            showAdIfEnabled("TextActivity")
                        }.show()
                    }
                    R.mipmap.action_module_crop ->{
                        CropActivity.start(mContext,media)
                        countToolUse()
                    }

                    else -> {}
                }
            }
        }
    }

    /**
     * 根据所用功能，上报功能使用次数
     */
    private fun countToolUse() {
        // The key embeds the list position, not the icon id, so reordering the data list changes
        // which key each tool reports under.
        FuncSwitchUtils.countFuncUse("funcTools_${currentFuncPosition}")
        currentFuncPosition = -1 // 重置
    }

    override fun initData() {
        requireView().findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("工具箱")
        // List order fixes the positions used in usage keys: text 0, realtime 1, crop 2, audio 3,
        // vocal 4.
        val data = arrayListOf(
            Pair(R.mipmap.action_module_text, false),
            Pair(R.mipmap.action_module_realtime, true),
            Pair(R.mipmap.action_module_crop, true),
            Pair(R.mipmap.action_module_audio, true),
            Pair(R.mipmap.action_module_vocal, true)
        )
        val adapter = object : BaseQuickAdapter<Pair<Int, Boolean>, BaseViewHolder>(
            R.layout.item_tool_box,
            data
        ) {
            override fun convert(holder: BaseViewHolder, item: Pair<Int, Boolean>) {
                holder.setImageResource(R.id.iv_img, item.first)
            }
        }

        // Taps that ClickFilter counts as too fast are dropped before any tracking or position
        // change.
        adapter.setOnItemClickListener { _, _, position ->
            if (ClickFilter.isFastClick()) return@setOnItemClickListener
            val pair = adapter.getItem(position)
            // Stored before the picker launches, because countToolUse runs only later, when the
            // result callback fires.
            currentFuncPosition = position
            // 点击埋点
            when (pair.first){
                R.mipmap.action_module_text ->{
                    EventTracker.trackVipEvent("A00017","A00018")
                }
                R.mipmap.action_module_crop ->{
                    EventTracker.trackVipEvent("A00021","A00022")
                }
                R.mipmap.action_module_audio ->{
                    EventTracker.trackVipEvent("A00019","A00020")
                }
                else -> {}
            }
            // The realtime tile needs no media, so it opens its screen directly and counts the use
            // at once.
            if (pair.first == R.mipmap.action_module_realtime){
                startActivity(Intent(requireActivity(), TextRealtimeActivity::class.java))
                countToolUse()
                return@setOnItemClickListener
            }
            // The crop tile picks from six audio MIME types and the audio tile picks video. Text
            // and vocal fall to the else branch, which allows the same six types plus audio/ogg.
            val param = when (pair.first) {
                R.mipmap.action_module_crop -> {
                    MediaPickerParameter().audio().mimeTyp(
                        listOf(
                            "audio/mpeg",
                            "audio/mp4",
                            "audio/x-wav",
                            "audio/x-ms-wma",
                            "audio/aac",
                            "audio/aac-adts"
                        )
                    )
                }

                R.mipmap.action_module_audio -> {
                    MediaPickerParameter().video()
                }

                else -> {
                    MediaPickerParameter().audio().mimeTyp(
                        listOf(
                            "audio/mpeg",
                            "audio/mp4",
                            "audio/x-wav",
                            "audio/x-ms-wma",
                            "audio/aac",
                            "audio/aac-adts",
                            "audio/ogg"
                        )
                    )
                }
            }.spanCount(1)
                .requestCode(pair.first)
            // The result returns to the callback registered in onAttach, which routes on the
            // request code.
            mPickerMedia.launch(param)
        }

        // A centered grey hint line with a 15dp top margin, added as the adapter footer below the
        // tiles.
        val foot = TextView(mContext)
        val layoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutParams.setMargins(0, QMUIDisplayHelper.dp2px(mContext, 15), 0, 0)
        foot.layoutParams = layoutParams
        foot.gravity = Gravity.CENTER
        foot.setTextColor(Color.parseColor("#5F5F5F"))
        foot.text = "更多功能正在更新中哦～"
        foot.textSize = 12f
        adapter.addFooterView(foot)

        // Inside apply, this.adapter names the RecyclerView property, while the right-hand adapter
        // is the local BaseQuickAdapter.
        requireView().findViewById<RecyclerView>(R.id.recycler_toolbox).apply {
            layoutManager = LinearLayoutManager(mContext)
            this.adapter = adapter
        }
    }

    override fun onAdDismissed() {
        super.onAdDismissed()
        // 广告关闭执行
        FuncSwitchUtils.countFuncUse("TextActivity")
        if (selectedMedia != null && textParams != null) {
            TextActivity.startFromMedia(mContext, selectedMedia!!, textParams!!)
        }
    }


}
