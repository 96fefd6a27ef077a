package com.multi.type.rcd.loginAndVip.model

import com.multi.type.rcd.App
import com.multi.type.rcd.R

/** The channel the backend's policy lookup is keyed by. */
object ChannelIdConfig {
    /**
     * JvmStatic lets Java call ChannelIdConfig.getValue() without going through INSTANCE.
     */
    @JvmStatic
    fun getValue(): String = App.instance.getString(R.string.channel)
}
