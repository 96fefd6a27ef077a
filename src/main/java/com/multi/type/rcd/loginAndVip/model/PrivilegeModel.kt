package com.multi.type.rcd.loginAndVip.model

/** A VIP privilege page: picture (resource id), text and title. */
class PrivilegeModel(val imageRes: Int, val content: String, val title: String)
