/*
 * Creates a Thread that runs the given lambda, applies only the options passed, and starts it by
 * default.
 */
package app.threads

object ThreadLauncher {

    fun createThread(
        start: Boolean = true,
        daemon: Boolean = false,
        contextClassLoader: ClassLoader? = null,
        name: String? = null,
        priority: Int = -1,
        target: () -> Unit
    ): Thread {

        val thread = object : Thread() {
            override fun run() {
                target()
            }
        }

        if (daemon)
            thread.isDaemon = daemon

        // Zero or negative values, including the -1 default, keep the priority the thread
        // inherited.
        if (priority > 0)
            thread.priority = priority

        if (null != name)
            thread.name = name

        if (null != contextClassLoader)
            thread.contextClassLoader = contextClassLoader

        // With start false, the caller must start the returned thread.
        if (start)
            thread.start()

        return thread
    }
}
