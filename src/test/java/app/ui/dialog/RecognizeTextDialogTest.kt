/*
 * Tests RecognizeTextDialog on the application context under Robolectric. JUnit makes a fresh
 * instance for each test, so each test gets a newly shown dialog whose callback stores what it
 * submits in params. Each test drives the dialog's views by id, then calls submit, which turns the
 * speaker switch on and presses confirm. It then checks the engine model type, the diarization
 * flag and the speaker count that were sent.
 */
package app.ui.dialog

import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.multi.type.rcd.App
import com.multi.type.rcd.R
import com.multi.type.rcd.entity.RecognizeTextParams
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The recognition settings that the toolbox, the transcript screen and the file centre ask for. */
@RunWith(RobolectricTestRunner::class)
class RecognizeTextDialogTest {
    private var params: RecognizeTextParams? = null
    private val dialog = RecognizeTextDialog(App.instance) { params = it }.apply { show() }

    private fun click(id: Int) {
        // Each button lets one click through per 200 ms of wall-clock time.
        Thread.sleep(250)
        dialog.findViewById<View>(id).performClick()
    }

    private fun submit(): RecognizeTextParams {
        dialog.findViewById<SwitchCompat>(R.id.speakerSwitch).isChecked = true
        click(R.id.confirmButton)
        return params!!
    }

    @Test
    fun speakerCountIsKeptWithinTenAndSentWithDiarization() {
        dialog.findViewById<EditText>(R.id.speakerCountInput).setText("9")
        // Starting from 9, two increments would reach 11; the expected 10 shows that the count
        // stops at the upper limit.
        click(R.id.speakerIncrement)
        click(R.id.speakerIncrement)
        val sent = submit()
        assertEquals(listOf("16k_zh", 1, 10), listOf(sent.engineModelType, sent.speakerDiarization, sent.speakerNumber))
    }

    @Test
    fun aLanguageWithoutSpeakerSupportHidesTheSpeakersAndSendsNone() {
        val languages = dialog.findViewById<RecyclerView>(R.id.languageRecycler)
        // Measuring and laying out at 1000 by 1000 makes the recycler bind its rows, so a view
        // holder at position 3 exists to be clicked.
        languages.measure(0, 0)
        languages.layout(0, 0, 1000, 1000)
        // Waits out the same per-button click gap that click allows for.
        Thread.sleep(250)
        // 粤语
        languages.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.speakerLayout).visibility)
        val sent = submit()
        // submit turns the switch on here as well, yet with the speaker section hidden the dialog
        // sends diarization 0 and a count of 0.
        assertEquals(listOf("16k_yue", 0, 0), listOf(sent.engineModelType, sent.speakerDiarization, sent.speakerNumber))
    }
}
