/*
 * Stops touches from reaching this radio group's buttons while an attached date-time wheel dialog
 * reports that it is scrolling; until a dialog is set, touches are handled as usual.
 */
package com.xs.wfm.ui.merchant

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.RadioGroup
import com.talnevel.dzgplus.widget.wheel.dialog.DateTimeWheelDialog

/**
 *description 解决滚动条处理
 */
class TimePickRadioGroup : RadioGroup{

    var dateTimeWheelDialog: DateTimeWheelDialog? = null

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    fun settleDateTimeWheelDialog(dateTimeWheelDialog: DateTimeWheelDialog?) {
        this.dateTimeWheelDialog = dateTimeWheelDialog;
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // Returning true claims the gesture for the group, so the child buttons get no events from
        // it.
        if (null != dateTimeWheelDialog && dateTimeWheelDialog!!.isScrolling()) {
            return true
        }
        return super.onInterceptTouchEvent(ev)
    }


}
