package com.common.lib.base.utils

/** The text shown for a failed Huawei account sign-in. */
object HuaweiErrors {
    /**
     * Only the status code is shown; no description is looked up for it.
     */
    @JvmStatic
    fun message(statusCode: Int): String = "错误码：$statusCode"
}
