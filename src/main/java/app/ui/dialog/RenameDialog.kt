package app.ui.dialog

import android.app.Dialog
import android.content.Context
import android.widget.EditText
import android.widget.TextView

import app.util.FileUtils.getFileExtension
import app.util.FileUtils.removeExtension
import app.util.click.singleClick
import com.multi.type.rcd.R

import com.qmuiteam.qmui.alpha.QMUIAlphaTextView

/**
 * 重命名对话框
 *
 */
class RenameDialog(
    context: Context,
    title: String = "重命名",
    hint: String = "请输入...",
    content: String = hint,
    negativeText: String = "取消",
    positiveText: String = "重命名",
    negativeBackground: Int = R.drawable.ic_alpha_bg,
    positiveBackground: Int = R.drawable.bg_button_confirm,
    event: (String) -> Boolean,
) : Dialog(context, R.style.MyAlertDialogStyle) {

    init {
        // Neither back nor an outside tap closes the dialog; only the buttons do.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        setContentView(R.layout.layout_file_rename)
        val titleView: TextView = findViewById(R.id.dialog_title)
        titleView.text = title
        val editView: EditText = findViewById(R.id.edt)
        editView.setText(removeExtension(content))
        editView.hint = removeExtension(hint)
        val negativeButton: QMUIAlphaTextView = findViewById(R.id.btn_negative)
        negativeButton.text = negativeText
        negativeButton.setBackgroundResource(negativeBackground)
        negativeButton.singleClick({
            dismiss()
        })
        val positiveButton: QMUIAlphaTextView = findViewById(R.id.btn_positive)
        positiveButton.text = positiveText
        positiveButton.setBackgroundResource(positiveBackground)
        positiveButton.singleClick({
            // The extension is taken from the original content and appended unchanged, so the user
            // only edits the base name; the edited text is never checked for an extension of its
            // own. An empty name is passed on empty, so the caller can refuse it.
            val extension: String = getFileExtension(content)
            val name = editView.text.toString()
            // The dialog closes only when the callback returns true, letting the caller reject a
            // name and keep the dialog open for another try.
            if (event.invoke(if (name.isEmpty()) name else name + extension)) {
                dismiss()
            }
        })
    }
}
