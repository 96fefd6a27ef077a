/*
 * Provides a Closeable whose close call always throws NullPointerException.
 */
package app.io

import java.io.Closeable

// 自定义可关闭资源类
class NullCloseable : Closeable {
    override fun close() {
        throw NullPointerException()
    }
}
