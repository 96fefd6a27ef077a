/*
 * Turns a non-negative byte count into a short string with up to two decimals and a B, KB, MB, GB
 * or TB suffix, using 1024-based steps.
 */
package app.util

import java.text.DecimalFormat

object ByteSizeFormatter {
    private var decimalFormat = DecimalFormat("#.##")

    fun formatSize(size: Long): String {
        require(size >= 0) { "字节数不能为负数: $size" }  // 传入负数报错
        return when {
            size <= 1024L -> decimalFormat.format(size.toDouble()) + "B"
            // Each range includes its upper bound, so exactly 1024 stays "1024B", while 1536 gives
            // 1536 / 1024 = 1.5, shown as "1.5KB".
            size > 1024L && size <= 1048576L -> decimalFormat.format(size.toDouble() / 1024L) + "KB"
            size > 1048576L && size <= 1073741824L -> decimalFormat.format(size.toDouble() / 1048576L) + "MB"
            size > 1073741824L && size <= 1099511627776L -> decimalFormat.format(size.toDouble() / 1073741824L) + "GB"
            else -> decimalFormat.format(size.toDouble() / 1099511627776L) + "TB"
        }
    }


}
