/*
 * Builds the custom layout of a date picker for a business term and wires its start, end,
 * long-term, cancel and confirm views to click handlers. Found views and chosen values live in
 * shared Ref.ObjectRef holders, so the caller and the handlers created here read and write the
 * same state.
 */
package com.xs.wfm.ui.agent.company

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.bigkoo.pickerview.listener.CustomListener
import com.xs.template.ext.click
import com.xs.template.ext.hide
import com.xs.wfm.R
import java.util.Calendar
import kotlin.jvm.internal.Ref

/**
 * The Ref holders are mutable boxes shared with the caller, while the plain String parameters stay
 * fixed for this listener's life.
 */
class PickDateCustomListener(val activity: AgentCompanyAuthActivity,
                             val tvdStartTime: Ref.ObjectRef<TextView?>,
                             val tvdEndTime: Ref.ObjectRef<TextView?>,
                             val tvdLongTime: Ref.ObjectRef<TextView?>,
                             val startTime: Ref.ObjectRef<String?>,
                             val typeTime: Ref.ObjectRef<String?>,
                             val typeStartTime: String,
                             val endTime: Ref.ObjectRef<String?>,
                             val calendar: Calendar,
                             val changeTime: Ref.ObjectRef<String?>,
                             val longTime: String,
                             val typeEndTime: String): CustomListener {

    override fun customLayout(view: View) {
        view.findViewById<TextView>(R.id.tv_title).text = "选择经营期限"// 设置标题
        // 开始日期//结束日期
        tvdStartTime.element = view.findViewById<TextView>(R.id.tv_start_time)
        tvdEndTime.element = view.findViewById<TextView>(R.id.tv_end_time)
        tvdLongTime.element = view.findViewById<TextView>(R.id.tv_long_time)
        val viewStart = view.findViewById<View>(R.id.v_start_time)
        val viewEnd = view.findViewById<View>(R.id.v_end_time)
        //开始时间不为空
        if (!startTime.element.isNullOrBlank()) {
            tvdLongTime.element?.hide()
            typeTime.element = typeStartTime
            viewStart?.setBackgroundResource(R.color.c404040)
            viewEnd?.setBackgroundResource(R.color.cB8B8B8)
            tvdStartTime.element?.setText(startTime.element)
        }
        //结束时间不为空
        if (!endTime.element.isNullOrBlank()) {
            tvdEndTime.element?.setText(endTime.element)
        }
        // Each handler gets this listener to reach the shared holders.
        view.findViewById<TextView>(R.id.tv_bill_cancel).click(PickDateCancelClick(this))// 取消
        view.findViewById<TextView>(R.id.tv_bill_confirm).click(PickDateConfirmClick(this)) // 确定
        //点击开始时间
        view.findViewById<LinearLayout>(R.id.ll_start_time).click(PickDateStartSelected(this,viewStart,viewEnd))
        view.findViewById<LinearLayout>(R.id.ll_end_time).click(PickDateEndSelected(this,viewStart,viewEnd))
        tvdLongTime.element?.click(PickDateLongTermClick(this))
    }

}
