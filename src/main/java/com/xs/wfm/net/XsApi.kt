/*
 * Declares the agent endpoints as Retrofit suspend functions, so each must be called from a
 * coroutine. Paths join the base URL set by RetrofitManager.init, and Gson turns request beans
 * into JSON and replies into CommonResponseV1 with typed data. A non-2xx reply throws
 * HttpException and a network failure an IOException, both of which ExceptionEngine maps to
 * ApiException. TokenInterceptor adds the bearer header to every call when a token is stored.
 */
package com.xs.wfm.net

import com.xs.template.bean.CommonBlankRequest
import com.xs.template.bean.CommonResponseV1
import com.xs.wfm.bean.AgentBankInfo
import com.xs.wfm.bean.AgentBasicInfoData
import com.xs.wfm.bean.AgentBillBean
import com.xs.wfm.bean.AgentBillRequest
import com.xs.wfm.bean.AgentBusinessMan
import com.xs.wfm.bean.AgentBusinessManQuery
import com.xs.wfm.bean.AgentInfoBean
import com.xs.wfm.bean.ApplyWithdrawRequest
import com.xs.wfm.bean.BankCardListResponse
import com.xs.wfm.bean.BankPubCardInfoBean
import com.xs.wfm.bean.BankPubCardInfoRequest
import com.xs.wfm.bean.BankPubCheckBean
import com.xs.wfm.bean.BankPubCheckRequest
import com.xs.wfm.bean.BindBankCardRequest
import com.xs.wfm.bean.BranchBankRequest
import com.xs.wfm.bean.BranchBankResponse
import com.xs.wfm.bean.CardNoBean
import com.xs.wfm.bean.ChangePasswordRequest
import com.xs.wfm.bean.CheckVerifyCodeRequest
import com.xs.wfm.bean.CommonRspBean
import com.xs.wfm.bean.CompanyAuthInfoResponse
import com.xs.wfm.bean.CompanyAuthRequest
import com.xs.wfm.bean.CompanyLicenseRequest
import com.xs.wfm.bean.CompanyStoresRequest
import com.xs.wfm.bean.DayInputBean
import com.xs.wfm.bean.DayInputRequest
import com.xs.wfm.bean.DayTradeBean
import com.xs.wfm.bean.DayTradeRequest
import com.xs.wfm.bean.getDayOrMonthTotalBean
import com.xs.wfm.bean.HomeMenuData
import com.xs.wfm.bean.HomeStatisticsResponse
import com.xs.wfm.bean.HomeTradeRequest
import com.xs.wfm.bean.IdentityBean
import com.xs.wfm.bean.IdentityResponse
import com.xs.wfm.bean.LicenseIdentityResponse
import com.xs.wfm.bean.ListAgentBusinessMan
import com.xs.wfm.bean.LoginResultBean
import com.xs.wfm.bean.MCCInfoList
import com.xs.wfm.bean.MerchantDetailResponse
import com.xs.wfm.bean.OperationMenuBean
import com.xs.wfm.bean.OrgAccountBalanceData
import com.xs.wfm.bean.PasswordReset
import com.xs.wfm.bean.PerformanceAmountResponse
import com.xs.wfm.bean.PreWithdrawBean
import com.xs.wfm.bean.PreWithdrawRequest
import com.xs.wfm.bean.ProvinceBean
import com.xs.wfm.bean.QeryTransNumResponseBean
import com.xs.wfm.bean.QueryBillDetailBean
import com.xs.wfm.bean.QueryBillDetailResponseBean
import com.xs.wfm.bean.QueryPageDataResponseBean
import com.xs.wfm.bean.QueryPageDataResponseResponseItemBean
import com.xs.wfm.bean.QueryPayeeBillBean
import com.xs.wfm.bean.QueryPayeeBillResponseBean
import com.xs.wfm.bean.QueryPerformanceDetailListResponse
import com.xs.wfm.bean.QueryTradePaymentDetailRequest
import com.xs.wfm.bean.QueryTradePaymentDetailResponse
import com.xs.wfm.bean.QueryTradePaymentRequest
import com.xs.wfm.bean.QueryTradePaymentResponse
import com.xs.wfm.bean.QueryTransNumRequestBean
import com.xs.wfm.bean.QueryVerifyDetailInfoResponseBean
import com.xs.wfm.bean.RateInfoResponse
import com.xs.wfm.bean.RealNameAuthQueryResponse
import com.xs.wfm.bean.RealNameAuthRequest
import com.xs.wfm.bean.RecognizePicRequest
import com.xs.wfm.bean.RecognizePicResponse
import com.xs.wfm.bean.RefreshTokenRequest
import com.xs.wfm.bean.RequestLoginBean
import com.xs.wfm.bean.RequestSendVerCodeBean
import com.xs.wfm.bean.RevocationStatusRequestBean
import com.xs.wfm.bean.SalesManCollect
import com.xs.wfm.bean.SelectDeviceBindRequestBean
import com.xs.wfm.bean.SelectDeviceBindResonseBean
import com.xs.wfm.bean.ShopIdRequest
import com.xs.wfm.bean.SmallVBean
import com.xs.wfm.bean.SmallVGetBean
import com.xs.wfm.bean.SmallVRequest
import com.xs.wfm.bean.TerminalBindBean
import com.xs.wfm.bean.TerminalBindRequest
import com.xs.wfm.bean.TerminalUnBindRequest
import com.xs.wfm.bean.UploadImageBean
import com.xs.wfm.bean.UploadImageRequest
import com.xs.wfm.bean.UserInfoChangeRequest
import com.xs.wfm.bean.UserInfoResponse
import com.xs.wfm.bean.VersionBean
import com.xs.wfm.bean.VersionRequest
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PartMap
import retrofit2.http.Query

/**
 * Retrofit service behind XsApiRepository: one call per repository method, paths relative to
 * HttpConfig.payHost. Request beans go as a JSON body; plain String arguments go as query
 * parameters; calls without arguments are GETs.
 */
interface XsApi {

    /**
     * GET with no parameters; the reply's data is parsed as a String.
     */
    @GET("agent/isWithDrawPwd")
    suspend fun isWithDrawPwd(): CommonResponseV1<String>

    /**
     * data is typed Any?, so nothing typed is read from the reply.
     */
    @POST("agent/sendVerCode")
    suspend fun sendVerCode(@Body data: RequestSendVerCodeBean): CommonResponseV1<Any?>

    /**
     * Sends RequestLoginBean as the JSON body; refreshToken returns the same LoginResultBean.
     */
    @POST("agent/login")
    suspend fun login(@Body data: RequestLoginBean): CommonResponseV1<LoginResultBean>

    /**
     * dayInput and dayTrade each have their own request and response bean pair.
     */
    @POST("agent/dayInput")
    suspend fun dayInput(@Body data: DayInputRequest): CommonResponseV1<DayInputBean>

    @POST("agent/dayTrade")
    suspend fun dayTrade(@Body data: DayTradeRequest): CommonResponseV1<DayTradeBean>

    /**
     * Sends HomeTradeRequest as the body and parses data into HomeStatisticsResponse.
     */
    @POST("agent/queryHomeStatistics")
    suspend fun queryHomeStatistics(@Body data: HomeTradeRequest): CommonResponseV1<HomeStatisticsResponse>

    @GET("agent/operationMenu")
    suspend fun operationMenu(): CommonResponseV1<OperationMenuBean>

    @GET("agent/queryAgentInfo")
    suspend fun queryAgentInfo(): CommonResponseV1<AgentInfoBean>

    /**
     * A GET with two query parameters. shopId and shopType go in the URL (e.g.
     * "?shopId=12&shopType=1"), and Retrofit URL-encodes them.
     */
    @GET("agent/queryVerifyDetailInfo")
    suspend fun queryVerifyDetailInfo(@Query("shopId") shopId: String, @Query("shopType") shopType: String): CommonResponseV1<QueryVerifyDetailInfoResponseBean>

    /**
     * The reply's data is parsed into CommonBlankRequest from the template package.
     */
    @POST("agent/revocationStatus")
    suspend fun revocationStatus(@Body data: RevocationStatusRequestBean): CommonResponseV1<CommonBlankRequest>

    @POST("agent/queryPayeeBill")
    suspend fun queryPayeeBill(@Body data: QueryPayeeBillBean): CommonResponseV1<QueryPayeeBillResponseBean>

    @POST("agent/queryBillDetail")
    suspend fun queryBillDetail(@Body data: QueryBillDetailBean): CommonResponseV1<QueryBillDetailResponseBean>

    /**
     * Takes the same QueryPayeeBillBean body as queryPayeeBill but parses a different reply,
     * QueryPageDataResponseBean.
     */
    @POST("agent/queryPageData")
    suspend fun queryPageData(@Body data: QueryPayeeBillBean): CommonResponseV1<QueryPageDataResponseBean>

    /**
     * The body type getDayOrMonthTotalBean starts lowercase; data is a
     * QueryPageDataResponseResponseItemBean.
     */
    @POST("agent/getDayOrMonthTotal")
    suspend fun getDayOrMonthTotal(@Body data: getDayOrMonthTotalBean): CommonResponseV1<QueryPageDataResponseResponseItemBean>

    /**
     * QueryTransNumRequestBean nests time and page, so the JSON body carries two sub-objects, and
     * page holds page and rows as numbers.
     */
    @POST("agent/queryTransNum")
    suspend fun queryTransNum(@Body data: QueryTransNumRequestBean): CommonResponseV1<QeryTransNumResponseBean>

    @POST("agent/selectDeviceBind")
    suspend fun selectDeviceBind(@Body data: SelectDeviceBindRequestBean): CommonResponseV1<SelectDeviceBindResonseBean>

    /**
     * Sends VersionRequest and parses data into VersionBean.
     */
    @POST("agent/updateVersion")
    suspend fun updateVersion(@Body data: VersionRequest): CommonResponseV1<VersionBean>

    /**
     * TokenInterceptor sends only what AppConfig.accessToken holds, so a new token from this reply
     * takes effect once stored there.
     */
    @POST("agent/refreshToken")
    suspend fun refreshToken(@Body data: RefreshTokenRequest): CommonResponseV1<LoginResultBean>

    @GET("agent/fetch")
    suspend fun fetch(): CommonResponseV1<UserInfoResponse>

    /**
     * PasswordReset is also the body of retWithDrawPwdByUserName.
     */
    @POST("agent/retPasswordByUserName")
    suspend fun retPasswordByUserName(@Body data: PasswordReset): CommonResponseV1<Any?>

    @Multipart
    @POST("agent/uploadImage")
    suspend fun uploadImage(@PartMap map: Map<String, @JvmSuppressWildcards RequestBody>): CommonResponseV1<Any?>

    @POST("agent/companyAuth")
    suspend fun companyAuth(@Body data: CompanyAuthRequest): CommonResponseV1<Any?>

    @POST("agent/realNameAuth")
    suspend fun realNameAuth(@Body data: RealNameAuthRequest): CommonResponseV1<Any?>

    @GET("agent/queryRealNameInfo")
    suspend fun queryRealNameInfo(): CommonResponseV1<RealNameAuthQueryResponse>

    @GET("agent/getBankCardList")
    suspend fun getBankCardList(): CommonResponseV1<BankCardListResponse>

    /**
     * Parses data into RecognizePicResponse, the same type getCardInfo returns for a CardNoBean
     * body.
     */
    @POST("agent/bankCardRecognition")
    suspend fun bankCardRecognition(@Body data: RecognizePicRequest): CommonResponseV1<RecognizePicResponse>

    @POST("agent/bindBankCard")
    suspend fun bindBankCard(@Body data: BindBankCardRequest): CommonResponseV1<Any?>

    /**
     * BranchBankRequest and BranchBankResponse are also the pair used by queryBankInfoTmpAll and
     * queryBranchBankInfoAll.
     */
    @POST("agent/queryBranchBank")
    suspend fun queryBranchBank(@Body data: BranchBankRequest): CommonResponseV1<BranchBankResponse>

    @POST("agent/getCardInfo")
    suspend fun getCardInfo(@Body data: CardNoBean): CommonResponseV1<RecognizePicResponse>

    /**
     * identity and busLicenseRecognition share the IdentityBean body but parse different
     * responses.
     */
    @POST("agent/identity")
    suspend fun identity(@Body data: IdentityBean): CommonResponseV1<IdentityResponse>

    @POST("agent/busLicenseRecognition")
    suspend fun busLicenseRecognition(@Body data: IdentityBean): CommonResponseV1<LicenseIdentityResponse>

    @GET("agent/queryAgentBasicInfo")
    suspend fun queryAgentBasicInfo(): CommonResponseV1<AgentBasicInfoData>

    /**
     * ChangePasswordRequest is also the body of updateWithPwdByUserName and checkOldPassword.
     */
    @POST("agent/updatePasswordByUserName")
    suspend fun updatePasswordByUserName(@Body data: ChangePasswordRequest): CommonResponseV1<Any?>

    /**
     * data is a MutableList, so callers may change the returned list in place.
     */
    @GET("agent/menuList")
    suspend fun menuList(): CommonResponseV1<MutableList<HomeMenuData>>

    @GET("agent/getOrgAccountBalance")
    suspend fun getOrgAccountBalance(): CommonResponseV1<OrgAccountBalanceData>

    /**
     * The reply's data is parsed as a String.
     */
    @POST("agent/updateAgentBasicInfo")
    suspend fun updateAgentBasicInfo(@Body data: UserInfoChangeRequest): CommonResponseV1<String>

    @GET("agent/queryCompanyAuthInfo")
    suspend fun queryCompanyAuthInfo(): CommonResponseV1<CompanyAuthInfoResponse>

    @GET("agent/queryPerformanceAmount")
    suspend fun queryPerformanceAmount(): CommonResponseV1<PerformanceAmountResponse>

    /**
     * Parses into the same PerformanceAmountResponse as queryPerformanceAmount.
     */
    @GET("agent/queryMerchant")
    suspend fun queryMerchant(): CommonResponseV1<PerformanceAmountResponse>

    @POST("agent/checkVerifyCode")
    suspend fun checkVerifyCode(@Body data: CheckVerifyCodeRequest): CommonResponseV1<Any?>

    @POST("agent/retWithDrawPwdByUserName")
    suspend fun retWithDrawPwdByUserName(@Body data: PasswordReset): CommonResponseV1<Any?>

    @POST("agent/updateWithPwdByUserName")
    suspend fun updateWithPwdByUserName(@Body data: ChangePasswordRequest): CommonResponseV1<Any?>

    @POST("agent/checkOldPassword")
    suspend fun checkOldPassword(@Body data: ChangePasswordRequest): CommonResponseV1<Any?>

    /**
     * queryDirectMerchantPerformance, queryGroupPerformance and queryRewardMerchantPerformance
     * share QueryTradePaymentRequest and QueryTradePaymentResponse; page and rows travel as
     * strings.
     */
    @POST("agent/queryDirectMerchantPerformance")
    suspend fun queryDirectMerchantPerformance(@Body data: QueryTradePaymentRequest): CommonResponseV1<QueryTradePaymentResponse>

    @POST("agent/queryGroupPerformance")
    suspend fun queryGroupPerformance(@Body data: QueryTradePaymentRequest): CommonResponseV1<QueryTradePaymentResponse>

    /**
     * Shares QueryTradePaymentDetailRequest with queryPerformanceDetailList. This call returns one
     * set of per-channel totals, while that one returns a list.
     */
    @POST("agent/queryPerformanceDetail")
    suspend fun queryPerformanceDetail(@Body data: QueryTradePaymentDetailRequest): CommonResponseV1<QueryTradePaymentDetailResponse>

    /**
     * preWithdraw returns a PreWithdrawBean; applyWithdraw's data is untyped.
     */
    @POST("agent/preWithdraw")
    suspend fun preWithdraw(@Body data: PreWithdrawRequest): CommonResponseV1<PreWithdrawBean>

    @POST("agent/applyWithdraw")
    suspend fun applyWithdraw(@Body data: ApplyWithdrawRequest): CommonResponseV1<Any?>

    /**
     * data is the bare list of bills, with no paging wrapper.
     */
    @POST("agent/queryAgentBillList")
    suspend fun queryAgentBillList(@Body data: AgentBillRequest): CommonResponseV1<List<AgentBillBean>>

    /**
     * ProvinceBean is both the request body and the element type of the returned list.
     */
    @POST("agent/getProvinceInfo")
    suspend fun getProvinceInfo(@Body data: ProvinceBean): CommonResponseV1<List<ProvinceBean>>

    @GET("agent/getMccInfo")
    suspend fun getMccInfo(): CommonResponseV1<MCCInfoList>

    /**
     * Unlike uploadImage, this sends a JSON body of UploadImageRequest instead of multipart parts.
     */
    @POST("agent/uploadImageV2")
    suspend fun uploadImageV2(@Body data: UploadImageRequest): CommonResponseV1<UploadImageBean>

    @POST("agent/getMercRateInfo")
    suspend fun getMercRateInfo(@Body data: ShopIdRequest): CommonResponseV1<RateInfoResponse>

    /**
     * Takes as its body the same RateInfoResponse type that getMercRateInfo returns.
     */
    @POST("agent/updMercRateInfo")
    suspend fun updMercRateInfo(@Body data: RateInfoResponse?): CommonResponseV1<Any?>

    /**
     * Both shopId and settleAccountType go as URL query parameters.
     */
    @GET("agent/getMerchantSettleCardInfo")
    suspend fun getMerchantSettleCardInfo(@Query("shopId") shopId: String, @Query("settleAccountType") settleAccountType: String): CommonResponseV1<AgentBankInfo>

    /**
     * SmallVRequest is the body here and of companyPre, and it is also what smallVGetData returns
     * and DataCacheManager holds.
     */
    @POST("agent/smallVSubmit")
    suspend fun smallVSubmit(@Body data: SmallVRequest): CommonResponseV1<SmallVBean>

    @POST("agent/companyPre")
    suspend fun companyPre(@Body data: SmallVRequest): CommonResponseV1<Any?>

    @POST("agent/smallVGetData")
    suspend fun smallVGetData(@Body data: SmallVGetBean): CommonResponseV1<SmallVRequest>

    /**
     * Returns SmallVBean, like smallVSubmit.
     */
    @POST("agent/companyLicenseSubmit")
    suspend fun companyLicenseSubmit(@Body data: CompanyLicenseRequest): CommonResponseV1<SmallVBean>

    /**
     * shopId goes as a URL query parameter.
     */
    @GET("agent/queryMerchantDetail")
    suspend fun queryMerchantDetail(@Query("shopId") shopId: String): CommonResponseV1<MerchantDetailResponse>

    @POST("agent/companyStoresSubmit")
    suspend fun companyStoresSubmit(@Body data: CompanyStoresRequest): CommonResponseV1<Any?>

    /**
     * querySalesMan and queryUnbindSalesMan share AgentBusinessManQuery and ListAgentBusinessMan.
     */
    @POST("agent/querySalesMan")
    suspend fun querySalesMan(@Body data: AgentBusinessManQuery): CommonResponseV1<ListAgentBusinessMan>

    /**
     * addSalesMan and unbindSalesMan send the same AgentBusinessMan body.
     */
    @POST("agent/addSalesMan")
    suspend fun addSalesMan(@Body data: AgentBusinessMan): CommonResponseV1<Any?>

    @GET("agent/querySalesManCollect")
    suspend fun querySalesManCollect(): CommonResponseV1<SalesManCollect>

    @POST("agent/queryUnbindSalesMan")
    suspend fun queryUnbindSalesMan(@Body data: AgentBusinessManQuery): CommonResponseV1<ListAgentBusinessMan>

    @POST("agent/unbindSalesMan")
    suspend fun unbindSalesMan(@Body data: AgentBusinessMan): CommonResponseV1<Any?>

    /**
     * Sends ShopIdRequest, the same body getMercRateInfo uses, and gets a list of
     * TerminalBindBean.
     */
    @POST("agent/devBindRecQuery")
    suspend fun devBindRecQuery(@Body data: ShopIdRequest): CommonResponseV1<List<TerminalBindBean>>

    /**
     * devBind and devBindCard share TerminalBindRequest; only devBind parses its data, into
     * CommonRspBean.
     */
    @POST("agent/devBind")
    suspend fun devBind(@Body data: TerminalBindRequest): CommonResponseV1<CommonRspBean>

    @POST("agent/devBindCard")
    suspend fun devBindCard(@Body data: TerminalBindRequest): CommonResponseV1<Any?>

    /**
     * Unbinding takes its own TerminalUnBindRequest body.
     */
    @POST("agent/unBind")
    suspend fun unBind(@Body data: TerminalUnBindRequest): CommonResponseV1<Any?>

    @POST("agent/queryRewardMerchantPerformance")
    suspend fun queryRewardMerchantPerformance(@Body data: QueryTradePaymentRequest): CommonResponseV1<QueryTradePaymentResponse>

    @POST("agent/queryPerformanceDetailList")
    suspend fun queryPerformanceDetailList(@Body data: QueryTradePaymentDetailRequest): CommonResponseV1<List<QueryPerformanceDetailListResponse>>

    @POST("agent/queryBankInfoTmpAll")
    suspend fun queryBankInfoTmpAll(@Body data: BranchBankRequest): CommonResponseV1<BranchBankResponse>

    @POST("agent/queryBranchBankInfoAll")
    suspend fun queryBranchBankInfoAll(@Body data: BranchBankRequest): CommonResponseV1<BranchBankResponse>

    /**
     * Sends BankPubCardInfoRequest and parses data into BankPubCardInfoBean.
     */
    @POST("agent/addBankPubCard")
    suspend fun addBankPubCard(@Body data: BankPubCardInfoRequest): CommonResponseV1<BankPubCardInfoBean>

    /**
     * Sends BankPubCheckRequest and parses data into BankPubCheckBean.
     */
    @POST("agent/commonCardCheck")
    suspend fun commonCardCheck(@Body data: BankPubCheckRequest): CommonResponseV1<BankPubCheckBean>
}
