/*
 * Builds what the TextActivity tests share: a backend server on port 18080, a user registered
 * through its API with storage granted, and that user saved in UserSession so the app sees a
 * logged-in account. It also makes ShadowMediaPlayer report each file's real length by probing it
 * with ffprobe. The companion's make() generates media with ffmpeg and waitUntil() drives the main
 * looper until a condition holds. Both need ffmpeg and ffprobe on the PATH. Tests create one
 * instance in setUp and call stop() in tearDown, which clears the session and stops the server.
 */
package com.multi.type.rcd.activity.toolbox

import android.os.Looper
import app.login.onepass.UserSession
import com.doris.media.picker.model.MediaModel
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.multi.type.rcd.App
import com.multi.type.rcd.loginAndVip.model.User
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.fail
import org.litepal.LitePal
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import standin.backend.BackendServer
import java.io.File
import java.time.Duration

/** The backend stand-in, a logged-in user with cloud storage, and audio made with ffmpeg. */
class ToolboxTestEnv {
    val server: BackendServer = BackendServer.start(18080)
    val userId: String

    init {
        LitePal.initialize(App.instance)
        // The nanoTime suffix gives every instance a new username, so registration never meets a
        // name used before.
        val name = "toolbox${System.nanoTime()}"
        val answer = post("api/doRegister", mapOf("username" to name, "pwd" to "pw"))
        userId = answer.getAsJsonObject("obj").get("userId").asString
        // 1L shl 30 = 1073741824 bytes of cloud storage.
        server.grantStorage(userId, 1L shl 30, 30)
        // Inside User().apply, a bare userId would mean the User's own property, so the value is
        // copied to a local first.
        val id = userId
        UserSession.instance.saveUser(User().apply { this.userId = id; username = name })
        // The player reports each file's real length.
        ShadowMediaPlayer.setMediaInfoProvider { source: DataSource ->
            val path = DataSource::class.java.getDeclaredField("dataSource").apply { isAccessible = true }.get(source) as String
            // The second MediaInfo argument is the preparation delay, 0 here.
            ShadowMediaPlayer.MediaInfo(durationMs(path).toInt(), 0)
        }
    }

    fun stop() {
        UserSession.instance.clear()
        server.stop()
    }

    fun post(path: String, form: Map<String, String>): JsonObject {
        val body = FormBody.Builder().apply { form.forEach { (k, v) -> add(k, v) } }.build()
        val response = OkHttpClient().newCall(Request.Builder().url(server.baseUrl() + path).post(body).build()).execute()
        // Assumes a JSON object body; anything else makes parseString or asJsonObject throw.
        return JsonParser.parseString(response.body()!!.string()).asJsonObject
    }

    /** The user's cloud files of one type, as the file list shows them. */
    fun cloudFiles(type: Int): List<JsonObject> =
        post("api/bsCloudFile/getUserFileList", mapOf("userId" to userId, "cloudFileType" to type.toString(), "pageSize" to "50"))
            .getAsJsonObject("data").getAsJsonArray("records").map { it.asJsonObject }

    companion object {
        /** Runs ffmpeg with a lavfi source into a file under the app's files. */
        fun make(name: String, vararg args: String): MediaModel {
            val out = File(App.instance.filesDir, name)
            // "-y" overwrites any earlier output, "-v error" keeps the log short, and the output
            // path always comes last, after the caller's arguments.
            val p = ProcessBuilder(listOf("ffmpeg", "-v", "error", "-y") + args + out.absolutePath)
                .redirectErrorStream(true).start()
            // The merged output is read to its end before waitFor, so the process cannot stall on
            // a full pipe; on a nonzero exit that text becomes the check message.
            val log = p.inputStream.bufferedReader().readText()
            check(p.waitFor() == 0) { log }
            return MediaModel().apply {
                path = out.absolutePath
                this.name = out.name
                duration = durationMs(out.absolutePath)
                // Type 2 for names ending ".mp4", type 3 for everything else.
                type = if (name.endsWith(".mp4")) 2 else 3
            }
        }

        fun durationMs(path: String): Long {
            val p = ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", path)
                .redirectErrorStream(true).start()
            val text = p.inputStream.bufferedReader().readText().trim()
            p.waitFor()
            // ffprobe prints seconds, for example "40.000000" becomes 40000 ms; output that does
            // not parse becomes 0.
            return ((text.toDoubleOrNull() ?: 0.0) * 1000).toLong()
        }

        /** Lets the main looper (and its clock) run until the condition holds. */
        fun waitUntil(timeoutMs: Long = 30000, condition: () -> Boolean) {
            // Each pass moves the looper clock on by 50 ms and waits 20 ms of real time; the
            // deadline is checked only after a pass in which the condition was false.
            val end = System.nanoTime() + timeoutMs * 1_000_000
            while (!condition()) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                Thread.sleep(20)
                if (System.nanoTime() > end) fail("timed out")
            }
        }
    }
}
