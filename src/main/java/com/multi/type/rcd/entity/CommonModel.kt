/*
 * Serializable record of id, title, content and a selection flag, created empty or through the
 * secondary constructor.
 */
package com.multi.type.rcd.entity

import java.io.Serializable

class CommonModel : Serializable{
    var title:String=""
    var content:String=""
    var id:Int=0
    var isSelect:Boolean=false

    constructor()

    /**
     * Only id and title are required; content defaults to empty and isSelect to false.
     */
    constructor(id:Int,title:String,content:String="",isSelect:Boolean=false) {
        this.id = id
        this.title = title
        this.content = content
        this.isSelect = isSelect
    }
}
