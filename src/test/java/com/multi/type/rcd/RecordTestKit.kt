package com.multi.type.rcd

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import app.login.onepass.UserSession
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.multi.type.rcd.loginAndVip.model.User
import com.multi.type.rcd.util.record.AudioRecordService
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import standin.backend.BackendServer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import java.util.concurrent.ConcurrentLinkedQueue

/** What the recording tests share: the stand-in backend, a user, the microphone and the record service. */
class RecordTestKit {
    /**
     * stop() shuts this backend down along with the audio source.
     */
    val server: BackendServer = BackendServer.start(18080)
    val audio = FedAudio()
    val userId: String
    val service: AudioRecordService

    init {
        val app = RuntimeEnvironment.getApplication()
        // nanoTime makes each kit's username distinct, so registering never meets an existing
        // name.
        userId = post("api/doRegister", "username" to "rec${System.nanoTime()}", "pwd" to "123456")
            .getAsJsonObject("obj")["userId"].asString
        UserSession.instance.saveUser(User().also { it.userId = userId })
        // Permissions are granted before the service is created below.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Every AudioRecord in the test reads from audio.
        ShadowAudioRecord.setSource(audio)
        // The system would create the service for a bind; here it is made and handed out once.
        service = Robolectric.setupService(AudioRecordService::class.java)
        // A bind to AudioRecordService receives this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, AudioRecordService::class.java), service.onBind(Intent())
        )
    }

    fun stop() {
        server.stop()
        // The source is cleared so later tests do not read this kit's audio.
        ShadowAudioRecord.clearSource()
    }

    fun post(path: String, vararg form: Pair<String, Any>): JsonObject {
        // Values are sent through toString, so 100 becomes "100".
        val body = FormBody.Builder().apply { form.forEach { add(it.first, it.second.toString()) } }.build()
        val request = Request.Builder().url(server.baseUrl() + path).post(body).build()
        // The call blocks the calling thread. use closes the response, and a missing body fails at
        // !!.
        return OkHttpClient().newCall(request).execute().use {
            JsonParser.parseString(it.body()!!.string()).asJsonObject
        }
    }

    /**
     * Only the first 100 files are returned.
     */
    fun files(): JsonArray =
        post("api/bsCloudFile/getUserFileList", "userId" to userId, "pageSize" to 100)
            .getAsJsonObject("data").getAsJsonArray("records")

    /** Runs the main looper (and its clock) until cond holds, for up to about 20 s. */
    fun waitUntil(what: String, cond: () -> Boolean) {
        // At most 1000 rounds. Each advances the looper clock 50 ms and sleeps 20 ms of real time,
        // which comes to about 50 s on the clock and 20 s of wall time.
        var n = 0
        while (!cond()) {
            check(n++ < 1000) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // The real sleep gives the recorder's thread time to run.
            Thread.sleep(20)
        }
    }

    /** Feeds bytes to the recorder's reads and waits until they have all been read and written. */
    fun record(bytes: Int) {
        audio.feed(bytes)
        // drained also needs a read after the last data, which shows the recorder went on to write
        // it.
        waitUntil("the recorder to read $bytes bytes") { audio.drained }
    }
}

/** Microphone input: hands out the bytes fed to it, then nothing. */
class FedAudio : ShadowAudioRecord.AudioRecordSource {
    private val chunks = ConcurrentLinkedQueue<ByteArray>()
    /**
     * This is the offset into the first queued chunk.
     */
    private var read = 0 // of the first chunk; only the recorder's thread reads

    @Volatile
    private var dataOut = false

    /** Bytes of one value: 7 gives samples of 0x0707 (sound), 0 gives silence. */
    fun feed(bytes: Int, value: Byte = 7) {
        // For example, feed(4) gives bytes 07 07 07 07, which are two samples of 0x0707.
        chunks.add(ByteArray(bytes) { value })
    }

    /** All fed bytes were read, and the reader has asked again since, so it wrote them. */
    val drained get() = chunks.isEmpty() && !dataOut

    override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
        val chunk = chunks.peek()
        // An empty read sleeps briefly so a polling reader does not spin. Clearing dataOut records
        // that the reader asked again after all data.
        if (chunk == null || sizeInBytes <= 0) {
            dataOut = false
            Thread.sleep(5)
            return 0
        }
        // One call never spans two chunks, so a read may return fewer bytes than asked.
        val n = minOf(sizeInBytes, chunk.size - read)
        System.arraycopy(chunk, read, audioData, offsetInBytes, n)
        dataOut = true
        read += n
        // A chunk leaves the queue only once fully read, so drained stays false until then.
        if (read == chunk.size) {
            read = 0
            chunks.poll()
        }
        return n
    }

    override fun readInShortArray(audioData: ShortArray, offsetInShorts: Int, sizeInShorts: Int, isBlocking: Boolean): Int {
        // Bytes are read, then paired little-endian: 07 07 gives 0x0707. An odd trailing byte is
        // not counted in n.
        val bytes = ByteArray(sizeInShorts * 2)
        val n = readInByteArray(bytes, 0, bytes.size, isBlocking) / 2
        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(audioData, offsetInShorts, n)
        return n
    }
}
