/*
 * Lets the user pick a start and an end date in a DateTimeWheelDialog, each shown as a day
 * (yyyy.MM.dd) or a month (yyyy.MM), between six months before yesterday and yesterday. pickTime
 * parses the incoming values, sets the dialog's range and selection, and wires listeners, while
 * forTimeStart records which text view the wheels edit. Wheel callbacks write the date into that
 * view and reconcile the other one, then selectStart or selectEnd reset the range. On OK the two
 * texts go to IOnPickTimeConfirmed.
 */
package com.xs.wfm.ui.merchant

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.widget.TextView

import com.talnevel.dzgplus.widget.wheel.dialog.DateTimeWheelDialog
import com.xs.wfm.R

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class TimePickManager {

  /**
   * Parse and display formats chosen from pageType in each wheel callback: 0 gives a year pattern,
   * 1 a month pattern, and 2 or any other value a day pattern.
   */
  private var df: SimpleDateFormat? = null
  private var dfShow: SimpleDateFormat? = null
  private var confirmVaild = true

  /**
   * A month change stores yyyyMM here and clears queryDay, and a day change stores yyyyMMdd in
   * queryDay and clears this. A year change leaves both as they were.
   */
  private var queryDate: String? = SimpleDateFormat("yyyyMM").format(Date())
  private var queryDay: String = ""

  /**
   * True while the start view is the one the wheels edit; the two click listeners set it and both
   * wheel callbacks read it.
   */
  var forTimeStart = true

  companion object {
    const val DATE_START = 0
    const val DATE_END = 1
    const val MONTH_GAP = -6
    /**
     * The dot count tells formats apart: "yyyy.MM.dd" gives 2, "yyyy.MM" gives 1 and "yyyy" gives
     * 0.
     */
    fun countChar(s: String, c: Char): Int {
      var count = 0
      for (i in s) {
        if (i == c) {
          count++
        }
      }
      return count
    }
  }

  @SuppressLint("SetTextI18n")
  fun pickTime(activity: Activity, listener: IOnPickTimeConfirmed, currentStartTime: String,
      currentEndTime: String) {
    val shortFormat = SimpleDateFormat("yyyy.MM.dd")
    val monthFormat = SimpleDateFormat("yyyy.MM")
    var currentDate: Date
    // 0 for day text, 1 otherwise; text without exactly two dots is parsed as yyyy.MM, and
    // SimpleDateFormat.parse throws ParseException when it does not match.
    val startTimeIsMonth = if (countChar(currentStartTime, '.') == 2) {
      currentDate = shortFormat.parse(currentStartTime)
      0
    } else {
      currentDate = monthFormat.parse(currentStartTime)
      1
    }

    // getDate keeps the current time of day, so a parsed midnight date on the first allowed day
    // still counts as earlier and is replaced by firstDate.
    val firstDate = getDate(DATE_START)
    if (currentDate.time < firstDate.time) {
      currentDate = firstDate
    }
    val endDate = getDate(DATE_END)

    val dialog = DateTimeWheelDialog(activity)
    dialog.show()
    dialog.setCancelButton("取消", null)
    dialog.setOKButton("确定", object : DateTimeWheelDialog.OnOkOrCancelClickListener {
      // Reads both views at confirm time, so the caller gets what the callbacks last wrote; with
      // confirmVaild false it returns true without notifying.
      override fun confirmclick(v: View, selectedDate: Date, pageType: Int): Boolean {
        if (confirmVaild) {
          listener.onTimeconfirmed(
              dialog.findViewById<TextView>(R.id.startTv).text.toString(),
              dialog.findViewById<TextView>(R.id.endTv).text.toString()
          )
          return false
        }
        return true
      }

      // A plain wheel change rewrites only the active view in the current unit and leaves the
      // other view untouched.
      override fun callBack(v: View, selectedDate: Date, pageType: Int): Boolean {
        when (pageType) {
          0 -> {
            df = SimpleDateFormat("yyyy")
            dfShow = SimpleDateFormat("yyyy")

          }
          1 -> {
            df = SimpleDateFormat("yyyyMM")
            dfShow = SimpleDateFormat("yyyy.MM")
            queryDate = df?.format(selectedDate)
            queryDay = ""
          }
          2 -> {
            df = SimpleDateFormat("yyyyMMdd")
            dfShow = SimpleDateFormat("yyyy.MM.dd")
            queryDate = ""
            queryDay = df?.format(selectedDate)!!
          }
          else -> {
            df = SimpleDateFormat("yyyyMMdd")
            dfShow = SimpleDateFormat("yyyy.MM.dd")
          }
        }
        val format = dfShow?.format(selectedDate)
        if (forTimeStart) {
          dialog.findViewById<TextView>(R.id.startTv).text = format
        } else {
          dialog.findViewById<TextView>(R.id.endTv).text = format
        }
        return false
      }

      // After writing the active view like callBack, converts the other view to the same unit and
      // keeps the pair ordered, because selectStart and selectEnd parse both texts with one
      // format.
      override fun changeStartEndCallback(v: View, selectedDate: Date, pageType: Int) {
        when (pageType) {
          0 -> {
            df = SimpleDateFormat("yyyy")
            dfShow = SimpleDateFormat("yyyy")
          }
          1 -> {
            df = SimpleDateFormat("yyyyMM")
            dfShow = SimpleDateFormat("yyyy.MM")
            queryDate = df?.format(selectedDate)
            queryDay = ""
          }
          2 -> {
            df = SimpleDateFormat("yyyyMMdd")
            dfShow = SimpleDateFormat("yyyy.MM.dd")
            queryDate = ""
            queryDay = df?.format(selectedDate)!!
          }
          else -> {
            df = SimpleDateFormat("yyyyMMdd")
            dfShow = SimpleDateFormat("yyyy.MM.dd")
          }
        }
        val format = dfShow?.format(selectedDate)
        if (forTimeStart) {
          dialog.findViewById<TextView>(R.id.startTv).text = format
          val startTv = dialog.findViewById<TextView>(R.id.startTv).text.toString()
          if (countChar(startTv, '.') == 2) {
            val endTv = dialog.findViewById<TextView>(R.id.endTv).text.toString()
            if (countChar(endTv, '.') == 2) {
              //都是短yyyy.MM.dd--结束日期不早于下限和选中日期
              var endDate = shortFormat.parse(endTv)
              // The end is raised to the lower bound and then to the new start; e.g. an end one
              // day before the selected start becomes the start date.
              if (endDate < firstDate) {
                endDate = firstDate
              }
              if (endDate < selectedDate) {
                endDate = selectedDate
              }
              dialog.findViewById<TextView>(R.id.endTv).text =
                  shortFormat.format(endDate)
            } else {
              //开始是短 结束是月-- 将结束日期转为yyyy.MM.dd
              var endDate = monthFormat.parse(endTv)
              if (endDate < firstDate) {
                endDate = firstDate
              }
              if (endDate < selectedDate) {
                endDate = selectedDate
              }
              dialog.findViewById<TextView>(R.id.endTv).text =
                  shortFormat.format(endDate)
            }
          } else {
            //开始是月--结束弹回月
            val endTv = dialog.findViewById<TextView>(R.id.endTv).text.toString()
            // In month mode only the format is converted; a day end becomes its month and no
            // clamping happens.
            if (countChar(endTv, '.') == 2) {
              val endDate = shortFormat.parse(endTv)
              dialog.findViewById<TextView>(R.id.endTv).text =
                  monthFormat.format(endDate)
            } else {
              val endDate = monthFormat.parse(endTv)
              dialog.findViewById<TextView>(R.id.endTv).text =
                  monthFormat.format(endDate)
            }
          }
          // This endDate is the outer upper bound (yesterday); the endDate variables in the
          // branches above are block-local.
          selectStart(dialog, shortFormat, monthFormat, firstDate, endDate)
        } else {
          dialog.findViewById<TextView>(R.id.endTv).text = format
          val endTv = dialog.findViewById<TextView>(R.id.endTv).text.toString()
          if (countChar(endTv, '.') == 2) {
            val startTv = dialog.findViewById<TextView>(R.id.startTv).text.toString()
            if (countChar(startTv, '.') == 2) {
              //都是短yyyy.MM.dd--开始日期不早于下限且不晚于选中日期
              var startDate = shortFormat.parse(startTv)
              if (startDate < firstDate) {
                startDate = firstDate
              }
              // The start is raised to the lower bound and lowered to the selected end, so it
              // never follows the end.
              if (startDate > selectedDate) {
                startDate = selectedDate
              }
              dialog.findViewById<TextView>(R.id.startTv).text =
                  shortFormat.format(startDate)
            } else {
              //结束是短 开始是月-- 将开始日期转为yyyy.MM.dd
              val startDate = monthFormat.parse(startTv)
              var startDate2 = if (startDate < firstDate) firstDate else startDate
              if (startDate2 > selectedDate) {
                startDate2 = selectedDate
              }
              dialog.findViewById<TextView>(R.id.startTv).text =
                  shortFormat.format(startDate2)
            }
          } else {
            //结束是月--开始弹回月
            val startTv = dialog.findViewById<TextView>(R.id.startTv).text.toString()
            if (countChar(startTv, '.') == 2) {
              val startDate = shortFormat.parse(startTv)
              dialog.findViewById<TextView>(R.id.startTv).text =
                  monthFormat.format(startDate)
            } else {
              val startDate = monthFormat.parse(startTv)
              dialog.findViewById<TextView>(R.id.startTv).text =
                  monthFormat.format(startDate)
            }
          }
          selectEnd(dialog, shortFormat, monthFormat, firstDate, endDate)
        }
      }
    })
    dialog.findViewById<TextView>(R.id.endTv).text = currentEndTime
    if (countChar(currentEndTime, '.') == 2) {
      // The initial range runs from the lower bound to the incoming end.
      dialog.setDateArea(firstDate, shortFormat.parse(currentEndTime), true)
    } else {
      // A month end parses to its first day, which can fall before firstDate, so it is raised to
      // keep the range non-empty.
      var endTime = monthFormat.parse(currentEndTime)
      if (firstDate.after(endTime)) {
        endTime = firstDate
      }
      dialog.setDateArea(firstDate, endTime, true)
    }
    // Taps are ignored while the wheels scroll; otherwise the start view becomes active, its
    // underline darkens and the range is reset to end at the end text.
    dialog.findViewById<TextView>(R.id.startTv).setOnClickListener {
      if (dialog.isScrolling()) {
        return@setOnClickListener
      }
      forTimeStart = true
      dialog.findViewById<View>(R.id.startTvLine)
          .setBackgroundColor(activity.resources.getColor(R.color.c404040))
      dialog.findViewById<View>(R.id.endTvLine)
          .setBackgroundColor(activity.resources.getColor(R.color.cB8B8B8))
      selectStart(dialog, shortFormat, monthFormat, firstDate, endDate)
    }
    dialog.findViewById<TextView>(R.id.endTv).setOnClickListener {
      if (dialog.isScrolling()) {
        return@setOnClickListener
      }
      forTimeStart = false
      dialog.findViewById<View>(R.id.startTvLine)
          .setBackgroundColor(activity.resources.getColor(R.color.cB8B8B8))
      dialog.findViewById<View>(R.id.endTvLine)
          .setBackgroundColor(activity.resources.getColor(R.color.c404040))
      selectEnd(dialog, shortFormat, monthFormat, firstDate, endDate)
    }
    // currentDate is the clamped start, so the wheels open on it; month text also switches the
    // dialog to month mode.
    dialog.updateSelectedDate(currentDate)
    if (startTimeIsMonth == 1) {
      dialog.checkMonthType()
    }
    dialog.findViewById<TimePickRadioGroup>(R.id.rgChooseType).settleDateTimeWheelDialog(dialog)
  }

  /**
   * Uses the start text's unit for both texts, so they must share a unit: one dot means month,
   * anything else is parsed as a day. Both dates are raised to firstDate, the range becomes
   * firstDate to the end text, and the wheels move to the start.
   */
  private fun selectStart(
      dialog: DateTimeWheelDialog,
      shortFormat: SimpleDateFormat,
      monthFormat: SimpleDateFormat,
      firstDate: Date,
      endDate: Date
  ) {
    val startTv = dialog.findViewById<TextView>(R.id.startTv).text.toString()
    val format = if (countChar(startTv, '.') == 1) {
      monthFormat
    } else {
      shortFormat
    }
    var startDate = format.parse(startTv)
    if (startDate < firstDate) {
      startDate = firstDate
    }
    val endTv = dialog.findViewById<TextView>(R.id.endTv).text.toString()
    var endSelectedDate = format.parse(endTv)
    if (endSelectedDate < firstDate) {
      endSelectedDate = firstDate
    }
    dialog.setDateArea(firstDate, endSelectedDate, true)
    dialog.updateSelectedDate(startDate)
  }

  /**
   * startDate is the lower bound the caller passes (firstDate). The range runs from the start
   * text, raised to that bound, to endDate, so the end cannot precede the start; the wheels then
   * move to the end text.
   */
  private fun selectEnd(
      dialog: DateTimeWheelDialog,
      shortFormat: SimpleDateFormat,
      monthFormat: SimpleDateFormat,
      startDate: Date,
      endDate: Date
  ) {
    val startTv = dialog.findViewById<TextView>(R.id.startTv).text.toString()
    val format = if (countChar(startTv, '.') == 1) {
      monthFormat
    } else {
      shortFormat
    }
    var startSelectedDate = format.parse(startTv)
    if (startSelectedDate < startDate) {
      startSelectedDate = startDate
    }
    val endTv = dialog.findViewById<TextView>(R.id.endTv).text.toString()
    var endSelectedDate = format.parse(endTv)
    if (endSelectedDate < startDate) {
      endSelectedDate = startDate
    }
    dialog.setDateArea(startSelectedDate, endDate, true)
    dialog.updateSelectedDate(endSelectedDate)
  }

  /**
   * Returns now minus one day, and for DATE_START six more months, keeping the time of day; e.g.
   * on the 10th, DATE_END gives the 9th and DATE_START the 9th six months back. Any other bound
   * also yields yesterday.
   */
  private fun getDate(bound: Int): Date {
    val calendar = Calendar.getInstance()
    calendar.add(Calendar.DAY_OF_YEAR, -1)
    when (bound) {
      DATE_START -> {
        calendar.add(Calendar.MONTH, MONTH_GAP)
        return calendar.time
      }
      DATE_END -> {
        calendar.add(Calendar.MONTH, 0)
      }
    }
    return calendar.time
  }
}
