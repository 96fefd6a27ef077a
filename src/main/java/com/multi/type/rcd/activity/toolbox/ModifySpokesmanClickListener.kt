/*
 * On a throttled click, checks the cached text models and, if at least one has a non-empty
 * speaker, opens a rename dialog that lists each distinct speaker once; the dialog's result goes
 * to the activity's callModifySpokesman.
 */
package com.multi.type.rcd.activity.toolbox

import android.text.TextUtils
import android.view.View
import android.widget.Checkable
import app.util.click.lastClickTime
import app.kf.crypto.SpeakerTextFormatter
import com.multi.type.rcd.entity.SpokesmanModel
import com.multi.type.rcd.entity.TxtContentModel
import com.multi.type.rcd.view.ModifySpokesmanDialog

/**
 * 修改发言人点击事件
 */
class ModifySpokesmanClickListener(private val view: View, private val interval: Long,private val textActivity: TextActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        val currentTime = System.currentTimeMillis()
        // Checkable views skip the interval check, so every click on them is handled.
        if (currentTime - view.lastClickTime > interval ||
            view is Checkable
        ) {
            view.lastClickTime = currentTime
            val cachedModels = SpeakerTextFormatter.getCachedModels()
            if (cachedModels.isEmpty()) {
                textActivity.showMessage("未获取到发言人，无法修改")
            } else {
                // The loop does not stop at the first match; one non-empty speaker is enough to
                // set the flag.
                var hasSpokesman = false
                for (model in cachedModels) {
                    if (!TextUtils.isEmpty(model.spokesman)) {
                        hasSpokesman = true
                    }
                }
                if (!hasSpokesman) {
                    textActivity.showMessage("没有发言人，无需修改")
                } else {
                    //去掉相同发言人，生成发言人模型
                    val list = ArrayList<SpokesmanModel>()
                    //集合去重
                    val spokesmanSet = HashSet<String?>()
                    val modelList = ArrayList<TxtContentModel>()
                    for (model in cachedModels) {
                        // HashSet.add returns false for a speaker already seen, so only the first
                        // model for each speaker is kept, in the original order; a null or empty
                        // speaker is also kept once.
                        if (spokesmanSet.add(model.spokesman)) {
                            modelList.add(model)
                        }
                    }
                    for (model in modelList) {
                        // Each entry gets an empty string as its second argument.
                        list.add(SpokesmanModel(model.spokesman, ""))
                    }
                    ModifySpokesmanDialog(textActivity, list, cachedModels, object : ModifySpokesmanDialog.IClickListener {
                        override fun doModify(listModel: MutableList<TxtContentModel>) {
                            textActivity.callModifySpokesman(listModel)
                        }
                    }).show()

                }
            }

        }
    }
}
