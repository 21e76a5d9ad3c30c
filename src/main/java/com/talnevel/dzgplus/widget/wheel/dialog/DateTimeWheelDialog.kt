/*
 * Shows a bottom-anchored dialog with year, month and day wheel columns for picking a date inside
 * a start–end range. setDateArea builds the first item lists and resets the selection to the start
 * date. Picking a year rebuilds the month list, and picking a month rebuilds the day list, each
 * trimmed to the range at its ends. Every pick writes into the shared selectedCalendar and is
 * reported through OnOkOrCancelClickListener, while a radio group switches between day and month
 * granularity. The wheels exist only after onCreate has run initView, so range and text setters
 * change the wheels only once the dialog has been shown. Wheel listeners are installed only by
 * updateSelectedDate.
 */
package com.talnevel.dzgplus.widget.wheel.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import com.talnevel.dzgplus.widget.wheel.WheelItemView
import com.talnevel.dzgplus.widget.wheel.WheelView
import com.xs.blf.R
import com.xs.template.ext.hide
import com.xs.template.ext.show
import java.util.Calendar
import java.util.Date

class DateTimeWheelDialog(context : Context) : Dialog(context, R.style.CommonDialogStyle) {

    private var yearWheelItemView: WheelItemView? = null
    private var monthWheelItemView: WheelItemView? = null
    private var dayWheelItemView: WheelItemView? = null
    private var tvTitle: TextView? = null
    private var tvOK: TextView? = null
    private var tvCancel: TextView? = null
    private var isViewInitialized: Boolean = false
    private var clickTipsWhenIsScrolling: CharSequence = "正在滚动，请稍等..."
    /**
     * yearItems, monthItems and dayItems hold the values behind each wheel index, and the
     * selection listeners index into them. Each list must therefore be replaced together with the
     * items handed to its matching wheel.
     */
    private var yearItems: List<DateItem> = mutableListOf()
    private var monthItems: List<DateItem> = mutableListOf()
    private var dayItems: List<DateItem> = mutableListOf()
    /**
     * The three calendars are mutated in place rather than replaced. setDateArea copies the range
     * into startCalendar and endCalendar, and each wheel listener edits selectedCalendar field by
     * field, so any holder of these references sees every change.
     */
    val startCalendar: Calendar = Calendar.getInstance()
    val endCalendar: Calendar = Calendar.getInstance()
    val selectedCalendar: Calendar = Calendar.getInstance()
    /**
     * When false, every rebuilt month or day list selects its first entry. When true, the entry
     * matching selectedCalendar is kept if it is still offered.
     */
    private var keepLastSelected: Boolean = false
    /**
     * The rbByDay check in initView sets SHOW_YEAR_MONTH_DAY through the checked-change listener.
     */
    private var showConfig: Int = SHOW_YEAR_MONTH
    /**
     * showCount and itemVerticalSpace are read only in initView, so their setters must run before
     * the dialog is first shown to affect the wheels.
     */
    private var showCount: Int = 5
    private var itemVerticalSpace: Int = 96
    /**
     * okCallBack receives OK clicks, every wheel selection and every granularity change;
     * cancelCallBack receives only Cancel clicks.
     */
    private var okCallBack: OnOkOrCancelClickListener? = null
    private var cancelCallBack: OnOkOrCancelClickListener? = null
    private var rgChooseType: RadioGroup? = null
    private var rbByDay: RadioButton? = null
    private var rbByMonth: RadioButton? = null
    var first = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature must be called before setContentView, which is why it comes first
        // here.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        if (window != null) {
            window!!.setGravity(Gravity.BOTTOM)
            //让window背景透明
            window!!.setBackgroundDrawable(null)
            window!!.decorView.setBackgroundColor(Color.TRANSPARENT)
        }
        setContentView(R.layout.dialog_wheel_base)
        initView()
    }

    /**
     * Creates the three wheels in llPickerContainer, wires the buttons and the radio group, and
     * checks rbByDay last, so its change listener runs with all views already in place.
     */
    private fun initView() {
        isViewInitialized = true

        val llPickerContainer = findViewById<LinearLayout>(R.id.llPickerContainer)

        //year
        yearWheelItemView = WheelItemView(llPickerContainer.context)
        yearWheelItemView?.let {
            it.setItemVerticalSpace(itemVerticalSpace)
        }
        yearWheelItemView?.let {
            it.setShowCount(showCount)
        }

        // A width of 0 with weight 1 makes the columns share the container width equally.
        llPickerContainer.addView(yearWheelItemView, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))

        //month
        monthWheelItemView = WheelItemView(llPickerContainer.context)
        monthWheelItemView?.let {
            it.setItemVerticalSpace(itemVerticalSpace)
        }
        monthWheelItemView?.let {
            it.setShowCount(showCount)
        }

        llPickerContainer.addView(monthWheelItemView, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))

        //day
        dayWheelItemView = WheelItemView(llPickerContainer.context)
        dayWheelItemView?.let {
            it.setItemVerticalSpace(itemVerticalSpace)
        }
        dayWheelItemView?.let {
            it.setShowCount(showCount)
        }

        llPickerContainer.addView(dayWheelItemView, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))

        tvTitle = findViewById<TextView>(R.id.common_title_bar_title)
        tvCancel = findViewById<TextView>(R.id.common_title_bar_cancel)
        tvOK = findViewById<TextView>(R.id.common_title_bar_ok)

        rgChooseType = findViewById(R.id.rgChooseType)
        rbByDay = findViewById(R.id.rbByDay)
        rbByMonth = findViewById(R.id.rbByMonth)

        tvCancel?.let {
            it.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Without a callback, Cancel just dismisses. Otherwise the callback's return
                    // value decides, and true keeps the dialog open.
                    if (cancelCallBack == null) {
                        dismiss()
                        return
                    }
                    
                    val handled = cancelCallBack!!.callBack(v, selectedCalendar.time, showConfig)
                    if (!handled) {
                        dismiss()
                    }
                }
            })
        }

        tvOK?.let {
            it.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {

                    Log.i("zzy","isScrolling()="+isScrolling())
                    // The callback check comes before the scroll check, so with no okCallBack the
                    // dialog dismisses even while a wheel is still moving.
                    if (okCallBack == null) {
                        dismiss()
                        return
                    }
                    
                    // While any visible wheel is moving, the click is swallowed and an optional
                    // toast is shown; an empty tip text suppresses the toast.
                    if (isScrolling()) {
                        //滚动未结束时不执行确定
                        if (!TextUtils.isEmpty(clickTipsWhenIsScrolling)) {
                            Toast.makeText(v.getContext(), clickTipsWhenIsScrolling, Toast.LENGTH_SHORT)
                                    .show()
                        }
                        return
                    }
                    
                    // confirmclick gets a Date snapshot of selectedCalendar and the current
                    // granularity; returning false dismisses the dialog.
                    val handled = okCallBack!!.confirmclick(v, selectedCalendar.time, showConfig)
                    if (!handled) {
                        dismiss()
                    }
                }
            })
        }

        rgChooseType?.let {
            it.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener{
                override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                    // An ID other than the two radio buttons leaves showConfig unchanged but still
                    // re-runs the refresh below.
                    when(checkedId){
                        R.id.rbByDay ->{
                            showConfig = SHOW_YEAR_MONTH_DAY
                        }
                        R.id.rbByMonth ->{
                            showConfig = SHOW_YEAR_MONTH
                        }
                    }

                    // The granularity is applied first and the month list is then rebuilt for the
                    // selected year, so the columns are consistent before the callback hears of
                    // the change.
                    configShowUI(showConfig)
                    onYearChanged()

                    okCallBack?.let {
                        it.changeStartEndCallback(rgChooseType!!, selectedCalendar.time, showConfig)
                    }
                    Log.i("zzy","in setOnCheckedChangeListener")
                }
            })
        }

        rgChooseType?.let {
            it.check(R.id.rbByDay)
        }
    }

    /**
     * Switches to year-and-month mode through the radio listener, which hides the day column.
     * Before onCreate, rgChooseType is null and nothing happens.
     */
    fun checkMonthType(){
        rgChooseType?.let {
            it.check(R.id.rbByMonth)
        }
    }

    /**
     * The window is resized after super.show(), giving a full-width, content-height sheet at the
     * bottom of the screen.
     */
    override fun show() {
        super.show()
        if(window != null){
            window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    fun setShowCount(showCount: Int) {
        this.showCount = showCount
    }

    fun setItemVerticalSpace(itemVerticalSpace: Int) {
        this.itemVerticalSpace = itemVerticalSpace
    }

    fun setClickTipsWhenIsScrolling(clickTipsWhenIsScrolling: CharSequence) {
        this.clickTipsWhenIsScrolling = clickTipsWhenIsScrolling
    }

    /**
     * tvTitle is found in initView, so a title set before the dialog is created is dropped.
     */
    override fun setTitle(title: CharSequence?) {
        ensureIsViewInitialized()
        tvTitle?.setText(title)
    }

    /**
     * 设置确定按钮的文字和点击事件
     *
     * @param ok         OK按钮的文字
     * @param okCallBack 确定按钮的点击事件，返回值表示事件是否被消费
     */
    fun setOKButton(ok: CharSequence, okCallBack: OnOkOrCancelClickListener?) {
        // The callback is stored even when tvOK does not exist yet, but the button text is then
        // lost.
        ensureIsViewInitialized()
        tvOK?.setText(ok)
        this.okCallBack = okCallBack
    }

    /**
     * 设置取消按钮的文字和点击事件
     *
     * @param cancel         取消按钮的文字
     * @param cancelCallBack 取消按钮的点击事件，返回值表示事件是否被消费
     */
    fun setCancelButton(cancel: CharSequence, cancelCallBack: OnOkOrCancelClickListener?) {
        ensureIsViewInitialized()
        tvCancel?.setText(cancel)
        this.cancelCallBack = cancelCallBack
    }

    /**
     * 本方法会动态的显示、隐藏各个列
     *
     * @param config 显示的字段到什么等级（年月日）
     */
    private fun configShowUI(config: Int) {
        // Passing -1 makes the two-argument overload read the default offset from the dimension
        // resource.
        configShowUI(config, -1)
    }

    /**
     * 本方法会动态的显示、隐藏各个列
     *
     * @param config       显示的字段到什么等级（年月日）
     * @param totalOffsetX 偏移量，为 -1 时读取默认尺寸
     */
    private fun configShowUI(config: Int, totalOffsetX: Int) {
        ensureIsViewInitialized()
        var totalOffsetX = totalOffsetX
        if (totalOffsetX == -1) {
            totalOffsetX = context.resources.getDimensionPixelSize(R.dimen.wheel_picker_total_offset_x)
        }

        showConfig = config

        // Every column's offset is reset to 0, and visibility then follows the level. Day mode
        // shows all three columns, month mode hides the day column, and year mode shows only the
        // year column; any other value leaves visibility as it was.
        yearWheelItemView?.let {
            it.setTotalOffsetX(0)
        }
        monthWheelItemView?.let {
            it.setTotalOffsetX(0)
        }
        dayWheelItemView?.let {
            it.setTotalOffsetX(0)
        }
        when (config) {
            SHOW_YEAR_MONTH_DAY -> {
                yearWheelItemView?.let {
                    it.show()
                }
                monthWheelItemView?.let {
                    it.show()
                }
                dayWheelItemView?.let {
                    it.show()
                }
            }
            SHOW_YEAR_MONTH -> {
                yearWheelItemView?.let {
                    it.show()
                }
                monthWheelItemView?.let {
                    it.show()
                }
                dayWheelItemView?.let {
                    it.hide()
                }
            }
            SHOW_YEAR -> {
                yearWheelItemView?.let {
                    it.show()
                }
                monthWheelItemView?.let {
                    it.hide()
                }
                dayWheelItemView?.let {
                    it.hide()
                }
            }
        }
    }

    /**
     * 设置可选的范围
     *
     * @param startDate 范围的起始时间
     * @param endDate   范围的结束时间
     */
    fun setDateArea(startDate: Date, endDate: Date, keepLastSelected: Boolean) {
        // A range whose start is after its end is ignored silently, while equal dates are allowed.
        // Otherwise the selection is reset to the start date and the wheel lists are rebuilt from
        // it.
        ensureIsViewInitialized()
        if (startDate.after(endDate)) {
            return
        }
        startCalendar.time = startDate
        endCalendar.time = endDate
        selectedCalendar.setTimeInMillis(startDate.time)
        this.keepLastSelected = keepLastSelected
        initAreaDate()
    }

    /**
     * 更新Picker的选中时间，更新时间必须在范围内，不在setDateArea设置的时间内将不生效
     *
     * @param selectedDate 设置选中的时间点
     */
    fun updateSelectedDate(selectedDate: Date) {
        // Both bounds are inclusive, and a date outside them is ignored. After positioning the
        // wheels, this installs the scroll listeners and rebuilds the month list for the new year.
        // With keepLastSelected false, that rebuild moves the month wheel back to its first entry.
        ensureIsViewInitialized()
        if (selectedDate.before(startCalendar.time) || selectedDate.after(endCalendar.time)) {
            return
        }
        selectedCalendar.time = selectedDate
        initSelectedDate()
        initOnScrollListener()
        onYearChanged()
    }

    /**
     * 设置年月日的取值范围
     */
    private fun initAreaDate() {
        // The initial lists assume the first year and month of the range: years run from start to
        // end year, months from the start month to 12, and days from the start day to the end of
        // the start month. For example, 2022-05-10 to 2024-03-20 gives years 2022–2024, months
        // 5–12 and days 10–31. onYearChanged and onMonthChanged later narrow or widen these lists.
        val calendarStartYear = startCalendar.get(Calendar.YEAR)
        val calendarEndYear = endCalendar.get(Calendar.YEAR)
        val calendarStartMonth = startCalendar.get(Calendar.MONTH) + 1
        val calendarStartDay = startCalendar.get(Calendar.DAY_OF_MONTH)

        yearItems = updateItems(DateItem.TYPE_YEAR, calendarStartYear, calendarEndYear)
        monthItems = updateItems(DateItem.TYPE_MONTH, calendarStartMonth, MAX_MONTH)
        dayItems = updateItems(DateItem.TYPE_DAY,
                calendarStartDay, startCalendar.getActualMaximum(Calendar.DATE))

        Log.i("zzy","first dayItems="+dayItems)

        yearWheelItemView?.let {
            it.setItems(yearItems)
        }
        monthWheelItemView?.let {
            it.setItems(monthItems)
        }
        dayWheelItemView?.let {
            it.setItems(dayItems)
        }
    }

    /**
     * 设置每列滑动结束的监听事件，不同的列滑动事件处理不同
     */
    private fun initOnScrollListener() {
        // The listeners cascade: a year pick rebuilds the months, and a month pick rebuilds the
        // days. Every pick reports the updated date to okCallBack with rgChooseType as the view,
        // so rgChooseType must exist.
        yearWheelItemView?.let {
            it.setOnSelectedListener(object : WheelView.ItemOnSelectedListener {
                override fun onSelected(context: Context, selectedIndex: Int) {

                    // selectedIndex is looked up in yearItems, the same list this wheel was given.
                    selectedCalendar.set(Calendar.YEAR, yearItems[selectedIndex].value)

                    if (showConfig > SHOW_YEAR) {
                        onYearChanged()
                    }

                    okCallBack?.let {
                        it.callBack(rgChooseType!!, selectedCalendar.time, showConfig)
                    }
                }
            })
        }

        monthWheelItemView?.let {
            it.setOnSelectedListener(object : WheelView.ItemOnSelectedListener {
                override fun onSelected(context: Context, selectedIndex: Int) {
                    try {
                        val aaa = 1 / 0
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    // The current day is saved before the month changes, so it can be restored if
                    // the new month is long enough.
                    val selectedCalendarDayOfMonth = selectedCalendar.get(Calendar.DAY_OF_MONTH)
                    Log.i("zzy", "first=" + first + ",selectedCalendar.get(Calendar.DAY_OF_MONTH)=" + selectedCalendar.get(Calendar.DAY_OF_MONTH) + ",selectedIndex=" + selectedIndex)
                    Log.i("zzy", "monthItems[selectedIndex].getValue() - 1=" + (monthItems[selectedIndex].value - 1))
                    selectedCalendar.clear(Calendar.DAY_OF_MONTH)
                    selectedCalendar.clear(Calendar.MONTH)


                    selectedCalendar.set(Calendar.MONTH, monthItems[selectedIndex].value - 1)
                    // Setting day 1 right after the month stops the lenient calendar from rolling
                    // into the next month, so getActualMaximum reads the chosen month. For
                    // example, going from January 31 to month 2 of 2023 gives a maximum of 28;
                    // since 31 > 28, the result is February 1. Moving from January 15 to April
                    // restores the 15.
                    selectedCalendar.set(Calendar.DAY_OF_MONTH, 1)
                    if (selectedCalendarDayOfMonth > selectedCalendar.getActualMaximum(Calendar.DATE)) {
                        selectedCalendar.set(Calendar.DAY_OF_MONTH, 1)
                    } else {
                        selectedCalendar.set(Calendar.DAY_OF_MONTH, selectedCalendarDayOfMonth)
                    }
                    first = false
                    Log.i("zzy", "selectedCalendar.set(Calendar.DAY_OF_MONTH, 1)")

                    // In month and day modes, the day list is rebuilt for the new month.
                    if (showConfig >= SHOW_YEAR_MONTH) {
                        onMonthChanged()
                    }

                    okCallBack?.let {
                        it.callBack(rgChooseType!!, selectedCalendar.time, showConfig)
                    }

                }
            })
        }

        dayWheelItemView?.let {
            it.setOnSelectedListener(object : WheelView.ItemOnSelectedListener {
                override fun onSelected(context: Context, selectedIndex: Int) {

                    // The day value is written directly; it fits the month because dayItems is
                    // rebuilt on each month pick.
                    selectedCalendar.set(Calendar.DAY_OF_MONTH, dayItems[selectedIndex].value)
                    Log.i("zzy", "selectedCalendar.set(Calendar.DAY_OF_MONTH, dayItems[selectedIndex].getValue())=" + dayItems[selectedIndex].value + ",selectedIndex=" + selectedIndex)

                    // onDayChanged runs only above day level, which the radio group does not
                    // select.
                    if (showConfig > SHOW_YEAR_MONTH_DAY) {
                        onDayChanged()
                    }

                    okCallBack?.let {
                        it.callBack(rgChooseType!!, selectedCalendar.time, showConfig)
                    }

                }
            })
        }
    }

    /**
     * 获取选中的时间
     *
     * @return 滚轮选中的时间
     */
    fun getSelectedTime(): Date {
        // Calendar.getTime returns a new Date on each call, so callers cannot alter the selection
        // through the returned value.
        return selectedCalendar.time
    }

    /**
     * 初始化的时候，设置默认选中的时间
     */
    private fun initSelectedDate() {
        // Each wheel is positioned by value lookup, and a value missing from its list falls back
        // to index 0.
        val calendarSelectYear = selectedCalendar.get(Calendar.YEAR)
        val calendarSelectMonth = selectedCalendar.get(Calendar.MONTH) + 1
        val calendarSelectDay = selectedCalendar.get(Calendar.DAY_OF_MONTH)

        val yearSelectedIndex = findSelectedIndexByValue(yearItems, calendarSelectYear)
        yearWheelItemView?.let {
            it.setSelectedIndex(yearSelectedIndex, false)
        }
        val monthSelectedIndex = findSelectedIndexByValue(monthItems, calendarSelectMonth)

        Log.i("zzy","initSelectedDate,month="+calendarSelectMonth+",index="+monthSelectedIndex)

        monthWheelItemView?.let {
            it.setSelectedIndex(monthSelectedIndex, false)
        }
        val daySelectedIndex = findSelectedIndexByValue(dayItems, calendarSelectDay)

        Log.i("zzy","initSelectedDate,day="+calendarSelectDay+",index="+daySelectedIndex)

        dayWheelItemView?.let {
            it.setSelectedIndex(daySelectedIndex, false)
        }

    }

    /**
     * 当滚动到年后，需要改变Month的数据
     */
    private fun onYearChanged() {
        // For the range 2022-05-10 to 2024-03-20, selecting 2022 offers months 5–12, 2023 offers
        // 1–12, and 2024 offers 1–3. A range inside one year keeps its own start and end months.
        val calendarStartYear = startCalendar.get(Calendar.YEAR)
        val calendarEndYear = endCalendar.get(Calendar.YEAR)
        val calendarSelectYear = selectedCalendar.get(Calendar.YEAR)
        var calendarStartMonth = startCalendar.get(Calendar.MONTH) + 1
        var calendarEndMonth = endCalendar.get(Calendar.MONTH) + 1
        val calendarSelectMonth = selectedCalendar.get(Calendar.MONTH) + 1

        // This branch needs both the selected year and the end year to equal the start year, so it
        // covers only single-year ranges.
        if (isSameValue(calendarSelectYear, calendarStartYear) && isSameValue(calendarEndYear, calendarStartYear)) {
            //起止在同一年，保持起止月份
        } else if (!isSameValue(calendarSelectYear, calendarStartYear)) {
            if (isSameValue(calendarSelectYear, calendarEndYear)) {
                //选中最后一年，从1月开始
                calendarStartMonth = MIN_MONTH
            } else {
                //中间的年份，1到12月
                calendarStartMonth = MIN_MONTH
                calendarEndMonth = MAX_MONTH
            }
        } else {
            //选中第一年，到12月为止
            calendarEndMonth = MAX_MONTH
        }

        // The month list is built inclusively, and lastSelectedIndex records where the selected
        // month landed in it.
        val months: MutableList<DateItem> = ArrayList<DateItem>()
        var lastSelectedIndex = -1

        if (calendarStartMonth <= calendarEndMonth) {
            var index = -1
            for (i in calendarStartMonth..calendarEndMonth) {
                months.add(++index, DateItem(DateItem.TYPE_MONTH, i))
                if (isSameValue(calendarSelectMonth, i)) {
                    lastSelectedIndex = index
                }
            }
        }
        // Falls back to the first month when keepLastSelected is false or the selected month is no
        // longer offered. For example, month 2 is not offered after moving from 2023 to 2022 in
        // the range above.
        if (!keepLastSelected || lastSelectedIndex == -1) {
            lastSelectedIndex = 0
        }
        monthItems = months

        monthWheelItemView?.let {
            it.setItems(monthItems)
        }
        monthWheelItemView?.let {
            it.setSelectedIndex(lastSelectedIndex)
        }
    }

    /**
     * 当滚动到月后，days
     */
    private fun onMonthChanged() {
        // For the range 2022-05-10 to 2024-03-20, May 2022 offers days 10–31 and March 2024 offers
        // 1–20. Any other month offers 1 to its own length, such as 1–29 for February 2024.
        val calendarStartYear = startCalendar.get(Calendar.YEAR)
        val calendarEndYear = endCalendar.get(Calendar.YEAR)
        val calendarSelectYear = selectedCalendar.get(Calendar.YEAR)
        val calendarStartMonth = startCalendar.get(Calendar.MONTH) + 1
        val calendarEndMonth = endCalendar.get(Calendar.MONTH) + 1
        val calendarSelectMonth = selectedCalendar.get(Calendar.MONTH) + 1
        var calendarStartDay = startCalendar.get(Calendar.DAY_OF_MONTH)
        var calendarEndDay = endCalendar.get(Calendar.DAY_OF_MONTH)
        val calendarSelectDay = selectedCalendar.get(Calendar.DAY_OF_MONTH)
        Log.i("zzy", "selectedYear=" + calendarSelectYear + ",startYear=" + calendarStartYear + ",selectedMonth=" + calendarSelectMonth + ",startMonth=" + calendarStartMonth + ",selectedDay=" + calendarSelectDay)
        if (isSameValue(calendarSelectYear, calendarStartYear) && isSameValue(calendarSelectMonth, calendarStartMonth)) {
            //年，月，都是最小值
            val actualMaximum = selectedCalendar.getActualMaximum(Calendar.DATE)
            // When start and end share a year and month, the end day is kept, so 2022-05-10 to
            // 2022-05-20 offers only days 10–20.
            if (calendarStartYear != calendarEndYear || calendarStartMonth != calendarEndMonth) {
                calendarEndDay = actualMaximum
            }
            Log.i("zzy", "111")
        } else {
            if (isSameValue(calendarSelectYear, calendarEndYear) && isSameValue(calendarSelectMonth, calendarEndMonth)) {
                //年，月，都是最大值
                Log.i("zzy", "222")
            } else {
                // The month length comes from selectedCalendar, which the month listener has
                // already moved to the new month with a valid day.
                calendarEndDay = selectedCalendar.getActualMaximum(Calendar.DATE)
                Log.i("zzy", "333")
            }
            calendarStartDay = MIN_DAY
        }

        val days: MutableList<DateItem> = ArrayList<DateItem>()
        var lastSelectedIndex = -1

        // The day list is built inclusively, and it stays empty if the start day exceeds the end
        // day.
        if (calendarStartDay <= calendarEndDay) {
            var index = -1
            for (i in calendarStartDay..calendarEndDay) {
                days.add(++index, DateItem(DateItem.TYPE_DAY, i))
                if (isSameValue(calendarSelectDay, i)) {
                    lastSelectedIndex = index
                }
            }
        }
        // The same fallback rule as the month list applies: index 0 unless keepLastSelected is
        // true and the selected day is still offered.
        val selectedIndex = if (!keepLastSelected || lastSelectedIndex == -1) 0 else lastSelectedIndex

        dayItems = days
        Log.i("zzy", "then dayItems=" + dayItems+",lastSelectedIndex="+lastSelectedIndex)
        dayWheelItemView?.let {
            it.setItems(dayItems)
        }
        dayWheelItemView?.let {
            it.setSelectedIndex(selectedIndex)
        }
    }

    private fun onDayChanged() {
    }

    /**
     * This is a linear search by value. An empty list or a missing value returns 0, which is a
     * valid index only for a non-empty list.
     */
    private fun findSelectedIndexByValue(items: List<DateItem>, value: Int): Int {
        for (i in items.indices) {
            if (isSameValue(value, items[i].value)) {
                return i
            }
        }
        return 0
    }

    /**
     * Builds an inclusive run of items; for example, (TYPE_MONTH, 5, 12) gives eight items, and a
     * start greater than the end gives an empty list.
     */
    private fun updateItems(field: Int, start: Int, end: Int): List<DateItem> {
        val list: MutableList<DateItem> = ArrayList<DateItem>()
        if (start <= end) {
            var itemIndex = -1
            for (i in start..end) {
                list.add(++itemIndex, DateItem(field, i))
            }
        }
        return list
    }

    /**
     * 是否正在滑动，第三方应用可以在点击确定时，先判断控件是否已经滚动结束，
     * 如果还没有滚动结束，最好不要执行确定的操作。因为由于滚动速度可能很快，在松手时刻，value立即变成一个中间值
     *
     * @return
     */
    fun isScrolling(): Boolean {
        // Only the columns visible at the current level are checked, and levels above day check
        // all three. The wheels are dereferenced with !!, so this must not be called before
        // onCreate.
        var isWheelScrolling = false
        when (showConfig) {
            SHOW_YEAR_MONTH_DAY -> isWheelScrolling = yearWheelItemView!!.isScrolling() ||
                    monthWheelItemView!!.isScrolling() ||
                    dayWheelItemView!!.isScrolling()
            SHOW_YEAR_MONTH -> isWheelScrolling = yearWheelItemView!!.isScrolling() ||
                    monthWheelItemView!!.isScrolling()
            SHOW_YEAR -> isWheelScrolling = yearWheelItemView!!.isScrolling()
            else -> isWheelScrolling = yearWheelItemView!!.isScrolling() ||
                    monthWheelItemView!!.isScrolling() ||
                    dayWheelItemView!!.isScrolling()
        }
        return isWheelScrolling
    }

    private fun isSameValue(value1: Int, value2: Int): Boolean {
        return value1 == value2
    }

    private fun ensureIsViewInitialized() {
        if (isViewInitialized.not()) {
            return
        }
    }

    interface OnOkOrCancelClickListener {
        /**
         * callBack serves Cancel clicks, where true keeps the dialog open, and every wheel
         * selection, where its return value is ignored.
         */
        abstract fun callBack(v: View, selectedDate: Date, type: Int): Boolean
        /**
         * confirmclick is called for OK clicks only once no visible wheel is scrolling; true keeps
         * the dialog open.
         */
        abstract fun confirmclick(v: View, selectedDate: Date, type: Int): Boolean
        /**
         * changeStartEndCallback fires after each radio change, once the columns and the month
         * list have been updated.
         */
        abstract fun changeStartEndCallback(v: View, selectedDate: Date, type: Int)
    }

    /**
     * The SHOW_ constants form ordered levels, which lets the listeners compare showConfig with >
     * and >=.
     */
    companion object {

        const val TAG = "DateTimeWheelDialog"

        /**
         * 最小的月份
         */
        const val MIN_MONTH = 1

        /**
         * 最大的月份
         */
        const val MAX_MONTH = 12

        /**
         * 最小的日
         */
        const val MIN_DAY = 1
        /**
         * 只显示到年
         */
        const val SHOW_YEAR = 0
        /**
         * 只显示到月
         */
        const val SHOW_YEAR_MONTH = 1
        /**
         * 只显示到日
         */
        const val SHOW_YEAR_MONTH_DAY = 2
        /**
         * 只显示到时
         */
        const val SHOW_YEAR_MONTH_DAY_HOUR = 3
        /**
         * 只显示到分钟
         */
        const val SHOW_YEAR_MONTH_DAY_HOUR_MINUTE = 4
    }

}
