/*
 * Shows a dialog where the user picks a recognition language, either from a two-column grid or
 * from a popup list of other languages, and can optionally turn on speaker diarization with a
 * bounded speaker count; confirming passes a RecognizeTextParams to the callback. The init block
 * inflates the layout, binds the views, then wires the language popup and the speaker stepper, in
 * that order. Both language listeners write selectedLanguage and refresh speakerLayout's
 * visibility, and submitParams later reads both, so the visibility doubles as the record of
 * whether diarization applies.
 */
package app.ui.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.text.InputFilter
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Checkable
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.main.common.base.adapter.SelectableAdapter
import app.util.click.ClickFilter
import app.util.click.lastClickTime
import com.qmuiteam.qmui.skin.QMUISkinManager
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.popup.QMUINormalPopup
import com.qmuiteam.qmui.widget.popup.QMUIPopup
import com.qmuiteam.qmui.widget.popup.QMUIPopups
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.multi.type.rcd.R
import com.multi.type.rcd.entity.RecognizeTextLanguage
import com.multi.type.rcd.entity.RecognizeTextParams
import com.multi.type.rcd.view.NumlimitationInputFilter
import kotlin.math.max
import kotlin.math.min

/**
 * mSubmitEvent is called once for each accepted confirm click, just before the dialog is
 * dismissed.
 */
@SuppressLint("SetTextI18n")
class RecognizeTextDialog(private val mContext: Context, private val mSubmitEvent: (RecognizeTextParams) -> Unit) :
    Dialog(mContext, R.style.DialogTheme) {

    /**
     * Matched against selectedLanguage.type by string equality; any type not listed hides the
     * speaker section.
     */
    private val speakerModelTypes = arrayOf("8k_zh", "16k_zh", "16k_ms", "16k_en", "16k_id")
    private val languageRecycler: RecyclerView
    var selectedLanguage: RecognizeTextLanguage = RecognizeTextLanguage.getData()[0]
    private val selectedLanguageText: TextView
    private var popup: QMUIPopup? = null
    private val speakerLayout: ConstraintLayout
    private val speakerSwitch: SwitchCompat
    private val speakerCountInput: EditText
    /**
     * The bounds for the speaker count; defaultSpeakerNumber is the floor used by the decrement
     * button, by empty text and by the input filter.
     */
    private val maxSpeakerNumber = 10
    private var defaultSpeakerNumber = 0

    init {
        // The layout must be set before the findViewById calls below, or they find no views.
        setContentView(R.layout.dialog_recognize_text)

        languageRecycler = findViewById(R.id.languageRecycler)
        selectedLanguageText = findViewById(R.id.selectedLanguageText)
        speakerLayout = findViewById(R.id.speakerLayout)
        speakerSwitch = findViewById(R.id.speakerSwitch)
        speakerCountInput = findViewById(R.id.speakerCountInput)

        // These run after the view fields are bound because both use them.
        initLanguagePopup()
        initSpeakerCountInput()

        val confirmButton = findViewById<View>(R.id.confirmButton)
        confirmButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Ignore repeated clicks within 200 ms, except on checkable views
                val currentTimeMillis = System.currentTimeMillis()
                // A click counts only if more than 200 ms have passed since the last accepted one:
                // with clicks at t=1000 and t=1150 the second is dropped, and since lastClickTime
                // is not updated for a dropped click, a third at t=1250 goes through.
                if (currentTimeMillis - confirmButton.lastClickTime <= 200 && confirmButton !is Checkable) {
                    return
                }
                confirmButton.lastClickTime = currentTimeMillis
                // Params are read from the views before dismiss so the values the user sees on
                // screen are the ones submitted.
                submitParams()
                dismiss()
            }
        })
    }

    // Speaker diarization is only offered for these engine model types
    private fun isSpeakerSupported(): Boolean {
        return speakerModelTypes.contains(selectedLanguage.type)
    }

    private fun initLanguagePopup() {
        val data = RecognizeTextLanguage.getData()
        val adapter: SelectableAdapter<RecognizeTextLanguage, BaseViewHolder> =
            object : SelectableAdapter<RecognizeTextLanguage, BaseViewHolder>(R.layout.recognize_text_popup_select_language, data) {
                override fun convert(holder: BaseViewHolder, item: RecognizeTextLanguage) {
                    holder.setText(R.id.languageTitle, item.title)
                    holder.setText(R.id.languageDes, item.des)
                    // Languages with an empty description show only their title.
                    holder.setGone(R.id.languageDes, item.des.length == 0)
                    // The highlight is set on every bind, so a recycled row drops any stale
                    // selection when its position differs from selectedPosition.
                    holder.getView<LinearLayout>(R.id.languageLayout).isSelected = this.selectedPosition == getItemPosition(item)
                }
            }
        languageRecycler.layoutManager = GridLayoutManager(mContext, 2)
        (languageRecycler.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        languageRecycler.adapter = adapter
        // Entry 0 of getOtherData acts as the "use the grid choice" item; the other entries are
        // languages in their own right.
        val otherLanguageAdapter = ArrayAdapter(mContext, R.layout.dialog_select, RecognizeTextLanguage.getOtherData())
        adapter.setOnItemClickListener { _, _, i ->
            if (ClickFilter.isFastClick()) {
                return@setOnItemClickListener
            }
            adapter.selectedPosition = i
            selectedLanguage = adapter.getItem(i)
            // Choosing from the grid resets the popup label to entry 0, so the label never names
            // an other-language pick that is no longer active.
            selectedLanguageText.text = RecognizeTextLanguage.getOtherData()[0].title
            speakerLayout.visibility = if (isSpeakerSupported()) View.VISIBLE else View.GONE
        }
        val onItemClickListener = AdapterView.OnItemClickListener { _, _, i, _ ->
            if (ClickFilter.isFastClick()) {
                return@OnItemClickListener
            }
            popup?.dismiss()
            selectedLanguageText.text = RecognizeTextLanguage.getOtherData()[i].title
            // The first entry falls back to the language picked in the grid
            if (i == 0) {
                // If an earlier popup pick cleared the grid, this falls back to the first grid
                // item so getSelectedItem has a row to return.
                if (adapter.selectedPosition == -1) {
                    adapter.selectedPosition = 0
                }
                selectedLanguage = adapter.getSelectedItem()
            } else {
                // Setting -1 clears the grid selection so that only one source holds the chosen
                // language.
                adapter.selectedPosition = -1
                selectedLanguage = RecognizeTextLanguage.getOtherData()[i]
            }
            speakerLayout.visibility = if (isSpeakerSupported()) View.VISIBLE else View.GONE
        }
        val languagePopup: QMUIPopup = QMUIPopups.listPopup(
            mContext, QMUIDisplayHelper.dp2px(mContext, 157), QMUIDisplayHelper.dp2px(mContext, 280), otherLanguageAdapter, onItemClickListener
        )
        languagePopup.animStyle(QMUINormalPopup.ANIM_GROW_FROM_CENTER)
        languagePopup.preferredDirection(QMUINormalPopup.DIRECTION_TOP)
        languagePopup.skinManager(QMUISkinManager.defaultInstance(mContext))
        languagePopup.offsetX(-QMUIDisplayHelper.dp2px(mContext, 14))
        // This vertical offset is used only when the popup opens above its anchor, which is the
        // preferred direction set just before.
        languagePopup.offsetYIfTop(-QMUIDisplayHelper.dp2px(mContext, 40))
        languagePopup.borderWidth(QMUIDisplayHelper.dp2px(mContext, 1))
        languagePopup.borderColor(Color.parseColor("#9F9F9F"))
        languagePopup.radius(QMUIDisplayHelper.dp2px(mContext, 5))
        languagePopup.bgColor(Color.WHITE)
        languagePopup.shadow(false)
        // Built once and kept, so the item listener can dismiss it and the label click can reopen
        // the same instance.
        popup = languagePopup
        selectedLanguageText.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - selectedLanguageText.lastClickTime <= 200 && selectedLanguageText !is Checkable) {
                    return
                }
                selectedLanguageText.lastClickTime = currentTimeMillis
                popup?.show(selectedLanguageText)
            }
        })
    }

    private fun initSpeakerCountInput() {
        val decrementButton = findViewById<View>(R.id.speakerDecrement)
        decrementButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - decrementButton.lastClickTime <= 200 && decrementButton !is Checkable) {
                    return
                }
                decrementButton.lastClickTime = currentTimeMillis
                // Empty text counts as the floor; max keeps the result at or above it, so "3"
                // becomes 2 while "0" and "" both stay 0.
                var countText = speakerCountInput.text.toString()
                if (countText.isEmpty()) {
                    countText = defaultSpeakerNumber.toString()
                }
                speakerCountInput.setText(max(defaultSpeakerNumber, countText.toInt() - 1).toString())
                // setText puts the cursor at the start, so it is moved back to the end.
                speakerCountInput.setSelection(speakerCountInput.length())
            }
        })
        val incrementButton = findViewById<View>(R.id.speakerIncrement)
        incrementButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - incrementButton.lastClickTime <= 200 && incrementButton !is Checkable) {
                    return
                }
                incrementButton.lastClickTime = currentTimeMillis
                var countText = speakerCountInput.text.toString()
                if (countText.isEmpty()) {
                    countText = defaultSpeakerNumber.toString()
                }
                // min caps the count at maxSpeakerNumber, so "10" stays 10 and "" becomes 1.
                speakerCountInput.setText(min(maxSpeakerNumber, countText.toInt() + 1).toString())
                speakerCountInput.setSelection(speakerCountInput.length())
            }
        })
        // The range filter is appended to any existing filters, such as one from the layout,
        // instead of replacing them; isNullOrEmpty also covers a null array.
        val filters = speakerCountInput.getFilters()
        val rangeFilters: Array<InputFilter> = arrayOf(NumlimitationInputFilter(defaultSpeakerNumber, maxSpeakerNumber))
        if (!filters.isNullOrEmpty()) {
            speakerCountInput.setFilters(filters + rangeFilters)
        } else {
            speakerCountInput.setFilters(rangeFilters)
        }
    }

    private fun submitParams() {
        val params = RecognizeTextParams()
        params.engineModelType = selectedLanguage.type
        // The language listeners keep this visibility in step with isSpeakerSupported, so it
        // decides whether the switch and count apply at all.
        if (speakerLayout.getVisibility() == View.VISIBLE) {
            params.speakerDiarization = if (speakerSwitch.isChecked()) 1 else 0
            if (params.speakerDiarization == 1) {
                var countText = speakerCountInput.text.toString()
                if (countText.isEmpty()) {
                    countText = defaultSpeakerNumber.toString()
                }
                // An empty field submits the floor value, 0.
                params.speakerNumber = countText.toInt()
            } else {
                params.speakerNumber = 0
            }
        } else {
            // For a language without speaker support both fields are zero, whatever state the
            // switch was left in.
            params.speakerDiarization = 0
            params.speakerNumber = 0
        }
        // The callback runs synchronously, before confirm's dismiss.
        mSubmitEvent.invoke(params)
    }
}
