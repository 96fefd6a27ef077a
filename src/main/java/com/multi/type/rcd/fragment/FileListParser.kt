/*
 * Parses a file-list response body into a FileListModel through SimpleParser.
 */
package com.multi.type.rcd.fragment

import com.multi.type.rcd.entity.FileListModel

import rxhttp.wrapper.parse.SimpleParser

class FileListParser : SimpleParser<FileListModel>()
