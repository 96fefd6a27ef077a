// Stand-in for the doris media picker's picker screen: lists the device's audio or video files from
// MediaStore as the MediaPickerParameter asks. With max 1 a tap returns that file; otherwise taps
// toggle a selection of up to max files and "完成" returns it.
package com.doris.media.picker.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.doris.media.picker.R
import com.doris.media.picker.model.MediaModel
import com.doris.media.picker.model.MediaPickerParameter

class MediaPickerActivity : AppCompatActivity() {

    companion object {
        const val EXTRA_PARAMETER = "media_picker_parameter"
        const val EXTRA_DATA = "media_picker_data"
        const val EXTRA_REQUEST_CODE = "media_picker_request_code"
    }

    private lateinit var parameter: MediaPickerParameter
    private val items = ArrayList<MediaModel>()
    private val selected = ArrayList<MediaModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.media_picker_activity)
        parameter = intent.getParcelableExtra(EXTRA_PARAMETER) ?: MediaPickerParameter()
        selected.addAll(parameter.pickerData)

        findViewById<TextView>(R.id.mediaPicker_title).text = if (parameter.type == 2) "选择视频" else "选择音频"
        findViewById<View>(R.id.mediaPicker_back).setOnClickListener { finish() }
        val done = findViewById<View>(R.id.mediaPicker_done)
        done.visibility = if (parameter.max > 1) View.VISIBLE else View.GONE
        done.setOnClickListener { if (selected.isNotEmpty()) finishWith(selected) }

        items.addAll(queryMedia())
        findViewById<View>(R.id.mediaPicker_empty).visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        val list = findViewById<RecyclerView>(R.id.mediaPicker_list)
        list.layoutManager = GridLayoutManager(this, parameter.spanCount.coerceAtLeast(1))
        list.adapter = Adapter()
    }

    private fun queryMedia(): List<MediaModel> {
        val video = parameter.type == 2
        val uri = if (video) MediaStore.Video.Media.EXTERNAL_CONTENT_URI else MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
        val columns = arrayOf(
            MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.Audio.AudioColumns.DURATION, MediaStore.MediaColumns.SIZE
        )
        val mimeTypes = parameter.mimeTypes
        val selection = if (mimeTypes.isEmpty()) null
        else "${MediaStore.MediaColumns.MIME_TYPE} IN (${mimeTypes.joinToString(",") { "?" }})"
        val result = ArrayList<MediaModel>()
        contentResolver.query(
            uri, columns, selection, mimeTypes.toTypedArray(),
            "${MediaStore.MediaColumns.DATE_MODIFIED} DESC"
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                val model = MediaModel()
                model.path = cursor.getString(0) ?: continue
                model.name = cursor.getString(1) ?: model.path.substringAfterLast('/')
                model.duration = cursor.getLong(2)
                model.size = cursor.getLong(3)
                model.type = if (video) 2 else 3
                result.add(model)
            }
        }
        return result
    }

    private fun onItemClick(item: MediaModel, position: Int) {
        if (parameter.max <= 1) {
            finishWith(listOf(item))
            return
        }
        if (selected.contains(item)) {
            selected.remove(item)
        } else if (selected.size < parameter.max) {
            selected.add(item)
        } else {
            Toast.makeText(this, "最多选择${parameter.max}个", Toast.LENGTH_SHORT).show()
            return
        }
        findViewById<RecyclerView>(R.id.mediaPicker_list).adapter?.notifyItemChanged(position)
    }

    private fun finishWith(picked: List<MediaModel>) {
        setResult(
            Activity.RESULT_OK, Intent()
                .putParcelableArrayListExtra(EXTRA_DATA, ArrayList(picked))
                .putExtra(EXTRA_REQUEST_CODE, parameter.requestCode)
        )
        finish()
    }

    private inner class Adapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.media_picker_item_row, parent, false)
            ) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            val view = holder.itemView
            view.findViewById<TextView>(R.id.mediaPicker_name).text = item.name
            view.findViewById<TextView>(R.id.mediaPicker_info).text = "${item.durationTransform}\t\t${item.sizeTransform}"
            val check = view.findViewById<CheckBox>(R.id.mediaPicker_check)
            check.visibility = if (parameter.max > 1) View.VISIBLE else View.GONE
            check.isChecked = selected.contains(item)
            view.setOnClickListener { onItemClick(item, holder.bindingAdapterPosition) }
        }

        override fun getItemCount() = items.size
    }
}
