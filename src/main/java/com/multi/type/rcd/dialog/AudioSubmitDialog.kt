/*
 * Collects speech-recognition settings and hands them to the caller as a RecognizeTextParams. The
 * user picks a language either from a two-column grid or from a popup list of further languages,
 * and both paths write the shared selectedLanguage. Speaker diarization controls are shown only
 * when that language's type is one of the listed codes. The +/- buttons and an input filter keep
 * the speaker count within its bounds. Submit builds the params from the current view state,
 * passes them to the callback and then dismisses the dialog.
 */
package com.multi.type.rcd.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.text.InputFilter
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Checkable
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.multi.type.rcd.R
import com.multi.type.rcd.adapter.BaseCheckPositionAdapter
import com.multi.type.rcd.entity.RecognizeTextLanguage
import com.multi.type.rcd.entity.RecognizeTextParams
import app.util.click.ClickFilter
import app.util.click.lastClickTime
import com.multi.type.rcd.view.NumlimitationInputFilter
import com.qmuiteam.qmui.skin.QMUISkinManager
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.popup.QMUINormalPopup
import com.qmuiteam.qmui.widget.popup.QMUIPopup
import com.qmuiteam.qmui.widget.popup.QMUIPopups
import kotlin.math.max
import kotlin.math.min

@SuppressLint("SetTextI18n")
class AudioSubmitDialog(private val mContext: Context, private val mSubmitEvent: (RecognizeTextParams) -> Unit) : Dialog(mContext, R.style.style_dialog) {

    /**
     * Starts as the first grid entry and is replaced by whichever of a grid click or a popup pick
     * happened last; isSpeakerSupported and submitParams both read it.
     */
    private var selectedLanguage: RecognizeTextLanguage = RecognizeTextLanguage.getData()[0]
    /**
     * Speaker options are offered only when selectedLanguage.type equals one of these strings
     * exactly.
     */
    private val languageCodes = arrayOf(
        "8k_zh",
        "16k_zh",
        "16k_ms",
        "16k_en",
        "16k_id",
    )
    /**
     * The +/- buttons and NumlimitationInputFilter both use these bounds, and an empty field is
     * read as minSpeakerNumber.
     */
    private val maxSpeakerNumber = 10
    private val minSpeakerNumber = 0

    /**
     * This block must come before the view properties: Kotlin runs initializers in declaration
     * order, and findViewById cannot find these views until the layout has been set.
     */
    init {
        setContentView(R.layout.dialog_for_audio_submit)
    }

    private val languageList: RecyclerView = findViewById(R.id.language_list)
    private val languageText: TextView = findViewById(R.id.language_text)
    private val speakerLayout: ConstraintLayout = findViewById(R.id.speaker_layout)
    private val diarizationSwitch: SwitchCompat = findViewById(R.id.diarization_switch)
    private val speakerNumberInput: EditText = findViewById(R.id.speaker_number_input)

    private var languagePopup: QMUIPopup? = null

    /**
     * This runs after the view properties are bound, so both setup helpers can use them.
     */
    init {
        initLanguage()
        initSpeakerControls()

        val submitButton: View = findViewById(R.id.submit_button)
        submitButton.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // ignore repeated clicks within 200 ms
            if (currentTimeMillis - submitButton.lastClickTime > 200L || submitButton is Checkable) {
                submitButton.lastClickTime = currentTimeMillis
                // The callback receives the params before dismiss() is called.
                submitParams()
                dismiss()
            }
        }
    }

    private fun isSpeakerSupported() = languageCodes.contains(selectedLanguage.type)

    private fun initLanguage() {
        // The grid's selectedPosition comes from BaseCheckPositionAdapter, and convert marks a
        // row's root as selected when that row's position matches it.
        val adapter = object : BaseCheckPositionAdapter<RecognizeTextLanguage, BaseViewHolder>(R.layout.item_for_language, RecognizeTextLanguage.getData()) {
            override fun convert(holder: BaseViewHolder, item: RecognizeTextLanguage) {
                holder.setText(R.id.title, item.title)
                holder.setText(R.id.des, item.des)
                holder.setGone(R.id.des, item.des.isEmpty())
                val root = holder.getView<LinearLayout>(R.id.root)
                root.isSelected = selectedPosition == getItemPosition(item)
            }
        }
        adapter.setOnItemClickListener { _, _, position ->
            if (ClickFilter.isFastClick()) return@setOnItemClickListener
            adapter.setSelectedPosition(position)
            selectedLanguage = adapter.getItem(position)
            // After a grid pick, the popup label is reset to the title of popup entry 0, which is
            // the entry the popup handler treats as "use the grid selection".
            languageText.text = RecognizeTextLanguage.getOtherData()[0].title
            speakerLayout.isVisible = isSpeakerSupported()
        }
        languageList.layoutManager = GridLayoutManager(mContext, 2)
        (languageList.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        languageList.adapter = adapter

        val itemAdapter = ArrayAdapter(mContext, R.layout.simple_list_item_1, RecognizeTextLanguage.getOtherData())
        // The click handler refers to languagePopup, which is assigned by this same statement
        // before the popup can ever be shown.
        languagePopup = QMUIPopups.listPopup(
            mContext, QMUIDisplayHelper.dp2px(mContext, 157), QMUIDisplayHelper.dp2px(mContext, 280), itemAdapter
        ) { _, _, position, _ ->
            if (ClickFilter.isFastClick()) return@listPopup
            languagePopup?.dismiss()

            languageText.text = RecognizeTextLanguage.getOtherData()[position].title
            var language: RecognizeTextLanguage? = null
            // Entry 0 returns to the grid; if no grid item is selected, item 0 is selected first
            // so that getSelectedItem has something to return. Any other entry clears the grid
            // highlight and uses the popup entry itself as the language.
            if (position == 0) {
                if (adapter.selectedPosition == -1) {
                    adapter.setSelectedPosition(0)
                }
                language = adapter.getSelectedItem()
            } else {
                adapter.setSelectedPosition(-1)
                language = RecognizeTextLanguage.getOtherData()[position]
            }
            // Both branches assign a language, so the non-null assertion holds as long as
            // getSelectedItem returns the selected grid item.
            selectedLanguage = language!!
            speakerLayout.isVisible = isSpeakerSupported()
        }
        // The popup opens above languageText, shifted 14dp to the left and 40dp up when it is
        // placed on top.
        languagePopup!!.animStyle(QMUINormalPopup.ANIM_GROW_FROM_CENTER)
        languagePopup!!.preferredDirection(QMUINormalPopup.DIRECTION_TOP)
        languagePopup!!.skinManager(QMUISkinManager.defaultInstance(mContext))
        languagePopup!!.offsetX(-QMUIDisplayHelper.dp2px(mContext, 14))
        languagePopup!!.offsetYIfTop(-QMUIDisplayHelper.dp2px(mContext, 40))
        languagePopup!!.borderWidth(QMUIDisplayHelper.dp2px(mContext, 1))
        languagePopup!!.borderColor(Color.parseColor("#9F9F9F"))
        languagePopup!!.radius(QMUIDisplayHelper.dp2px(mContext, 5))
        languagePopup!!.bgColor(Color.WHITE)
        languagePopup!!.shadow(false)
        languageText.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // ignore repeated clicks within 200 ms
            if (currentTimeMillis - languageText.lastClickTime > 200L || languageText is Checkable) {
                languageText.lastClickTime = currentTimeMillis
                languagePopup?.show(languageText)
            }
        }

    }

    private fun initSpeakerControls() {
        val subSpeaker: View = findViewById(R.id.sub_speaker)
        subSpeaker.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // ignore repeated clicks within 200 ms
            if (currentTimeMillis - subSpeaker.lastClickTime > 200L || subSpeaker is Checkable) {
                subSpeaker.lastClickTime = currentTimeMillis
                // Empty input counts as 0 and the result is clamped at the minimum: empty gives
                // max(0, -1) = 0, and "3" gives 2.
                val content = speakerNumberInput.text.toString().ifEmpty { minSpeakerNumber.toString() }
                speakerNumberInput.setText(max(minSpeakerNumber, content.toInt() - 1).toString())
                // This moves the cursor to the end of the new text.
                speakerNumberInput.setSelection(speakerNumberInput.length())
            }
        }

        val addSpeaker: View = findViewById(R.id.add_speaker)
        addSpeaker.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // ignore repeated clicks within 200 ms
            if (currentTimeMillis - addSpeaker.lastClickTime > 200L || addSpeaker is Checkable) {
                addSpeaker.lastClickTime = currentTimeMillis
                val content = speakerNumberInput.text.toString().ifEmpty { minSpeakerNumber.toString() }
                // The result is clamped at the maximum: "3" gives 4, while "10" stays at min(10,
                // 11) = 10.
                speakerNumberInput.setText(min(maxSpeakerNumber, content.toInt() + 1).toString())
                speakerNumberInput.setSelection(speakerNumberInput.length())
            }
        }

        // The range filter is appended to any filters already on the field instead of replacing
        // them, so those filters keep applying.
        val filters = speakerNumberInput.filters
        val newFilters: Array<InputFilter> = arrayOf(NumlimitationInputFilter(minSpeakerNumber, maxSpeakerNumber))

        val finalFilters = when {
            filters?.isNotEmpty() == true -> (filters + newFilters)
            else -> newFilters
        }

        speakerNumberInput.filters = finalFilters
    }

    private fun submitParams() {
        val params = RecognizeTextParams().apply {
            engineModelType = selectedLanguage.type
            // The speaker fields follow speakerLayout's current visibility, which every language
            // change sets from isSpeakerSupported.
            if (speakerLayout.isVisible) {
                // With the switch off, the result is diarization 0 and number 0. With the switch
                // on and input "4", it is 1 and 4; with the switch on and an empty field, it is 1
                // and 0.
                speakerDiarization = if (diarizationSwitch.isChecked) 1 else 0
                speakerNumber = if (speakerDiarization == 1) {
                    speakerNumberInput.text.toString().ifEmpty { minSpeakerNumber.toString() }.toInt()
                } else {
                    0
                }
            } else {
                speakerDiarization = 0
                speakerNumber = 0
            }

        }
        mSubmitEvent(params)
    }
}
