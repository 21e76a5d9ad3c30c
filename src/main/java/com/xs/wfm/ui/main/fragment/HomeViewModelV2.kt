/*
 * Home-screen view model that sends each server request through one shared repository, wraps it in
 * apiCall and hands the result to a callback supplied by the caller. Data goes from an optional
 * request object to the repository, then back through apiCall's onSuccess or onError lambdas to
 * the caller. Only queryAgentBasicInfo and menuList pass an onError handler. queryAgentBasicInfo
 * also copies the agent's contact fields into the shared XsConstant.AppConfig after its callback
 * runs. Some calls pass false as apiCall's first argument, while the others use its default.
 */
package com.xs.wfm.ui.main.fragment

import com.xs.template.base.BaseViewModel
import com.xs.template.bean.ErrorMessage
import com.xs.template.ext.apiCall
import com.xs.wfm.base.XsConstant
import com.xs.wfm.bean.AgentBasicInfoData
import com.xs.wfm.bean.DayInputBean
import com.xs.wfm.bean.DayInputRequest
import com.xs.wfm.bean.DayTradeBean
import com.xs.wfm.bean.DayTradeRequest
import com.xs.wfm.bean.HomeMenuData
import com.xs.wfm.bean.HomeStatisticsResponse
import com.xs.wfm.bean.HomeTradeRequest
import com.xs.wfm.bean.OperationMenuBean
import com.xs.wfm.bean.PerformanceAmountResponse
import com.xs.wfm.net.XsApiRepository

class HomeViewModelV2 : BaseViewModel() {
    /**
     * Created once per view model and reused by every request method, so all calls share the same
     * repository instance.
     */
    private val repoRepository = XsApiRepository()


    /**
     * 日-服务-录入管理
     */
    fun dayInput(data: DayInputRequest, onSuccess: (DayInputBean) -> Unit) = apiCall<DayInputBean>(
        false,
        call = { repoRepository.dayInput(data) },
        onSuccess = {
            onSuccess(it)
        }
    )

    /**
     * 日-服务-交易办理
     */
    fun dayTrade(data: DayTradeRequest, onSuccess: (DayTradeBean) -> Unit) = apiCall<DayTradeBean>(
        false,
        call = { repoRepository.dayTrade(data) },
        onSuccess = {
            onSuccess(it)
        }
    )

    /**
     * 日-服务-运营菜单
     */
    fun operationMenu(onSuccess: (OperationMenuBean) -> Unit) =
        apiCall<OperationMenuBean>(
            call = { repoRepository.operationMenu() },
            onSuccess = {
                onSuccess(it)
            }
        )

    /**
     * The caller's onSuccess runs before AppConfig is updated, so code inside that callback still
     * reads the previous user fields; errors reach only onError and leave AppConfig as it was.
     */
    fun queryAgentBasicInfo(
        onSuccess: (data: AgentBasicInfoData?) -> Unit,
        onError: (errorMessage: ErrorMessage?) -> Unit,
    ) = apiCall<AgentBasicInfoData>(
        call = {
            repoRepository.queryAgentBasicInfo()
        },
        onError = {
            onError.invoke(it)
        },
        onSuccess = {
            onSuccess(it)
            //记录用户信息
            XsConstant.AppConfig.apply {
                // A null response sets each of these five fields to null, which clears values left
                // from an earlier call instead of keeping them.
                userName = it?.userName
                busContact = it?.busContact
                busPhone = it?.busPhone
                email = it?.email
                recommendationCode = it?.recommendationCode
            }
        }
    )


    /**
     * Like queryAgentBasicInfo, this reports failures through onError, and its onSuccess parameter
     * accepts a null list.
     */
    fun menuList(
        onSuccess: (data: MutableList<HomeMenuData>?) -> Unit,
        onError: (errorMessage: ErrorMessage?) -> Unit,
    ) = apiCall<MutableList<HomeMenuData>>(
        call = {
            repoRepository.menuList()
        },
        onError = {
            onError.invoke(it)
        },
        onSuccess = {
            onSuccess(it)
        }
    )


    //首页统计
    fun queryHomeStatistics(
        data: HomeTradeRequest,
        onSuccess: (data: HomeStatisticsResponse) -> Unit,
    ) = apiCall<HomeStatisticsResponse>(
        false,
        call = {
            repoRepository.queryHomeStatistics(data)
        },
        onSuccess = {
            onSuccess(it)
        }
    )


    //当月业绩
    fun queryPerformanceAmount(
        onSuccess: (data: PerformanceAmountResponse) -> Unit,
    ) = apiCall<PerformanceAmountResponse>(
        false,
        call = {
            repoRepository.queryPerformanceAmount()
        },
        onSuccess = {
            onSuccess(it)
        }
    )

    //查询Agent所属商户
    fun queryMerchant(
        onSuccess: (data: PerformanceAmountResponse) -> Unit,
    ) = apiCall<PerformanceAmountResponse>(
        false,
        call = {
            repoRepository.queryMerchant()
        },
        onSuccess = {
            onSuccess(it)
        }
    )

}
