/*
 * Shows a full-screen dialog with no animation, whose image view gets a fixed drawable loaded
 * through Glide. The cancelable flag controls both the back key and dismissal on an outside touch.
 */
package app.ui.dialog

import android.app.Dialog
import android.content.Context
import android.view.WindowManager
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.multi.type.rcd.R

class ImageDialog constructor(context: Context, cancelable: Boolean) :
    Dialog(context, R.style.CustomDialog) {
    init {
        setCancelable(cancelable)
        setCanceledOnTouchOutside(cancelable)
        setContentView(R.layout.dialog_image)

        Glide.with(context).load(R.drawable.ic_launcher_background).into(findViewById<ImageView>(R.id.ivImage))

        // The window fills the screen both ways.
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        // A zero animation resource means the window opens and closes without an animation.
        window?.setWindowAnimations(0)
    }
}
