// Stand-in for the doris media picker's MediaPickerContract
// (com.doris.media.picker.result.contract): opens MediaPickerActivity for a parameter and reads
// back what was picked.
package com.doris.media.picker.result.contract

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.doris.media.picker.model.MediaModel
import com.doris.media.picker.model.MediaPickerParameter
import com.doris.media.picker.result.MediaPickerResult
import com.doris.media.picker.ui.activity.MediaPickerActivity

class MediaPickerContract : ActivityResultContract<MediaPickerParameter, MediaPickerResult>() {

    override fun createIntent(context: Context, input: MediaPickerParameter): Intent =
        Intent(context, MediaPickerActivity::class.java)
            .putExtra(MediaPickerActivity.EXTRA_PARAMETER, input)

    override fun parseResult(resultCode: Int, intent: Intent?): MediaPickerResult {
        val data = intent?.getParcelableArrayListExtra<MediaModel>(MediaPickerActivity.EXTRA_DATA)
            ?: ArrayList()
        val requestCode = intent?.getIntExtra(MediaPickerActivity.EXTRA_REQUEST_CODE, 0) ?: 0
        return MediaPickerResult(resultCode == Activity.RESULT_OK && data.isNotEmpty(), data, requestCode)
    }
}
