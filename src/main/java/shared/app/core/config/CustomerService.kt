package shared.app.core.config

import com.multi.type.rcd.App
import com.multi.type.rcd.R

/** Customer service by QQ is offered on the xiaomi channel, as the policy pages say. */
val customerServiceEnabled: Boolean get() = "xiaomi" == App.instance.getString(R.string.channel)

/**
 * A const is inlined into its users at compile time, so a change takes effect only once they are
 * rebuilt.
 */
const val customerQq = "123456789"
