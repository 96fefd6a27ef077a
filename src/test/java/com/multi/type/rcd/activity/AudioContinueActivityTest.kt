/*
 * Drives AudioContinueActivity end to end with RecordTestKit. Each test makes a new kit, which
 * starts the backend, registers a user and wires up the fed microphone and the record service;
 * tearDown stops the server and clears the microphone source. The test stores a record for a 1 s
 * WAV, opens the screen on that file, records 2 s more and confirms. It then checks the backend's
 * file list and the local files.
 */
package com.multi.type.rcd.activity

import android.content.Intent
import android.os.Looper
import android.view.View
import app.util.wav.WavConcat
import com.multi.type.rcd.App
import com.multi.type.rcd.R
import com.multi.type.rcd.RecordTestKit
import com.multi.type.rcd.entity.FileModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AudioContinueActivityTest {
    private lateinit var kit: RecordTestKit

    @Before
    fun setUp() {
        kit = RecordTestKit()
    }

    @After
    fun tearDown() = kit.stop()

    @Test
    fun continuedRecordingReplacesTheCloudFileWithOneLongerFile() {
        kit.server.grantStorage(kit.userId, 10_000_000, 0)
        // A cloud recording of 1 s, downloaded to sourcePath.
        val pcm = File(App.instance.cachePath, "old.pcm").apply { writeBytes(ByteArray(32000)) }
        val source = File(App.instance.cachePath, "old.wav")
        // Wraps the PCM into the WAV at source, the file that the screen is given as the
        // downloaded copy.
        WavConcat.concat(listOf(pcm.path), source.path)
        val key = kit.userId + "/record/old.wav"
        kit.post("api/bsCloudFile/addCloudFile", "fileId" to key, "userId" to kit.userId, "size" to source.length(),
            "fileName" to "old.wav", "cloudFileType" to 1, "cloudFileTypeBefore" to 1)
        // The model passed to the screen carries the same fileId key as the stored record, so the
        // merged upload can replace it under that key.
        val model = FileModel().apply { fileId = key; fileName = "old.wav"; cloudFileTypeBefore = 1 }
        val intent = Intent(kit.service, AudioContinueActivity::class.java)
            .putExtra("params_object_key", model).putExtra("params_source_path", source.path)
        val activity = Robolectric.buildActivity(AudioContinueActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        Thread.sleep(250)
        activity.findViewById<View>(R.id.qib_record).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The notification leads back to this screen and its recording.
        val back = shadowOf(shadowOf(kit.service).lastForegroundNotification.contentIntent).savedIntent
        assertEquals(AudioContinueActivity::class.java.name, back.component!!.className)
        assertEquals(source.path, back.getStringExtra("params_source_path"))
        // Feeds 64000 bytes of sound and returns only once the recorder has read and written all
        // of them.
        kit.record(2 * 32000)
        Thread.sleep(250)
        activity.findViewById<View>(R.id.qib_sure).performClick()
        kit.waitUntil("the screen to close") { activity.isFinishing }

        // Old 1 s + new 2 s under the same key, in place of the old record.
        val record = kit.files().single().asJsonObject
        assertEquals(key, record["fileId"].asString)
        assertEquals("old.wav", record["fileName"].asString)
        // Expects a size between 96000 and 96200 bytes: 32000 old plus 64000 new, with up to 200
        // bytes over.
        assertTrue(record["size"].asLong - 3 * 32000 in 0..200)
        // After the merge, the downloaded source is deleted and no merge_ file remains in the
        // record folder.
        assertFalse(source.exists())
        assertTrue(File(App.instance.getAppRecordPath()).list()!!.none { it.startsWith("merge_") })
    }
}
