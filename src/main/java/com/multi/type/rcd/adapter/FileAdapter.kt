/*
 * Binds each FileModel into a list row, choosing a converted-file icon and a "(已转文字)" name suffix
 * only when the item has a cover file id that OssManager reports as existing. The adapter also
 * takes part in load-more paging through LoadMoreModule.
 */
package com.multi.type.rcd.adapter

import android.text.TextUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.multi.type.rcd.R
import com.multi.type.rcd.entity.FileModel
import app.util.FileUtils
import com.app.base.core.util.oss.OssManager

class FileAdapter() : BaseQuickAdapter<FileModel, BaseViewHolder>(R.layout.item_for_file), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: FileModel) {
        // TextUtils.isEmpty treats both null and empty as missing, so the existence lookup runs
        // only for items that carry a cover id.
        val icon = if (TextUtils.isEmpty(item.coverFileId)) {
            R.drawable.ic_file
        } else {
            if (OssManager.getInstance().objectExists(item.coverFileId)) {
                R.drawable.ic_converted_file
            } else {
                R.drawable.ic_file
            }
        }
        holder.setImageResource(R.id.icon, icon)
        // The suffix is keyed off the icon chosen above, so the suffix and the converted icon
        // always appear together.
        holder.setText(R.id.file_name, if (icon == R.drawable.ic_converted_file) "${item.fileName}(已转文字)" else item.fileName)
        holder.setText(R.id.change_time, "修改日期：${item.updateTime}")
        holder.setText(R.id.size, "文件大小：${FileUtils.formatFileSize(item.size)}")
    }
}
