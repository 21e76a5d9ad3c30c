/*
 * Time-select callback that keeps only the target TextView and ignores v.
 */
package com.xs.wfm.ui.agent.small

import android.view.View
import android.widget.TextView

import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.xs.template.utils.DateUtils

import java.util.Date

/**
 * Writes the picked date into tv as year.month.day with dots between the parts.
 */
internal class PickDateSelectListener(val tv: TextView) : OnTimeSelectListener {
    override fun onTimeSelect(
            date: Date?,
            v: View?
    ) {
        /*2.设置选中时间内容*/
        tv.text = DateUtils.date2String(date, "yyyy.MM.dd")
    }

}
