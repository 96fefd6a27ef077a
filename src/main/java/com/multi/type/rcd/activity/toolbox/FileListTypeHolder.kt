/*
 * An empty subclass that fixes SimpleParser's type argument to FileListModel.
 */
package com.multi.type.rcd.activity.toolbox

import com.multi.type.rcd.entity.FileListModel
import rxhttp.wrapper.parse.SimpleParser

class FileListTypeHolder : SimpleParser<FileListModel>() {
}
