// Stand-in for Android-PickerView (com.bigkoo.pickerview), not served by any registry: only the members this app calls.
package com.bigkoo.pickerview.configure

import android.content.Context
import android.graphics.Color
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import java.util.Calendar

/** Everything a builder collects for its picker view. */
class PickerOptions(val context: Context) {
    // custom layout
    var layoutRes = 0
    var customListener: CustomListener? = null

    // time picker
    var timeSelectListener: OnTimeSelectListener? = null
    var timeSelectChangeListener: OnTimeSelectChangeListener? = null
    var type = booleanArrayOf(true, true, true, false, false, false)
    var date: Calendar? = null
    var startDate: Calendar? = null
    var endDate: Calendar? = null
    var labels = arrayOf("年", "月", "日", "时", "分", "秒")

    // options picker
    var optionsSelectListener: OnOptionsSelectListener? = null
    var option1 = 0

    // default title bar (pickers without a custom layout)
    var textContentTitle = ""
    var textContentConfirm = "确定"
    var textContentCancel = "取消"
    var textColorTitle = Color.BLACK
    var textColorConfirm = Color.parseColor("#057dff")
    var textColorCancel = Color.parseColor("#057dff")
    var textSizeTitle = 18
    var textSizeSubmitCancel = 17

    // wheels
    var textSizeContent: Int? = null
    var textColorCenter: Int? = null

    var cancelable = true
}
