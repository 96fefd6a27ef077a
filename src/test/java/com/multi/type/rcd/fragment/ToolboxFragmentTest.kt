/*
 * Opens MainActivity, switches its tab bar to the toolbox, finds the ToolboxFragment, and then
 * taps its tiles and checks which screen each one starts. Tiles that work on a file first start
 * MediaPickerActivity for a result. pick reads the MediaPickerParameter from that request and
 * answers it with one MediaModel, after which the fragment starts its tool screen with the media
 * in the "media_model" extra. The text tile adds a settings dialog between the picker's answer and
 * its screen.
 */
package com.multi.type.rcd.fragment

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.doris.media.picker.model.MediaModel
import com.doris.media.picker.model.MediaPickerParameter
import com.doris.media.picker.ui.activity.MediaPickerActivity
import com.multi.type.rcd.R
import com.multi.type.rcd.RecordTestKit
import com.multi.type.rcd.activity.MainActivity
import com.multi.type.rcd.activity.toolbox.AudioActivity
import com.multi.type.rcd.activity.toolbox.CropActivity
import com.multi.type.rcd.activity.toolbox.DenoiseActivity
import com.multi.type.rcd.activity.toolbox.TextActivity
import com.multi.type.rcd.activity.toolbox.TextRealtimeActivity
import com.multi.type.rcd.entity.RecognizeTextParams
import com.qmuiteam.qmui.widget.tab.QMUITabSegment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ToolboxFragmentTest {
    private lateinit var kit: RecordTestKit
    private lateinit var host: MainActivity
    private lateinit var tools: ToolboxFragment

    @Before
    fun setUp() {
        kit = RecordTestKit()
        // The toolbox is tab 1 of the main screen.
        host = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        host.findViewById<QMUITabSegment>(R.id.tabs).selectTab(1)
        idle()
        // single() fails if the tab switch left no ToolboxFragment or more than one.
        tools = host.supportFragmentManager.fragments.filterIsInstance<ToolboxFragment>().single()
    }

    @After
    fun tearDown() = kit.stop()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Builds an EXACTLY measure spec, used to re-measure the list at its current size.
     */
    private fun exactly(size: Int) = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)

    private fun tap(position: Int) {
        // The click filter lets one click through per 200 ms of wall-clock time.
        Thread.sleep(250)
        val tiles = tools.requireView().findViewById<RecyclerView>(R.id.recycler_toolbox)
        // The measure and layout pass at the list's own bounds after scrolling binds the holder
        // for that position, so findViewHolderForAdapterPosition can return it; the !! fails only
        // when that tile is absent.
        tiles.scrollToPosition(position)
        tiles.measure(exactly(tiles.width), exactly(tiles.height))
        tiles.layout(tiles.left, tiles.top, tiles.right, tiles.bottom)
        tiles.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    /** Taps a tile, checks what the picker is asked for, and hands back one file as the picker does. */
    private fun pick(position: Int, media: MediaModel): MediaPickerParameter {
        tap(position)
        val request = shadowOf(host).nextStartedActivityForResult.intent
        // The request must target MediaPickerActivity; the requestCode from its parameter is
        // echoed back in the result intent alongside the picked media.
        assertEquals(MediaPickerActivity::class.java.name, request.component!!.className)
        val parameter = request.getParcelableExtra<MediaPickerParameter>(MediaPickerActivity.EXTRA_PARAMETER)!!
        shadowOf(host).receiveResult(
            request, Activity.RESULT_OK, Intent()
                .putParcelableArrayListExtra(MediaPickerActivity.EXTRA_DATA, arrayListOf(media))
                .putExtra(MediaPickerActivity.EXTRA_REQUEST_CODE, parameter.requestCode)
        )
        idle()
        return parameter
    }

    @Test
    fun eachTileOpensItsScreenAndTheFileToolsGoThroughThePicker() {
        val media = MediaModel().apply { path = "/sdcard/a.mp3"; name = "a.mp3"; duration = 5000 }

        // Tile 1 starts TextRealtimeActivity straight away, with no picker in between.
        tap(1)
        assertEquals(TextRealtimeActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)

        // Tiles 2, 3 and 4 each go through the picker and then start their own screen with the
        // picked path; their picker parameters are kept and compared below.
        val asked = listOf(2 to CropActivity::class, 3 to AudioActivity::class, 4 to DenoiseActivity::class).map { (position, screen) ->
            val parameter = pick(position, media)
            val started = shadowOf(host).nextStartedActivity
            assertEquals(screen.java.name, started.component!!.className)
            assertEquals(media.path, started.getParcelableExtra<MediaModel>("media_model")!!.path)
            parameter
        }
        // Crop takes audio but no ogg, extraction a video, denoise any audio.
        assertEquals(listOf(3, 2, 3), asked.map { it.type })
        assertEquals(listOf(false, false, true), asked.map { "audio/ogg" in it.mimeTypes })

        // The text tile asks for the recognition settings first.
        pick(0, media)
        // The sleep waits out the click filter before the dialog is confirmed; the screen that
        // then starts gets both the media and RecognizeTextParams with engine model type "16k_zh".
        Thread.sleep(250)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirmButton).performClick()
        idle()
        val textIntent = shadowOf(host).nextStartedActivity
        assertEquals(TextActivity::class.java.name, textIntent.component!!.className)
        assertEquals(media.path, textIntent.getParcelableExtra<MediaModel>("media_model")!!.path)
        assertEquals("16k_zh", textIntent.getParcelableExtra<RecognizeTextParams>("params")!!.engineModelType)
    }
}
