/*
 * Holds the filters and paging state for a performance list and loads pages of it through
 * XsApiRepository. The three list queries build the same request from the date range, date unit,
 * page size and page number. On success they record the total, move the page forward when rows
 * arrive and append those rows to tradeProfitList. All three share that page counter and list, so
 * a load that starts again from page 1 clears the list before adding rows. The two detail queries
 * reuse the date unit and pass their results straight to the caller.
 */
package com.xs.wfm.ui.achievement

import androidx.lifecycle.MutableLiveData
import com.xs.template.base.BaseActivity
import com.xs.template.base.BaseViewModel
import com.xs.template.bean.ErrorMessage
import com.xs.template.ext.apiCall
import com.xs.wfm.bean.QueryPerformanceDetailListResponse
import com.xs.wfm.bean.QueryTradePaymentDetailRequest
import com.xs.wfm.bean.QueryTradePaymentDetailResponse
import com.xs.wfm.bean.QueryTradePaymentItem
import com.xs.wfm.bean.QueryTradePaymentRequest
import com.xs.wfm.bean.QueryTradePaymentResponse
import com.xs.wfm.net.XsApiRepository
import com.xs.wfm.ui.merchant.IOnPickTimeConfirmed
import com.xs.wfm.ui.merchant.TimePickManager
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class AchievementViewModel : BaseViewModel() {

    private val repoRepository = XsApiRepository()
    /**
     * Only queryPerformanceDetail reads this, to choose the promotion type code; the list queries
     * ignore it.
     */
    var keyType = MutableLiveData<Int>()
    /**
     * Stored in dot format, which the picker is given as is; the queries swap dots for dashes
     * before sending.
     */
    var selectedDateTimeStart = MutableLiveData<String>()
    var selectedDateTimeEnd = MutableLiveData<String>()
    var rows = MutableLiveData<Int>()
    /**
     * One-based number of the next page to request. Only a successful response that has rows moves
     * it forward.
     */
    var page = MutableLiveData<Int>()
    var totalCount = MutableLiveData<Int>()
    var dateUnit = MutableLiveData<String>()
    /**
     * Rows from every page loaded so far, kept in request order.
     */
    var tradeProfitList = MutableLiveData<MutableList<QueryTradePaymentItem>>()

    init {
        keyType.value = AchievementActivity.KEY_TYPE_DIRECT_BIZ
        // The default range starts 91 days back and ends yesterday, so today is left out.
        selectedDateTimeStart.value = getSubDayDateWithFormat(-91)
        selectedDateTimeEnd.value = getSubDayDateWithFormat(-1)
        dateUnit.value = AchievementActivity.DATE_UNIT_TYPE_DAY
        rows.value = 10
        page.value = 1

        tradeProfitList.value = mutableListOf()
    }

    fun queryDirectMerchantPerformance(
        onSuccess: (QueryTradePaymentResponse?) -> Unit,
        onError: (ErrorMessage) -> Unit
    ) {
        apiCall(call = {
            val tradeStartDate = selectedDateTimeStart.value.toString().replace(".", "-")
            val tradeEndDate = selectedDateTimeEnd.value.toString().replace(".", "-")
            val dateType = dateUnit.value.toString()
            val rowsSize = rows.value.toString()
            val pageNo = page.value.toString()
            val queryTradePaymentRequest = QueryTradePaymentRequest(
                tradeStartDate, tradeEndDate, dateType, pageNo, rowsSize
            )
            repoRepository.queryDirectMerchantPerformance(queryTradePaymentRequest)
        }, onError = { msg ->
            onError(msg)
        }, onSuccess = {
            totalCount.value = it?.totalCount?.toInt()
            val pageRows = it?.list
            // Advance the page on data; reaching page 2 means the first page loaded, so the list restarts
            var nextPage = page.value?.plus(1)
            if (pageRows != null && pageRows.isNotEmpty()) {
                // Example: a request for page 1 returns 10 rows, so nextPage is 2 and page becomes
                // 2. The list is then cleared below and gets those 10 rows. Page 2 with rows moves
                // page to 3 and appends.
                page.value = nextPage
            }
            if (nextPage == 2) {
                // nextPage is 2 only when the request was for page 1. In that case the rows from
                // earlier searches are dropped before this page is added.
                page.value = 2
                tradeProfitList.value = mutableListOf()
            }
            if (totalCount.value != null && tradeProfitList.value?.size!! < totalCount.value!!) {
                pageRows?.let { tradeProfitList.value?.addAll(it) }
            }

            onSuccess(it)
        })
    }


    /**
     * Paging works as in queryDirectMerchantPerformance over the same page and list, so rows from
     * different queries mix unless page is back at 1.
     */
    fun queryGroupPerformance(
        onSuccess: (QueryTradePaymentResponse?) -> Unit,
        onError: (ErrorMessage) -> Unit
    ) {
        apiCall(call = {
            val tradeStartDate = selectedDateTimeStart.value.toString().replace(".", "-")
            val tradeEndDate = selectedDateTimeEnd.value.toString().replace(".", "-")
            val dateType = dateUnit.value.toString()
            val rowsSize = rows.value.toString()
            val pageNo = page.value.toString()
            val queryTradePaymentRequest = QueryTradePaymentRequest(
                tradeStartDate, tradeEndDate, dateType, pageNo, rowsSize
            )
            repoRepository.queryGroupPerformance(queryTradePaymentRequest)
        }, onError = { msg ->
            onError(msg)
        }, onSuccess = {
            totalCount.value = it?.totalCount?.toInt()
            val pageRows = it?.list
            // Advance the page on data; reaching page 2 means the first page loaded, so the list restarts
            var nextPage = page.value?.plus(1)
            if (pageRows != null && pageRows.isNotEmpty()) {
                page.value = nextPage
            }
            if (nextPage == 2) {
                page.value = 2
                tradeProfitList.value = mutableListOf()
            }
            if (totalCount.value != null && tradeProfitList.value?.size!! < totalCount.value!!) {
                pageRows?.let { tradeProfitList.value?.addAll(it) }
            }

            onSuccess(it)
        })
    }

    /**
     * Same request and paging as the other list queries, sent to the reward merchant endpoint.
     */
    fun queryServiceProviderPerformance(
        onSuccess: (QueryTradePaymentResponse?) -> Unit,
        onError: (ErrorMessage) -> Unit
    ) {
        apiCall(call = {
            val tradeStartDate = selectedDateTimeStart.value.toString().replace(".", "-")
            val tradeEndDate = selectedDateTimeEnd.value.toString().replace(".", "-")
            val dateType = dateUnit.value.toString()
            val rowsSize = rows.value.toString()
            val pageNo = page.value.toString()
            val queryTradePaymentRequest = QueryTradePaymentRequest(
                tradeStartDate, tradeEndDate, dateType, pageNo, rowsSize
            )
            repoRepository.queryRewardMerchantPerformance(queryTradePaymentRequest)
        }, onError = { msg ->
            onError(msg)
        }, onSuccess = {
            totalCount.value = it?.totalCount?.toInt()
            val pageRows = it?.list
            // Advance the page on data; reaching page 2 means the first page loaded, so the list restarts
            var nextPage = page.value?.plus(1)
            if (pageRows != null && pageRows.isNotEmpty()) {
                page.value = nextPage
            }
            if (nextPage == 2) {
                page.value = 2
                tradeProfitList.value = mutableListOf()
            }
            if (totalCount.value != null && tradeProfitList.value?.size!! < totalCount.value!!) {
                pageRows?.let { tradeProfitList.value?.addAll(it) }
            }

            onSuccess(it)
        })
    }

    fun queryPerformanceDetail(
        tradeDate: String,
        onSuccess: (QueryTradePaymentDetailResponse?) -> Unit,
        onError: (ErrorMessage) -> Unit
    ) {

        // KEY_TYPE_DIRECT_BIZ maps to "1" and KEY_TYPE_DIRECT_TEAM to "2". Any other key type
        // sends the initial empty string.
        var promotionTypes = ""
        if (keyType.value == AchievementActivity.KEY_TYPE_DIRECT_BIZ) {
            promotionTypes = "1"
        } else if (keyType.value == AchievementActivity.KEY_TYPE_DIRECT_TEAM) {
            promotionTypes = "2"
        }

        // The org id is passed as null here, unlike queryPerformanceDetailList, which sends the
        // caller's orgId.
        apiCall(call = {
            var queryTradePaymentDetailRequest = QueryTradePaymentDetailRequest(
                null, dateUnit.value.toString(), tradeDate, promotionTypes
            )
            repoRepository.queryPerformanceDetail(queryTradePaymentDetailRequest)
        }, onError = { msg ->
            onError(msg)
        }, onSuccess = {
            onSuccess(it)
        })
    }

    /**
     * No error callback is given, so the caller hears back only on success.
     */
    fun queryPerformanceDetailList(
        orgId: String,
        type: String,
        tradeDate: String,
        onSuccess: (List<QueryPerformanceDetailListResponse>) -> Unit
    ) {
        apiCall(call = {
            var queryTradePaymentDetailRequest = QueryTradePaymentDetailRequest(
                orgId, dateUnit.value.toString(), tradeDate, type
            )
            repoRepository.queryPerformanceDetailList(queryTradePaymentDetailRequest)
        }, onSuccess = {
            onSuccess(it)
        })
    }

    /**
     * subDay is added to today's date, so -1 gives yesterday. Calendar.add carries the change
     * across month and year boundaries, and the result is formatted with the device's default
     * locale.
     */
    private fun getSubDayDateWithFormat(subDay: Int, format: String = "yyyy.MM.dd"): String {
        val calendar: Calendar = Calendar.getInstance()
        calendar.add(Calendar.DAY_OF_YEAR, subDay)
        val date = calendar.time
        val dateFormat = SimpleDateFormat(format, Locale.getDefault())
        return dateFormat.format(date)
    }

    /**
     * Opens the picker preset to the current range. The chosen times go to listener; this method
     * does not write them back to the LiveData.
     */
    fun showTimeDialog(activity: BaseActivity, listener: IOnPickTimeConfirmed) {
        val pickerManager = TimePickManager()
        pickerManager.pickTime(
            activity, listener, selectedDateTimeStart.value.toString(), selectedDateTimeEnd.value.toString()
        )
    }

}
