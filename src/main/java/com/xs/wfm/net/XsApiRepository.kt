/*
 * Exposes the app's backend calls as suspend functions. Each one forwards its arguments unchanged
 * to the XsApi service and returns that call's result as is. The service is fetched from
 * RetrofitManager once, when an XsApiRepository is built, and every method calls it directly, so
 * paths, encoding and response types are set by XsApi, not here. No method catches errors, so a
 * failure from the service reaches the caller, and every call must run inside a coroutine. Only
 * selectDeviceBind builds its own request object; the others take ready-made beans, strings, a
 * part map or nothing.
 */
package com.xs.wfm.net

import com.xs.template.net.ApiRepository
import com.xs.template.net.RetrofitManager
import com.xs.wfm.bean.AgentBillRequest
import com.xs.wfm.bean.AgentBusinessMan
import com.xs.wfm.bean.AgentBusinessManQuery
import com.xs.wfm.bean.ApplyWithdrawRequest
import com.xs.wfm.bean.BankPubCardInfoRequest
import com.xs.wfm.bean.BankPubCheckRequest
import com.xs.wfm.bean.BindBankCardRequest
import com.xs.wfm.bean.BranchBankRequest
import com.xs.wfm.bean.CardNoBean
import com.xs.wfm.bean.ChangePasswordRequest
import com.xs.wfm.bean.CheckVerifyCodeRequest
import com.xs.wfm.bean.CompanyAuthRequest
import com.xs.wfm.bean.CompanyLicenseRequest
import com.xs.wfm.bean.CompanyStoresRequest
import com.xs.wfm.bean.DayInputRequest
import com.xs.wfm.bean.DayTradeRequest
import com.xs.wfm.bean.HomeTradeRequest
import com.xs.wfm.bean.IdentityBean
import com.xs.wfm.bean.PasswordReset
import com.xs.wfm.bean.PreWithdrawRequest
import com.xs.wfm.bean.ProvinceBean
import com.xs.wfm.bean.QueryBillDetailBean
import com.xs.wfm.bean.QueryPayeeBillBean
import com.xs.wfm.bean.QueryTradePaymentDetailRequest
import com.xs.wfm.bean.QueryTradePaymentRequest
import com.xs.wfm.bean.QueryTransNumRequestBean
import com.xs.wfm.bean.RateInfoResponse
import com.xs.wfm.bean.RealNameAuthRequest
import com.xs.wfm.bean.RecognizePicRequest
import com.xs.wfm.bean.RefreshTokenRequest
import com.xs.wfm.bean.RequestLoginBean
import com.xs.wfm.bean.RequestSendVerCodeBean
import com.xs.wfm.bean.RevocationStatusRequestBean
import com.xs.wfm.bean.SelectDeviceBindRequestBean
import com.xs.wfm.bean.ShopIdRequest
import com.xs.wfm.bean.SmallVGetBean
import com.xs.wfm.bean.SmallVRequest
import com.xs.wfm.bean.TerminalBindRequest
import com.xs.wfm.bean.TerminalUnBindRequest
import com.xs.wfm.bean.UploadImageRequest
import com.xs.wfm.bean.UserInfoChangeRequest
import com.xs.wfm.bean.VersionRequest
import com.xs.wfm.bean.getDayOrMonthTotalBean
import okhttp3.RequestBody

/**
 * Extends ApiRepository but overrides and calls nothing from it, so whatever the base class offers
 * is reached only through callers.
 */
class XsApiRepository : ApiRepository() {

    /**
     * Fetched during construction and public, so callers can also use XsApi directly and skip
     * these wrappers.
     */
    val xsApi = RetrofitManager.get().getService(XsApi::class.java)

    suspend fun isWithDrawPwd() = xsApi.isWithDrawPwd()

    suspend fun sendVerCode(data: RequestSendVerCodeBean) = xsApi.sendVerCode(data)

    /**
     * The login bean is passed through untouched; nothing here keeps any token from the reply, so
     * the caller must store it.
     */
    suspend fun login(data: RequestLoginBean) = xsApi.login(data)

    suspend fun dayInput(data: DayInputRequest) = xsApi.dayInput(data)

    suspend fun dayTrade(data: DayTradeRequest) = xsApi.dayTrade(data)

    suspend fun queryHomeStatistics(data: HomeTradeRequest) = xsApi.queryHomeStatistics(data)

    suspend fun operationMenu() = xsApi.operationMenu()

    suspend fun queryAgentInfo() = xsApi.queryAgentInfo()

    suspend fun queryVerifyDetailInfo(shopId: String,shopType: String) = xsApi.queryVerifyDetailInfo(shopId,shopType)

    suspend fun revocationStatus(data: RevocationStatusRequestBean) = xsApi.revocationStatus(data)

    suspend fun queryPayeeBill(data: QueryPayeeBillBean) = xsApi.queryPayeeBill(data)

    suspend fun queryBillDetail(data: QueryBillDetailBean) = xsApi.queryBillDetail(data)

    suspend fun queryPageData(data: QueryPayeeBillBean) = xsApi.queryPageData(data)

    suspend fun getDayOrMonthTotal(data: getDayOrMonthTotalBean) = xsApi.getDayOrMonthTotal(data)

    suspend fun queryTransNum(data: QueryTransNumRequestBean) = xsApi.queryTransNum(data)

    /**
     * Packs its five arguments, in this order, into a SelectDeviceBindRequestBean. startDate and
     * endDate share a type, and so do page and rows, so swapped arguments at a call site still
     * compile; the order must match the bean's constructor.
     */
    suspend fun selectDeviceBind(dateType: Int, startDate: String, endDate: String, page: Int, rows: Int) =
        xsApi.selectDeviceBind(SelectDeviceBindRequestBean(dateType, startDate, endDate, page, rows))

    suspend fun updateVersion(data: VersionRequest) = xsApi.updateVersion(data)

    /**
     * Goes through the same xsApi as every other call; nothing here retries a failed request after
     * a refresh.
     */
    suspend fun refreshToken(data: RefreshTokenRequest) = xsApi.refreshToken(data)

    suspend fun fetch() = xsApi.fetch()

    suspend fun retPasswordByUserName(data: PasswordReset) = xsApi.retPasswordByUserName(data)

    /**
     * Takes ready RequestBody parts keyed by part name, so the caller builds each part's content
     * and media type. uploadImageV2 takes an UploadImageRequest bean instead.
     */
    suspend fun uploadImage(map: Map<String, RequestBody>) = xsApi.uploadImage(map)

    /**
     * 对公-资质认证-提交资质信息
     * */
    suspend fun companyAuth(body: CompanyAuthRequest) = xsApi.companyAuth(body)

    /**
     * 个人实名认证
     * */
    suspend fun realNameAuth(body: RealNameAuthRequest) = xsApi.realNameAuth(body)

    /**
     * 实名认证信息查询
     * */
    suspend fun queryRealNameInfo() = xsApi.queryRealNameInfo()

    /**
     * 结算账户查询
     * */

    suspend fun getBankCardList() = xsApi.getBankCardList()

    /**
     * 银行卡识别
     * */
    suspend fun bankCardRecognition(picRequest: RecognizePicRequest) = xsApi.bankCardRecognition(picRequest)

    /**
     * 银行卡绑定
     * */

    suspend fun bindBankCard(body: BindBankCardRequest) = xsApi.bindBankCard(body)

    /**
     * 查询支行行号
     * */

    suspend fun queryBranchBank(body: BranchBankRequest) = xsApi.queryBranchBank(body)

    /**
     *获取银行卡信息
     */
    suspend fun getCardInfo(data: CardNoBean) = xsApi.getCardInfo(data)


    /**
     *获取身份认证信息
     */
    suspend fun identity(body: IdentityBean) = xsApi.identity(body)

    /**
     *营业执照识别
     */
    suspend fun busLicenseRecognition(body: IdentityBean) = xsApi.busLicenseRecognition(body)

    suspend fun queryAgentBasicInfo() = xsApi.queryAgentBasicInfo()

    /**
     * updatePasswordByUserName, updateWithPwdByUserName and checkOldPassword all take a
     * ChangePasswordRequest. Nothing here makes the check run before an update, so callers own
     * that order.
     */
    suspend fun updatePasswordByUserName(data: ChangePasswordRequest) = xsApi.updatePasswordByUserName(data)

    suspend fun menuList() = xsApi.menuList()

    suspend fun getOrgAccountBalance() = xsApi.getOrgAccountBalance()

    suspend fun updateAgentBasicInfo(data: UserInfoChangeRequest) = xsApi.updateAgentBasicInfo(data)

    suspend fun queryCompanyAuthInfo() = xsApi.queryCompanyAuthInfo()

    suspend fun queryPerformanceAmount() = xsApi.queryPerformanceAmount()

    suspend fun queryMerchant() = xsApi.queryMerchant()

    suspend fun checkVerifyCode(data: CheckVerifyCodeRequest) = xsApi.checkVerifyCode(data)

    /**
     * Takes the same PasswordReset bean as retPasswordByUserName; only the XsApi endpoint differs,
     * so one bean shape serves both resets.
     */
    suspend fun retWithDrawPwdByUserName(data: PasswordReset) = xsApi.retWithDrawPwdByUserName(data)

    suspend fun updateWithPwdByUserName(data: ChangePasswordRequest) = xsApi.updateWithPwdByUserName(data)

    suspend fun checkOldPassword(data: ChangePasswordRequest) = xsApi.checkOldPassword(data)

    /**
     * queryDirectMerchantPerformance, queryGroupPerformance and queryRewardMerchantPerformance
     * share QueryTradePaymentRequest, so one filled bean can be sent to any of them.
     */
    suspend fun queryDirectMerchantPerformance(data: QueryTradePaymentRequest) = xsApi.queryDirectMerchantPerformance(data)
    suspend fun queryGroupPerformance(data: QueryTradePaymentRequest) = xsApi.queryGroupPerformance(data)

    /**
     * Shares QueryTradePaymentDetailRequest with queryPerformanceDetailList.
     */
    suspend fun queryPerformanceDetail(data: QueryTradePaymentDetailRequest) = xsApi.queryPerformanceDetail(data)

    /**
     * preWithdraw and applyWithdraw keep no state between them here. Any order they need, and any
     * value carried from the first into ApplyWithdrawRequest, is left to the caller.
     */
    suspend fun preWithdraw(data: PreWithdrawRequest) = xsApi.preWithdraw(data)

    suspend fun applyWithdraw(data: ApplyWithdrawRequest) = xsApi.applyWithdraw(data)

    suspend fun queryAgentBillList(data: AgentBillRequest) = xsApi.queryAgentBillList(data)

    /**
     * 查询省、市、县
     * */
    suspend fun getProvinceInfo(request: ProvinceBean) = xsApi.getProvinceInfo(request)
    /**
     *  查询mcc信息
     * */
    suspend fun getMccInfo() = xsApi.getMccInfo()
    /**
    *上传图片
    * */
    suspend fun uploadImageV2(data: UploadImageRequest) = xsApi.uploadImageV2(data)

    suspend fun getMercRateInfo(data: ShopIdRequest) = xsApi.getMercRateInfo(data)

    /**
     * Accepts a nullable RateInfoResponse and forwards null unchanged, so a value read by
     * getMercRateInfo can be sent back without a null check here.
     */
    suspend fun updMercRateInfo(data: RateInfoResponse?) = xsApi.updMercRateInfo(data)

    /**
     * 查询商户结算卡信息
     * */
    suspend fun getMerchantSettleCardInfo(shopId: String, settleAccountType: String) =
        xsApi.getMerchantSettleCardInfo(shopId, settleAccountType)

    /**
     * 对私-商户入驻小v接口
     * */
    suspend fun smallVSubmit(data: SmallVRequest) = xsApi.smallVSubmit(data)
    /**
     * 对公-商户入驻小v接口
     * */
    suspend fun companyPre(data: SmallVRequest) = xsApi.companyPre(data)
    /**
     * 对私-查询已提交资质信息
     * */
    suspend fun smallVGetData(data: SmallVGetBean) = xsApi.smallVGetData(data)
    /**
     * 对公-资质认证接口
     * */
    suspend fun companyLicenseSubmit(data: CompanyLicenseRequest) = xsApi.companyLicenseSubmit(data)
    /**
     * 对公-查询已提交资质信息
     * */
    suspend fun queryMerchantDetail(shopId: String) = xsApi.queryMerchantDetail(shopId)
    /**
     * 对公-门店融合接口
     * */
    suspend fun companyStoresSubmit(data: CompanyStoresRequest) = xsApi.companyStoresSubmit(data)
    /**
     * 业务员查询接口
     * */
    suspend fun querySalesMan(data: AgentBusinessManQuery) = xsApi.querySalesMan(data)

    /**
     * addSalesMan and unbindSalesMan both take an AgentBusinessMan, while querySalesMan and
     * queryUnbindSalesMan share AgentBusinessManQuery.
     */
    suspend fun addSalesMan(data: AgentBusinessMan) = xsApi.addSalesMan(data)

    suspend fun querySalesManCollect() = xsApi.querySalesManCollect()

    suspend fun queryUnbindSalesMan(data: AgentBusinessManQuery) = xsApi.queryUnbindSalesMan(data)

    suspend fun unbindSalesMan(data: AgentBusinessMan) = xsApi.unbindSalesMan(data)
    suspend fun devBindRecQuery(data: ShopIdRequest) = xsApi.devBindRecQuery(data)
    /**
     * devBind and devBindCard take the same TerminalBindRequest and differ only in the XsApi
     * method they call.
     */
    suspend fun devBind(data: TerminalBindRequest) = xsApi.devBind(data)

    suspend fun devBindCard(body: TerminalBindRequest) = xsApi.devBindCard(body)

    /**
     * Uses its own TerminalUnBindRequest rather than the bind bean.
     */
    suspend fun unBind(data: TerminalUnBindRequest) = xsApi.unBind(data)

    /**
     * 奖励商户业绩查询
     * */
    suspend fun queryRewardMerchantPerformance(data: QueryTradePaymentRequest) = xsApi.queryRewardMerchantPerformance(data)

    suspend fun queryPerformanceDetailList(data: QueryTradePaymentDetailRequest) = xsApi.queryPerformanceDetailList(data)

    /**
     * Takes the same BranchBankRequest as queryBranchBank and queryBranchBankInfoAll.
     */
    suspend fun queryBankInfoTmpAll(body: BranchBankRequest) = xsApi.queryBankInfoTmpAll(body)

    suspend fun queryBranchBankInfoAll(body: BranchBankRequest) = xsApi.queryBranchBankInfoAll(body)
    /**
     * 对公收银卡绑定
     * */
    suspend fun addBankPubCard(data: BankPubCardInfoRequest) = xsApi.addBankPubCard(data)
    /**
     * 对公收银卡校验
     * */
    suspend fun commonCardCheck(data: BankPubCheckRequest) = xsApi.commonCardCheck(data)
}
