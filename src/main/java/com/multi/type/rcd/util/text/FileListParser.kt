package com.multi.type.rcd.util.text

import com.multi.type.rcd.entity.FileListModel

import rxhttp.wrapper.parse.SimpleParser

/**
 * description：以 FileListModel 为泛型参数的子类
 */
class FileListParser : SimpleParser<FileListModel>()
