/*
 * Response envelope wrapping file page data, defaulting to an empty page.
 */
package com.multi.type.rcd.entity

class FileListModel {
    var data:FileDataModel = FileDataModel()
    var code:Int=0
    var msg : String =""
}
