/*
 * Holds a list of file records plus a pages count.
 */
package com.multi.type.rcd.entity

class FileDataModel {
    var pages:Int=0
    var records: ArrayList<FileModel> = arrayListOf()
}
