package com.multi.type.rcd.activity.toolbox

import com.multi.type.rcd.entity.FileListModel
import rxhttp.wrapper.parse.SimpleParser

/**
 * 该类用于存放参数泛型对象
 */
class FileListModelCapture : SimpleParser<FileListModel?>()
