package com.multi.type.rcd.entity

import java.io.Serializable

/**
 * Serializable so a transcript entry can be passed in an Intent or Bundle.
 */
class TxtContentModel : Serializable {
    var timeStart = "" // 开始时间
    var timeEnd = "" // 结束时间
    var spokesman = "" // 发言人
    var content = "" // 内容
    var spokesmanType = -1 // 角色
}
