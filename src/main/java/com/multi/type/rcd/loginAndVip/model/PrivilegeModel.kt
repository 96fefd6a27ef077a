package com.multi.type.rcd.loginAndVip.model

/** A VIP privilege page: picture (resource id), text and title. */
class PrivilegeModel(val ids: Int, val tv: String, val title: String)
