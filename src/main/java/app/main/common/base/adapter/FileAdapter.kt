/*
 * Binds file entries for a list that supports load-more paging. Each row gets a cover icon and
 * name suffix based on whether OssManager reports that the entry's cover object exists, plus its
 * date, formatted size and an optional header on the first row.
 */
package app.main.common.base.adapter

import android.text.TextUtils

import app.util.FileUtils
import com.app.base.core.util.oss.OssManager
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.multi.type.rcd.R
import com.multi.type.rcd.entity.FileModel

class FileAdapter :
    BaseQuickAdapter<FileModel, BaseViewHolder>(R.layout.item_directory_file),
    LoadMoreModule {

    var showHeader:Boolean = false

    override fun convert(holder: BaseViewHolder, item: FileModel) {

        var imgRes = R.mipmap.file_img
        // The alternate icon needs both a non-empty coverFileId and a positive existence check,
        // and that check runs again on every bind.
        if (!TextUtils.isEmpty(item.coverFileId) && OssManager.getInstance()
                .objectExists(item.coverFileId)
        ) {
            imgRes = R.mipmap.aacfile_img
        }
        holder.setImageResource(R.id.ivContentCover, imgRes)
        // The suffix depends on the chosen icon, so it appears exactly when the alternate icon
        // does.
        holder.setText(
            R.id.tvName,
            if (imgRes == R.mipmap.aacfile_img) {
                "${item.fileName}(已转文字)"
            } else {
                item.fileName
            },
        )

        holder.setText(R.id.tvDate, "修改日期：${item.updateTime}")
        holder.setText(R.id.tvSize, "文件大小：${FileUtils.formatFileSize(item.size)}")

        // For example, with showHeader true, row 0 shows the header and row 3 hides it.
        holder.setVisible(R.id.headerLayout, showHeader && holder.layoutPosition == 0)
    }

}
