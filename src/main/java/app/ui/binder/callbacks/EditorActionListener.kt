/*
 * Hands editor actions, with their action id and key event, to the host, whose result says whether
 * the action was consumed; false is returned without a host.
 */
package app.ui.binder.callbacks

import android.view.KeyEvent
import android.widget.TextView
import shared.host.ui.ClickableListHost

class EditorActionListener:TextView.OnEditorActionListener
{

	override fun onEditorAction(view:TextView?,actionId:Int,event:KeyEvent?):Boolean
	{
		return context?.onInputAction(view,actionId,event)?:false
	}
	var context:ClickableListHost?=null



}
