/*
 * Turns date-range and paging arguments into request objects, passes each to one shared
 * XsApiRepository through apiCall, and sends the result to the success or error callback the
 * caller supplied. Every query method builds its request inside the lambda given to apiCall and
 * passes false as apiCall's first argument. The paged queries fix the page size at 10, so callers
 * move through results only by changing page. The repository is the only state the view model
 * holds, so the calls do not depend on one another and can be made in any order.
 */
package com.xs.wfm.ui.merchant

import com.xs.template.base.BaseViewModel
import com.xs.template.bean.ErrorMessage
import com.xs.template.ext.apiCall
import com.xs.wfm.bean.QeryTransNumResponseBean
import com.xs.wfm.bean.QueryBillDetailBean
import com.xs.wfm.bean.QueryBillDetailResponseBean
import com.xs.wfm.bean.QueryPageDataResponseBean
import com.xs.wfm.bean.QueryPageDataResponseResponseItemBean
import com.xs.wfm.bean.QueryPayeeBillBean
import com.xs.wfm.bean.QueryPayeeBillResponseBean
import com.xs.wfm.bean.QueryTransNumRequestBean
import com.xs.wfm.bean.QueryTransNumRequestPageBean
import com.xs.wfm.bean.QueryTransNumRequestTimeBean
import com.xs.wfm.bean.SelectDeviceBindResonseBean
import com.xs.wfm.bean.getDayOrMonthTotalBean
import com.xs.wfm.net.XsApiRepository

class ExpandableSortViewModel : BaseViewModel() {
    /**
     * One repository instance, shared by every query method of this view model.
     */
    private val repoRepository = XsApiRepository()

    fun showTimeDialog(
        activity: MerchantDataAnalysisActivity, listener: IOnPickTimeConfirmed,
        startTime: String, endTime: String
    ) {
        // Makes a new TimePickManager on each call and keeps no state here; the activity, listener
        // and current start and end times are passed straight through.
        TimePickManager().pickTime(activity, listener, startTime, endTime)
    }

    fun queryPayeeBill(
        onSuccess: (QueryPayeeBillResponseBean) -> Unit,
        onError: (eror: ErrorMessage) -> Unit, startDate: String, endDate: String,
        dateUnit: String, page: Int
    ) {
        // The page size is fixed at 10; only page varies between requests.
        apiCall(
            false,
            call = { repoRepository.queryPayeeBill(QueryPayeeBillBean(startDate, endDate, dateUnit, page, 10)) },
            onError = onError,
            onSuccess = onSuccess
        )
    }


    fun queryBillDetail(
        onSuccess: (QueryBillDetailResponseBean) -> Unit,
        onError: (eror: ErrorMessage) -> Unit,
        dateUnit: String, tradeDate: String, type: String
    ) {
        // Not paged: dateUnit, tradeDate and type go straight into QueryBillDetailBean.
        apiCall(
            false,
            call = { repoRepository.queryBillDetail(QueryBillDetailBean(dateUnit, tradeDate, type)) },
            onError = onError,
            onSuccess = onSuccess
        )
    }

    fun queryPageData(
        onSuccess: (QueryPageDataResponseBean) -> Unit,
        onError: (eror: ErrorMessage) -> Unit, startDate: String, endDate: String,
        dateUnit: String, page: Int
    ) {
        // Sends the same QueryPayeeBillBean layout as queryPayeeBill, so changing that bean's
        // constructor affects both requests.
        apiCall(
            false,
            call = {
                repoRepository.queryPageData(
                    QueryPayeeBillBean(
                        startDate,
                        endDate,
                        dateUnit,
                        page,
                        10
                    )
                )
            },
            onError = onError,
            onSuccess = onSuccess
        )
    }

    fun getDayOrMonthTotal(
        onSuccess: (QueryPageDataResponseResponseItemBean) -> Unit,
        onError: (eror: ErrorMessage) -> Unit,
        dateUnit: String, tradeDate: String
    ) {
        // Sends only dateUnit and tradeDate, with no range or paging, and hands back a single item
        // bean.
        apiCall(
            false,
            call = {
                repoRepository.getDayOrMonthTotal(
                    getDayOrMonthTotalBean(
                        dateUnit,
                        tradeDate
                    )
                )
            },
            onError = onError,
            onSuccess = onSuccess
        )
    }

    fun queryTransNum(
        onSuccess: (QeryTransNumResponseBean) -> Unit,
        onError: (eror: ErrorMessage) -> Unit,
        dateUnit: String, startDate: String,
        endDate: String, page: Int
    ) {
        // Unlike the other paged calls, the time range and the paging go in two nested beans; the
        // page size is still 10.
        apiCall(
            false,
            call = {
                repoRepository.queryTransNum(
                    QueryTransNumRequestBean(
                        QueryTransNumRequestTimeBean(dateUnit, startDate, endDate),
                        QueryTransNumRequestPageBean(page, 10)
                    )
                )
            },
            onError = onError,
            onSuccess = onSuccess
        )
    }

    fun selectDeviceBind(
        onSuccess: (SelectDeviceBindResonseBean) -> Unit,
        onError: (eror: ErrorMessage) -> Unit,
        dateUnit: String, startDate: String, endDate: String,
        page: Int
    ) {
        apiCall(
            false,
            call = {
                // 1 for monthly statistics, 0 otherwise
                var monthly = if ("month" == dateUnit) 1 else 0
                repoRepository.selectDeviceBind(
                    monthly,
                    startDate,
                    endDate,
                    page,
                    10
                )
            },
            onError = onError,
            onSuccess = onSuccess
        )
    }
}
