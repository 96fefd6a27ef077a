/*
 * Returns the receiver when it is not null, otherwise throws NullPointerException with the given
 * message.
 */
package app.core.util

fun <T: Any> T?.requireValue(message: String): T {
    return this ?: throw NullPointerException(message)
}
