/*
 * Shows a cloud drive's usage as a progress bar, with text for used space, free space and validity
 * period, and an optional buy link. The layout is inflated into this LinearLayout once at
 * construction, and its child views are cached in nullable fields. setData is the entry point. It
 * passes the total and used Long sizes through setMaxSafe and then setProgressSafe, which scale
 * them down to fit ProgressBar's Int range, and then fills the labels. onMeasure sizes the height
 * to the children when the parent does not fix it.
 */
package com.multi.type.rcd.view

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import app.util.ByteSizeFormatter
import app.util.click.singleClick
import com.multi.type.rcd.R
import com.multi.type.rcd.activity.CloudDriveActivity
import com.multi.type.rcd.entity.CloudDriveModel
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView

/**
 * 显示网盘的已使用、剩余空间和有效期
 */
class CloudDriveView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    private var progress_bar: ProgressBar? = null
    private var tv_used: TextView? = null
    private var tv_free: TextView? = null
    private var tv_day_count: TextView? = null
    private var btn_go_buy: QMUIAlphaTextView? = null

    init {
        // With attachToRoot true, inflate returns this view, so the lookups below search the
        // inflated children.
        LayoutInflater.from(context).inflate(R.layout.view_cloud_drive, this, true).also {
            progress_bar=it.findViewById(R.id.progress_bar)
            tv_used = it.findViewById(R.id.tv_used)
            tv_free = it.findViewById(R.id.tv_free)
            tv_day_count = it.findViewById(R.id.tv_day_count)
            btn_go_buy=it.findViewById(R.id.btn_go_buy)
            // Underlines the buy link; tapping it opens CloudDriveActivity.
            btn_go_buy?.paintFlags= Paint.UNDERLINE_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
            btn_go_buy?.singleClick({
                CloudDriveActivity.start(context)
            })
        }
    }

    /**
     * 设置进度条最大值,返回进度需要乘以的缩放比例
     */
    private fun setMaxSafe(value: Long):Double {
        // A zero or negative total sets max to 0 and returns quota 0, and setProgressSafe then
        // shows 0.
        if (value<=0L) {
            //无效的值:
            progress_bar?.max=0
            return 0.0
        }
        var quota=1.0
        if (value>Int.MAX_VALUE){
            //超出Int范围时按比例缩小.
            quota=Int.MAX_VALUE.toDouble()/ value.toDouble()
            progress_bar?.max=Int.MAX_VALUE
        }else{
            progress_bar?.max=value.toInt()
        }
        return quota
    }

    /**
     * 按缩放比例设置进度
     */
    private fun setProgressSafe(value:Long,quota:Double){
        var newValue=value
        // A negative used size shows as empty. Any quota other than 1, including the 0 from an
        // invalid total, rescales the value.
        if (newValue<0) {
            newValue = 0L
        } else if (quota != 1.0) {
            //需要放大缩小
            newValue=(newValue.toDouble()*quota).toLong()
        }
        // Clamps the value so that toInt cannot wrap when the used size is larger than an unscaled
        // total.
        newValue=newValue.coerceAtMost(Int.MAX_VALUE.toLong())
        progress_bar?.progress=newValue.toInt()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)

        // Under AT_MOST or UNSPECIFIED, the height becomes the sum of the children's measured
        // heights; EXACTLY keeps the size the parent gave.
        if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED) {
            // 测量自定义ViewGroup的实际高度
            var height = 0
            for (i in 0 until childCount) {
                val childView = getChildAt(i)
                height += childView.measuredHeight
            }
            // 设置ViewGroup的测量尺寸
            setMeasuredDimension(measuredWidth, height)
        } else {
            // 使用layout_height中定义的大小
            setMeasuredDimension(measuredWidth, heightSize)
        }
    }

    /**
     * @param showBuy 是否显示购买按钮.
     */
    fun setData(cloudDriveModel: CloudDriveModel?,showBuy:Boolean=false){
        // A null model gives 0 for every size and -1 for days, so the validity label shows "--".
        val haveNumber=cloudDriveModel?.haveNumber?:0L
        val useNumber=cloudDriveModel?.useNumber?:0L
        val remainCount=cloudDriveModel?.remainCount?:0L
        val effectiveDays=cloudDriveModel?.effectiveDays?:-1
        progress_bar?.max=haveNumber.toInt() //会溢出.
        progress_bar?.progress=useNumber.toInt()
        // setMaxSafe must run first, because it sets max and returns the quota that scales the
        // used size.
        setProgressSafe(useNumber,setMaxSafe(haveNumber))

        tv_used?.text="已使用：".plus(if (useNumber>=0L) ByteSizeFormatter.formatSize(useNumber) else "--")
        tv_free?.text="剩余：".plus(if (remainCount>=0L) ByteSizeFormatter.formatSize(remainCount) else "--")
        // Positive days show as a count, 0 means permanent, and negative values show "--".
        tv_day_count?.text="有效期：".plus(  if (effectiveDays>0){
            "${effectiveDays}天"
        }else if (effectiveDays==0){
            "永久"
        }else{
            "--"
        })
        // The buy link is hidden unless showBuy is true, and false is the default.
        btn_go_buy?.visibility=if (showBuy) View.VISIBLE else View.GONE
    }
}
