/*
 * Collects a merchant's business license details and settlement account type, plus a handler's ID
 * card images and authorization letter when the account type is "2", then submits them. initView
 * reads the intent extras, creates the view models and calls loadData, which fills the form from
 * server data or from a local draft in DataCacheManager. Each photo passes through showPicChoose,
 * onActivityResult and uploadPictures, which puts the compressed image in CameraResult; the step
 * chosen by uploadType then reads it. The submit button starts a location request, and both the
 * success and the error callback call companyRequest. refreshBtn re-checks the required fields
 * after every change, and onDestroy saves a draft unless a successful submit has changed
 * spotCheckStatus.
 */
package com.xs.wfm.ui.agent.company

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Environment
import android.os.StrictMode
import android.provider.MediaStore
import android.text.Editable
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bigkoo.pickerview.view.TimePickerView
import com.contrarywind.interfaces.IPickerViewData
import com.talnevel.camera.CameraResult
import com.talnevel.loclib.LocationManager
import com.talnevel.loclib.LocationPlatform
import com.talnevel.loclib.ULocationResult
import com.talnevel.loclib.ULocationResultListener
import com.talnevel.utilslib.image.compress.RxCompress
import com.talnevel.utilslib.tools.UNetworkUtils
import com.xs.template.ext.click
import com.xs.template.ext.hide
import com.xs.template.ext.hideKeyboard
import com.xs.template.ext.show
import com.xs.template.ext.showImage
import com.xs.template.ext.showToast
import com.xs.template.ext.takeColor
import com.xs.template.ext.takeTextWithOutSpace
import com.xs.template.utils.DateUtils
import com.xs.template.utils.EditFormatUtil
import com.xs.template.utils.KLog
import com.xs.template.widget.CustomToast
import com.xs.wfm.R
import com.xs.wfm.base.DataCacheManager
import com.xs.wfm.base.UenLoadingActivity
import com.xs.wfm.base.XsConstant
import com.xs.wfm.bean.CommonTextWatcher
import com.xs.wfm.bean.CompanyLicenseRequest
import com.xs.wfm.bean.IdentityBean
import com.xs.wfm.bean.SmallVGetBean
import com.xs.wfm.bean.SmallVRequest
import com.xs.wfm.ui.agent.small.AgentSmallAuthViewModel
import com.xs.wfm.ui.common.ImageViewModel
import com.xs.wfm.util.BitmapUtil
import com.xs.wfm.util.DownloadCompleteReceiver
import com.xs.wfm.util.PicUtil
import com.xs.wfm.util.UenUtils
import com.xs.wfm.widget.BottomDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlin.jvm.internal.Ref

import kotlinx.android.synthetic.main.activity_agent_auth_company.*

import org.jetbrains.anko.startActivity

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

/**
 * 类目：服务商添加工商企业 营业执照信息页
 */
class AgentCompanyAuthActivity : UenLoadingActivity(), EasyPermissions.PermissionCallbacks,
    ULocationResultListener {

    /**
     * Public, unlike the other view models. It holds the license, settlement and handler values
     * that refreshBtn checks and that companyRequest and saveDraft read.
     */
    lateinit var authViewModel: AgentCompanyAuthViewModel //新工商企业营业执照
    /**
     * Supplies the server data in loadData and the ID card recognition in uploadIDCardPic.
     * uploadIDCardPic then copies its results into authViewModel.
     */
    private lateinit var smallAuthViewModel: AgentSmallAuthViewModel
    /**
     * Used only by uploadAuthorizationPic.
     */
    private lateinit var imageViewModel: ImageViewModel

    /**
     * Both are set in onActivityResult from the license container and used as the target size in
     * licenseRecognition. They stay 0 until a picture result arrives.
     */
    private var imgWidth: Int = 0  // 营业执照，展示宽度
    private var imgHeight: Int = 0 // 营业执照，展示高度

    /**
     * Set in initLocation. This activity is registered as its listener and removes itself in
     * onDestroy.
     */
    private var locationManager: LocationManager? = null

    /**
     * Read from the extra "process_type". "company_single" relabels the submit button, and
     * "company_all" makes a successful submit open AgentCompanyStoresInfoActivity.
     */
    private var authType: String? = null
    private var shopId: String? = null
    private var shopName: String? = null
    private var shopProperty: String? = null
    /**
     * Blank or "3" means the draft is read in loadData and written in onDestroy. Any other value
     * shows the server data and skips the draft. companyRequest overwrites this field after a
     * successful submit.
     */
    private var spotCheckStatus: String? = null

    /**
     * Registered in initView and unregistered in onDestroy, so the two calls must stay paired.
     */
    private var receiver: DownloadCompleteReceiver? = null
    /**
     * Holds the id returned by UenUtils.downloadFile. -1 means no download has been started, so
     * there is no earlier task to clear.
     */
    private var downLoadId: Long = -1

    override fun bindLayout(): Int = R.layout.activity_agent_auth_company


    /**
     * Order matters here: the view models must exist and the intent extras must be read before
     * loadData and initListener use them.
     */
    override fun initView() {
        smallAuthViewModel = ViewModelProvider.AndroidViewModelFactory(application)
            .create(AgentSmallAuthViewModel::class.java)
        authViewModel = ViewModelProvider.AndroidViewModelFactory(application)
            .create(AgentCompanyAuthViewModel::class.java)
        imageViewModel = ViewModelProvider.AndroidViewModelFactory(application)
            .create(ImageViewModel::class.java)

        EditFormatUtil.idCardAddSpace(et_id_no)

        //注册下载广播
        val intentFilter = IntentFilter()
        // This string is the same as DownloadManager.ACTION_DOWNLOAD_COMPLETE.
        intentFilter.addAction("android.intent.action.DOWNLOAD_COMPLETE")
        receiver = DownloadCompleteReceiver()
        registerReceiver(receiver, intentFilter)

        allowFileUriExposure()
        setTitleText("营业执照信息")
        authType = intent?.getStringExtra("process_type")
        shopId = intent?.getStringExtra("shopId")
        shopName = intent?.getStringExtra("shopName")
        shopProperty = intent?.getStringExtra("shopProperty")
        spotCheckStatus = intent?.getStringExtra("spotCheckStatus")
        if (authType == "company_single") {
            btn_next_step.text = "提交"
        }
        // Runs before loadData and initListener, so locationManager is set before the submit
        // button can reach getLocation.
        initLocation()
        loadData()
        initListener()
    }

    private fun initLocation() {
        locationManager = LocationManager.getInstance()
        locationManager?.init(this)
        // Location results arrive in onSuccess and onError below.
        locationManager?.addLocationListener(this)
    }

    /**
     * Fetches server data by shopProperty and shopId. Everything after that happens in the
     * callback, so the form stays empty until the request answers.
     */
    private fun loadData() {
        smallAuthViewModel.smallVGetData(SmallVGetBean(shopProperty, shopId)) {
            // The shop name comes from the intent extra, not from the server reply.
            tv_shop_name.text = shopName
            tv_business_type.text = it?.mccName

            authViewModel.mccCode.value = it?.mccCode
            authViewModel.mccName.value = it?.mccName
            // The template URL is taken only from the server reply; saveDraft never stores it, so
            // the template download works whether the form shows a draft or server data.
            authViewModel.authorizationTmpUrl.value = it?.authorizationTmpUrl

            // Example: a null status with a saved draft shows the draft. Status "3" with no draft
            // leaves only the shop name and the server business type filled.
            if (spotCheckStatus.isNullOrBlank() || spotCheckStatus == "3") {
                // Cache key is "buss_license_" plus shopId. The same key is written in saveDraft
                // and removed after a successful submit.
                val data = DataCacheManager.get("buss_license_" + shopId)
                if (data != null) {
                    updateData(data)

                    // A blank draft value keeps the server MCC set above rather than clearing it.
                    if (!data.mccCode.isNullOrBlank()) {
                        authViewModel.mccCode.value = data.mccCode
                    }
                    if (!data.mccName.isNullOrBlank()) {
                        authViewModel.mccName.value = data.mccName
                        tv_business_type.text = data.mccName
                    }
                }
            } else {
                updateData(it)
            }

            // Runs in both branches, so the button state matches whatever data was shown.
            refreshBtn()
        }
    }

    /**
     * Copies a SmallVRequest, from the server or a draft, into both the views and authViewModel.
     * The license section is revealed only when a picture URL is present.
     */
    private fun updateData(it: SmallVRequest?) {
        if (!it?.busLicPicUrl.isNullOrBlank()) {
            ll_business_license_contents.show()
            tv_retransmission_license.show()
        }
        iv_business_license.showImage(it?.busLicPicUrl)
        et_business_license_name.setText(it?.busLicName)
        et_social_credit_code.setText(it?.busLicNum)
        // The term reads "start - end" only when both ends are present; a half-filled range shows
        // nothing.
        tv_business_term.text = if (it?.busLicValidationStart.isNullOrBlank() || it?.busLicValidation.isNullOrBlank()) ""
            else "${it?.busLicValidationStart} - ${it?.busLicValidation}"

        authViewModel.licenseUrl.value = it?.busLicPicUrl // 营业执照照片
        authViewModel.licenseName.value = it?.busLicName // 营业执照名
        authViewModel.licenseNo.value = it?.busLicNum // 营业执照编码
        authViewModel.licenseValidationStart.value = it?.busLicValidationStart // 营业执照有效期起始时间
        authViewModel.licenseValidationEnd.value = it?.busLicValidation // 营业执照有效期截止时间

        authViewModel.settleAccountType.value = it?.settleAccountType // 结算账户类型
        // Moves the picker preselection to the loaded type. For example, type "1" sits at index 2
        // of options1Items. An unknown or null type keeps the current index.
        options1Items.indexOfFirst { o -> o.nameType == it?.settleAccountType }.takeIf { i -> i >= 0 }?.let { i -> selectOptions = i }

        tv_settlement_account_type.text = when (authViewModel.settleAccountType.value) {
            "1" -> {
                "对私法人"
            }
            "2" -> {
                "对私非法人"
            }
            "3" -> {
                "对公账户"
            }
            else -> {
                ""
            }
        }
        // Handler identity, ID images and the authorization letter apply only to type "2". The
        // same rule gates the request fields in companyRequest and saveDraft.
        if (authViewModel.settleAccountType.value == "2") {

            authViewModel.nonPerFrontOfIdCard.value = it?.nonPerFrontOfIdCard // 经办人身份证正面
            authViewModel.shopPer.value = it?.shopPer // 经办人姓名
            authViewModel.certNo.value = it?.certNo // 身份证号
            authViewModel.certNoAddress.value = it?.certNoAddress // 身份证地址
            authViewModel.nonPerBackOfIdCard.value = it?.nonPerBackOfIdCard // 经办人身份证反面
            authViewModel.certNoValidationStart.value = it?.certNoValidationStart // 开始时间
            authViewModel.certNoValidation.value = it?.certNoValidation // 结束时间
            authViewModel.authorizationUrl.value = it?.authorizationUrl // 授权书

            // Only shown here, never hidden. Hiding it on a switch to another type happens in
            // initCustomOptionPicker.
            ll_private_no_legal_person.show();

            iv_front_icon.showImage(authViewModel.nonPerFrontOfIdCard.value)
            tv_front_upload.text = "重新上传"
            tv_front.hide()

            et_id_name.setText(authViewModel.shopPer.value)
            et_id_no.setText(authViewModel.certNo.value)

            iv_back_icon.showImage(authViewModel.nonPerBackOfIdCard.value)
            tv_back_upload.text = "重新上传"
            tv_back.hide()

            iv_authorization_pic.showImage(authViewModel.authorizationUrl.value) // 展示照片
            tv_retransmission_authorization.show()
        }
    }

    /**
     * Every input writes into authViewModel and then calls refreshBtn. Each upload trigger sets
     * uploadType, and photoType for ID cards, before showPicChoose, because onActivityResult reads
     * them later to pick the upload step.
     */
    private fun initListener() {
        //选择经营类型
        ll_business_type.click(BusinessTypeClickListener(this))
        //重新上传营业执照
        tv_retransmission_license.click { t ->
            t.hideKeyboard()
            uploadType = UPLOAD_BUSINESS_LICENSE
            showPicChoose()
        }
        //上传营业执照
        cv_business_license.click { t ->
            t.hideKeyboard()
            uploadType = UPLOAD_BUSINESS_LICENSE
            showPicChoose()
        }
        //下一步
        btn_next_step.click {
            // Submission checks the network and the GPS provider before asking for location. The
            // location callbacks then call companyRequest.
            if (UNetworkUtils.isConnected(this)) {
                if (!isLocationEnabled()) {
                    showToast("需要开启定位权限，请您开启定位权限配置！")
                } else {
                    getLocation()
                }
            } else {
                showToast("暂无网络，请连接网络")
            }

        }

        //营业执照户头
        et_business_license_name.addTextChangedListener(object : CommonTextWatcher {
            override fun afterTextChanged(s: Editable?) {
                authViewModel.licenseName.value = s.toString()

                refreshBtn()
            }
        })
        //营业执照号
        et_social_credit_code.addTextChangedListener(object : CommonTextWatcher {
            override fun afterTextChanged(s: Editable?) {
                authViewModel.licenseNo.value = s.toString()

                refreshBtn()
            }
        })
        //营业执照有效期
        ll_business_term.click { t ->
            t.hideKeyboard()
            pickDateDialog(
                authViewModel.licenseValidationStart.value,
                authViewModel.licenseValidationEnd.value
            )
        }
        //结算账户类型
        ll_settlement_account_type.click { t ->
            t.hideKeyboard()
            initCustomOptionPicker()
        }
        //上传经办人身份证(正面)
        cv_auth_front_pic.click { t ->
            t.hideKeyboard()
            uploadType = UPLOAD_IDENTITY_CARD
            photoType = FRONT
            showPicChoose()
        }
        //上传经办人身份证(反面)
        cv_auth_back_pic.click { t ->
            t.hideKeyboard()
            uploadType = UPLOAD_IDENTITY_CARD
            photoType = BACK
            showPicChoose()
        }
        //经办人姓名-非法人
        et_id_name.addTextChangedListener(object : CommonTextWatcher {
            override fun afterTextChanged(s: Editable?) {
                authViewModel.shopPer.value = s.toString()

                refreshBtn()
            }
        })
        //经办人身份证-非法人
        et_id_no.addTextChangedListener(object : CommonTextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Reads through takeTextWithOutSpace instead of s, so certNo does not carry spaces
                // the field may display.
                authViewModel.certNo.value = et_id_no.takeTextWithOutSpace()

                refreshBtn()
            }
        })
        //重新上传授权书
        tv_retransmission_authorization.click { t ->
            t.hideKeyboard()
            uploadType = UPLOAD_POWER_ATTORNEY
            showPicChoose()
        }
        //下载授权书模板
        tv_authorization_template.click { t ->
            t.hideKeyboard()
            val authPath = authViewModel.authorizationTmpUrl.value
            // The blank check is done here, before downloadAuthorizationTemplate, which itself
            // does not check the URL.
            if (authPath.isNullOrBlank()) {
                showToast("未获取到授权书模板地址")
            } else {
                downloadAuthorizationTemplate()
            }
        }
        //上传授权书
        cv_authorization_pic.click { t ->
            t.hideKeyboard()
            uploadType = UPLOAD_POWER_ATTORNEY
            showPicChoose()
        }
    }

    /**
     * EasyPermissions calls this method again once request 1112 is granted, so a grant leads
     * straight into startLocation.
     */
    @AfterPermissionGranted(1112)
    private fun getLocation() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            locationManager?.startLocation()
        } else {
            EasyPermissions.requestPermissions(
                this,
                getString(R.string.rationale_location),
                1112,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        }
    }

    //====================================== 营业执照 -- start ====================================

    //MCC选择
    fun showMccPicker() {
        // The three lists from authViewModel form a linked three-level set. The callback indexes
        // mccList3 with all three positions and turns the chosen name back into a code with
        // getMccCode.
        val pvOptions = OptionsPickerBuilder(this,
            OnOptionsSelectListener { options1, option2, options3, v ->
                //返回的分别是三个级别的选中位置

                val mcc = authViewModel.mccList3[options1][option2][options3]
                KLog.d(TAG, mcc)

                authViewModel.mccCode.value = authViewModel.getMccCode(mcc)
                authViewModel.mccName.value = mcc

                tv_business_type.text = mcc

                refreshBtn()
            })
            .setTitleText("选择经营类型")
            .setTitleColor(takeColor(R.color.c242424))
            .setTitleSize(17)
            .setSubmitText("确定")
            .setSubmitColor(takeColor(R.color.cDE252B))
            .setCancelText("取消")
            .setCancelColor(takeColor(R.color.c464646))
            .setSubCalSize(14)
            .setContentTextSize(14)
            .isAlphaGradient(true)
            .build()
        pvOptions.setPicker(authViewModel.mccList1, authViewModel.mccList2, authViewModel.mccList3)
        pvOptions.show()
    }

    /**
     * 营业执照识别
     */
    private fun licenseRecognition() {
        // Sends the compressed base64 from CameraResult with type "4" and shopId. A blank
        // busLicPicUrl in the reply counts as failure and changes nothing in the form.
        authViewModel.licenseRecognition(IdentityBean("4", CameraResult.base64, shopId)) {
            if (it?.busLicPicUrl.isNullOrBlank()) {
                showToast("识别失败", CustomToast.INFO)
            } else {
                showToast("上传成功", CustomToast.SUCCESS)

                authViewModel.licenseNo.value = it?.busLicNum // 营业执照编码
                authViewModel.licenseName.value = it?.busLicName // 营业执照名
                authViewModel.licenseUrl.value = it?.busLicPicUrl // 营业执照照片
                authViewModel.licenseValidationStart.value = it?.busLicValidationStart // 营业执照有效期起始时间
                authViewModel.licenseValidationEnd.value = it?.busLicValidation // 营业执照有效期截止时间

                //竖图先旋转，再按容器尺寸缩放
                val newBitmap = if ((CameraResult.bitmap?.width ?: 0) >= (CameraResult.bitmap?.height ?: 0)) {
                    BitmapUtil.zoomImage(
                        CameraResult.bitmap,
                        imgWidth,
                        imgHeight
                    )
                } else {
                    val rotateBitmap = BitmapUtil.rotate(CameraResult.bitmap, -90)
                    BitmapUtil.zoomImage(
                        rotateBitmap,
                        imgWidth,
                        imgHeight
                    )
                }

                //显示营业执照图片容器
                tv_retransmission_license.show()
                iv_business_license.setImageBitmap(newBitmap)
                //显示营业执照扫描信息
                ll_business_license_contents.show()
                et_business_license_name.setText(it?.busLicName)
                et_social_credit_code.setText(it?.busLicNum)
                tv_business_term.text = "${it?.busLicValidationStart} - ${it?.busLicValidation}"

                refreshBtn()
            }
        }
    }
    //====================================== 营业执照 -- end ======================================


    //====================================== 身份证照片 -- start ===================================
    //上传身份证照片
    private fun uploadIDCardPic() {
        // photoType (FRONT or BACK) is sent as the type code. smallAuthViewModel stores the
        // recognised fields, which are copied into authViewModel on success. A false result
        // changes nothing.
        smallAuthViewModel.idCardRecognition(
            IdentityBean(
                photoType,
                CameraResult.base64,
                shopId
            )
        ) {
            if (it) {
                showToast("上传成功", CustomToast.SUCCESS)
                when (photoType) {
                    BACK -> { // 反面身份证 成功后EditText显示和隐藏处理
                        // The back side supplies only the image URL and the validity range, so no
                        // text field is updated.
                        authViewModel.nonPerBackOfIdCard.value =
                            smallAuthViewModel.backOfIdCard.value // 经办人身份证反面
                        authViewModel.certNoValidationStart.value =
                            smallAuthViewModel.certStartTime.value
                        authViewModel.certNoValidation.value = smallAuthViewModel.certEndTime.value
                        iv_back_icon.setImageBitmap(CameraResult.bitmap)
                        tv_back_upload.text = "重新上传"
                        tv_back.hide()
                    }
                    FRONT -> { // 正面身份证 成功后EditText显示和隐藏处理
                        authViewModel.nonPerFrontOfIdCard.value =
                            smallAuthViewModel.frontOfIdCard.value
                        authViewModel.shopPer.value = smallAuthViewModel.userRealName.value
                        authViewModel.certNo.value = smallAuthViewModel.idNo.value
                        authViewModel.certNoAddress.value = smallAuthViewModel.certAddress.value
                        iv_front_icon.setImageBitmap(CameraResult.bitmap)
                        tv_front_upload.text = "重新上传"
                        tv_front.hide()

                        // Setting the text triggers the watchers in initListener, which write the
                        // values back into authViewModel and call refreshBtn.
                        et_id_name.setText(authViewModel.shopPer.value)
                        et_id_no.setText(authViewModel.certNo.value)
                    }
                }

                refreshBtn()
            }
        }
    }
    //====================================== 身份证照片 -- end =====================================

    //===================================== 授权书相关 -- start =====================================
    //上传授权书
    private fun uploadAuthorizationPic() {
        // A blank or null URL counts as failure and leaves the form unchanged.
        imageViewModel.uploadImageV2 {
            if (!it.isNullOrBlank()) {
                showToast("上传成功", CustomToast.SUCCESS)

                authViewModel.authorizationUrl.value = it

                //显示授权书图片
                iv_authorization_pic.setImageBitmap(CameraResult.bitmap)
                tv_retransmission_authorization.show()

                refreshBtn()
            }
        }
    }
    //===================================== 授权书相关 -- end =======================================

    private fun companyRequest() {
        // Builds the request from the location held in XsConstant and the authViewModel values,
        // then submits it. Both location callbacks reach this method, so after a location error
        // the location XsConstant already holds is sent.
        val companyLicenseRequest = CompanyLicenseRequest()
        companyLicenseRequest.payerProvince =
            XsConstant.AppConfig.mLocation.province // 省。商户地址
        companyLicenseRequest.payerCity = XsConstant.AppConfig.mLocation.city // 地市。商户地址
        companyLicenseRequest.payerDistrict = XsConstant.AppConfig.mLocation.county // 区县。商户地址
        companyLicenseRequest.payerAddress = XsConstant.AppConfig.mLocation.address // 商户地址
        companyLicenseRequest.latitude = XsConstant.AppConfig.mLocation.latitude.toString()
        companyLicenseRequest.longitude = XsConstant.AppConfig.mLocation.longitude.toString()

        companyLicenseRequest.shopId = shopId
        companyLicenseRequest.shopProperty = shopProperty
        companyLicenseRequest.shopName = tv_shop_name.text.toString().trim()
        companyLicenseRequest.busLicName = authViewModel.licenseName.value // 营业执照名
        companyLicenseRequest.busLicNum = authViewModel.licenseNo.value // 营业执照编码
        companyLicenseRequest.busLicPicUrl = authViewModel.licenseUrl.value // 营业执照照片
        companyLicenseRequest.mccCode = authViewModel.mccCode.value // mcc码
        companyLicenseRequest.busLicValidationStart =
            authViewModel.licenseValidationStart.value // 营业执照有效期起始时间
        companyLicenseRequest.busLicValidation = authViewModel.licenseValidationEnd.value // 营业执照有效期截止时间
        companyLicenseRequest.settleAccountType = authViewModel.settleAccountType.value //结算账户类型

        // For other types the handler fields stay unset, even if values remain in authViewModel
        // from an earlier choice of "2".
        if (authViewModel.settleAccountType.value == "2") {
            companyLicenseRequest.shopPer = authViewModel.shopPer.value // 经办人姓名
            companyLicenseRequest.certNo = authViewModel.certNo.value // 身份证号
            companyLicenseRequest.nonPerFrontOfIdCard =
                authViewModel.nonPerFrontOfIdCard.value // 经办人身份证正面
            companyLicenseRequest.nonPerBackOfIdCard =
                authViewModel.nonPerBackOfIdCard.value // 经办人身份证反面
            companyLicenseRequest.certNoValidationStart =
                authViewModel.certNoValidationStart.value // 开始时间
            companyLicenseRequest.certNoValidation = authViewModel.certNoValidation.value // 结束时间
            companyLicenseRequest.certNoAddress = authViewModel.certNoAddress.value // 身份证地址
            companyLicenseRequest.authorizationUrl = authViewModel.authorizationUrl.value // 授权书
        }

        authViewModel.companyLicenseSubmit(
            companyLicenseRequest,
            btn_next_step
        ) {
            // applyStatus "1" is the only success case. Anything else, including a null reply,
            // shows applyResult and keeps the screen open.
            if (it?.applyStatus == "1") {
                // Any value other than blank or "3" makes onDestroy skip saveDraft. Without this,
                // the cache entry removed just below would be written back when the screen closes.
                spotCheckStatus = "防止销毁缓存数据"
                if (DataCacheManager.get("buss_license_" + shopId) != null) {
                    DataCacheManager.remove("buss_license_" + shopId)
                }

                // For "company_all" the flow continues to the stores screen with the chosen
                // settlement type. Every success still returns RESULT_OK and closes this screen.
                if (authType == "company_all") {
                    startActivity<AgentCompanyStoresInfoActivity>(
                        "process_type" to "company_all",
                        "shopId" to shopId,
                        "shopProperty" to shopProperty,
                        "shopName" to shopName,
                        "settleAccountType" to companyLicenseRequest.settleAccountType
                    )
                }
                setResult(Activity.RESULT_OK)
                finish()
            } else {
                showToast(it?.applyResult)
            }
        }
    }

    //====================================== 拍照设置 -- start ====================================
    var imageUri: Uri? = null

    /**
     * Set to FRONT or BACK by the ID card clicks and sent as the type code in uploadIDCardPic. It
     * is empty until one of those is clicked.
     */
    var photoType: String = ""

    /**
     * EasyPermissions reruns this method after request 1111 is granted. The dialog layout follows
     * uploadType; an empty or unknown value shows nothing.
     */
    @AfterPermissionGranted(1111)
    private fun showPicChoose() {
        if (EasyPermissions.hasPermissions(
                this,
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            when (uploadType) {
                UPLOAD_BUSINESS_LICENSE -> {
                    BottomDialog(this, R.layout.dialog_business_auth_tips)
                        .handle(PicChooseLicense(this)).show()
                }
                UPLOAD_IDENTITY_CARD -> {
                    BottomDialog(this, R.layout.dialog_auth_tips)
                        .handle { dialog, view -> bindPicChoose(dialog, view) }.show()
                }
                UPLOAD_POWER_ATTORNEY -> {
                    BottomDialog(this, R.layout.dialog_authorization_template)
                        .handle(PicChooseAuthorization(this)).show()
                }
            }
        } else {
            EasyPermissions.requestPermissions(
                this,
                getString(R.string.rationale_camera_storage),
                1111,
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }

    }

    // 拍照（requestCode 1）或从相册选择（requestCode 0）
    private fun bindPicChoose(dialog: Dialog, view: View) {
        // The camera gets a file URI in the external cache dir, named by the current millis. The
        // URI is kept in imageUri because the camera result intent does not carry it back.
        // allowFileUriExposure has already replaced the VM policy by the time this runs.
        view.findViewById<View>(R.id.tv_take_photo)?.setOnClickListener {
            dialog.dismiss()
            val photoFile = File(externalCacheDir, "${System.currentTimeMillis()}.jpg")
            imageUri = Uri.fromFile(photoFile)
            startActivityForResult(
                Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, imageUri),
                1
            )
        }
        view.findViewById<View>(R.id.tv_album)?.setOnClickListener {
            dialog.dismiss()
            startActivityForResult(
                Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                0
            )
        }
        view.findViewById<View>(R.id.tv_cancel)?.setOnClickListener {
            dialog.dismiss()
        }
    }

    /**
     * Holds one of the UPLOAD_* constants. It is set before showPicChoose and read again in
     * onActivityResult to choose the upload step.
     */
    private var uploadType: String = ""

    /**
     * Position in options1Items, not an account-type code. The default 1 preselects "对私非法人";
     * updateData moves it to the loaded type.
     */
    private var selectOptions: Int = 1

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick does nothing. requestCode 0 is the gallery and 1 the camera, the codes
        // bindPicChoose uses.
        if (resultCode == RESULT_OK) {
            // Read here, after layout, because licenseRecognition scales the license image to
            // this container. If the container is missing, both stay 0.
            imgWidth = fl_business_license?.width ?: 0
            imgHeight = fl_business_license?.height ?: 0
            when (requestCode) {
                //  去相册拿到的资源
                0 -> {
                    // A gallery result without a URI is ignored without a message.
                    data?.data?.let {
                        uploadPictures(it) {
                            when (uploadType) {
                                UPLOAD_BUSINESS_LICENSE -> licenseRecognition()
                                UPLOAD_IDENTITY_CARD -> uploadIDCardPic()
                                UPLOAD_POWER_ATTORNEY -> uploadAuthorizationPic()
                            }
                        }
                    }
                }
                // 照相拿的 相片资源
                1 -> {
                    // 从拍照返回的图片数据,先转化bitmap，再上传图片并识图
                    imageUri?.let {
                        // uploadPictures reads the file on this thread before compressing on the
                        // io scheduler, which is why the file can be deleted right after this
                        // call.
                        uploadPictures(it) {
                            when (uploadType) {
                                UPLOAD_BUSINESS_LICENSE -> licenseRecognition()
                                UPLOAD_IDENTITY_CARD -> uploadIDCardPic()
                                UPLOAD_POWER_ATTORNEY -> uploadAuthorizationPic()
                            }
                        }
                        // The photo file is deleted once its bytes are read.
                        File(it.path!!).delete()
                    } ?: showToast("上传失败，请重新拍照", CustomToast.ERROR)
                }
            }
        }
    }

    /**
     * Reads the whole image into memory on the calling thread, compresses it on Schedulers.io and
     * delivers the result on the main thread. The result goes into the shared CameraResult bitmap,
     * bytes and base64 fields that the upload steps read. Open or read errors are only logged, and
     * onSuccess is then skipped.
     */
    private fun uploadPictures(uriData: Uri, onSuccess: () -> Unit) {
        var inputStream: InputStream? = null
        try {
            inputStream = contentResolver?.openInputStream(uriData)
            if (inputStream != null) {
                val bytes: ByteArray = getBytes(inputStream)
                //根据图片二进制字节数组进行压缩,参数可修改
                RxCompress.get()
                    .toBytes(bytes, 200)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ compressBytes ->
                        if (compressBytes != null && compressBytes.isNotEmpty()) {
                            KLog.d(TAG, "compressBytes size = ${compressBytes.size}")
                            CameraResult.bitmap = BitmapUtil.bytes2Bimap(compressBytes)

                            CameraResult.bytes = compressBytes
                            CameraResult.base64 = RxCompress.byteToBase64(compressBytes)

                            // onSuccess runs only for a non-empty compressed result. A compression
                            // error shows a toast and skips the upload step.
                            onSuccess()
                        }
                    }, UploadPictureErrorConsumer)
            }
        } catch (e: Exception) {
            KLog.e(TAG, e.message)
        } finally {
            // The stream is closed before compression finishes. This works because getBytes has
            // already copied every byte.
            inputStream?.close()
        }
    }

    /**
     * Copies the stream to its end in 1024-byte chunks and returns all the bytes. It does not
     * close the stream; uploadPictures does. An empty stream gives an empty array.
     */
    @Throws(IOException::class)
    fun getBytes(inputStream: InputStream): ByteArray {
        val byteBuffer = ByteArrayOutputStream()
        val buffer = ByteArray(1024)
        var len: Int
        while (inputStream.read(buffer).also { len = it } != -1) {
            byteBuffer.write(buffer, 0, len)
        }
        return byteBuffer.toByteArray()
    }

    /**
     * Installs a VM policy built from a fresh builder, which replaces the current VM policy for
     * the whole process.
     */
    private fun allowFileUriExposure() {
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())
        builder.detectFileUriExposure()
    }
    //====================================== 拍照设置 -- end ======================================


    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // Maps each request code to its rationale: 1112 for location, 1111 for camera and storage,
        // 1113 for storage. Unknown codes leave both texts null.
        val message: String?
        val denied: String?
        when (requestCode) {
            1112 -> {
                message = getString(R.string.rationale_location)
                denied = getString(R.string.denied_relevant_authority)
            }
            1111 -> {
                message = getString(R.string.rationale_camera_storage)
                denied = getString(R.string.denied_relevant_authority)
            }
            1113 -> {
                message = getString(R.string.rationale_write_storage)
                denied = getString(R.string.denied_relevant_authority)
            }
            else -> {
                message = null
                denied = null
            }
        }
        // When a permission is permanently denied, only the system settings page can grant it. The
        // settings dialog uses request code 1000.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            //跳转到系统设置权限页面
            AppSettingsDialog.Builder(this)
                .setRationale(message)
                .setTitle("温馨提示")
                .setNegativeButton("取消")
                .setPositiveButton("前往设置")
                .setRequestCode(1000)
                .build().show()
        } else {
            //点击了拒绝，但是没勾选不再询问，弹出提示框
            AlertDialog.Builder(this).setTitle("温馨提示").setMessage(denied)
                .setPositiveButton("我知道了", null).create().show()
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding to EasyPermissions is what triggers onPermissionsGranted, onPermissionsDenied
        // and the @AfterPermissionGranted reruns.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }


    //====================================== 按钮与文本 -- start ==================================
    private fun refreshBtn() {
        // Enables submit only when shop name, business type, the license photo, name, number, both
        // term ends and the settlement type are set. For type "2" the handler's two ID images,
        // authorization letter, name and ID number are also required. Example: type "3" with every
        // license field set enables the button with no handler data, while type "2" without the
        // letter keeps it disabled.
        btn_next_step.isEnabled =
            tv_shop_name.text.trim().toString().isNotBlank() && // 商户名
                    tv_business_type.text.trim().toString()
                        .isNotBlank() && // 经营类型
                    !authViewModel.licenseUrl.value.isNullOrBlank() && // 营业执照照片
                    !authViewModel.licenseName.value.isNullOrBlank() && // 营业执照名
                    !authViewModel.licenseNo.value.isNullOrBlank() && // 营业执照编码
                    !authViewModel.licenseValidationStart.value.isNullOrBlank() && // 营业执照有效期起始时间
                    !authViewModel.licenseValidationEnd.value.isNullOrBlank() && // 营业执照有效期截止时间
                    !authViewModel.settleAccountType.value.isNullOrBlank() && // 结算账户类型
                    (authViewModel.settleAccountType.value != "2" ||
                            (!authViewModel.nonPerFrontOfIdCard.value.isNullOrBlank() && // 经办人身份正面
                                    !authViewModel.nonPerBackOfIdCard.value.isNullOrBlank() && // 经办人身份反面
                                    !authViewModel.authorizationUrl.value.isNullOrBlank() && // 授权书照
                                    !authViewModel.shopPer.value.isNullOrBlank() && // 经办人姓名
                                    !authViewModel.certNo.value.isNullOrBlank())) // 经办人身份证号

    }

    /**
     * Stores the fix in the shared XsConstant location before companyRequest reads it.
     */
    override fun onSuccess(
        locationPlatform: LocationPlatform?,
        uLocationResult: ULocationResult?
    ) {
        XsConstant.AppConfig.mLocation.setLocationData(uLocationResult)
        companyRequest()
    }

    /**
     * A location error still submits, and companyRequest then uses the location XsConstant already
     * holds.
     */
    override fun onError(locationPlatform: LocationPlatform?, code: Int, error: String?) {
        KLog.d(TAG, "${locationPlatform?.name}, $code,  $error")
        companyRequest()
    }

    /**
     * saveDraft reads the views and authViewModel, so the draft reflects the form as it was when
     * the screen closed.
     */
    override fun onDestroy() {
        super.onDestroy()
        locationManager?.removeLocationListener(this)
        unregisterReceiver(receiver)
        if (spotCheckStatus.isNullOrBlank() || spotCheckStatus == "3") {
            saveDraft()
        }

    }

    /**
     * 是否开启定位
     */
    private fun isLocationEnabled(): Boolean {
        // Only the GPS provider counts. A device with only network location returns false, which
        // blocks submission.
        var isOpen = false
        val locationManager =
            this.getSystemService(Context.LOCATION_SERVICE) as? android.location.LocationManager
        if (locationManager != null) {
            if (locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
                isOpen = true
            }
        }
        return isOpen
    }
    //====================================== 按钮与文本 -- end ====================================

    //====================================== 弹出框 -- start ======================================
    var pvCustomTime: TimePickerView? = null
    /**
     * Opens a date range picker seeded from the current license term. A range is kept only if both
     * ends are present, the start is a 10-character value that parses as yyyy-MM-dd, and the end
     * is either such a value or "长期"; otherwise both are cleared. A valid start also sets the
     * wheel's initial date.
     */
    private fun pickDateDialog(startDate: String? = null, endDate: String? = null) {
        val selectedDate = Calendar.getInstance()
        var startTime: String? = startDate //开始时间
        var endTime: String? = endDate // 结束时间
        if (startTime.isNullOrBlank() || endTime.isNullOrBlank()) {
            startTime = null
            endTime = null
        }
        // Example: a 10-character start that parses seeds selectedDate, while a start of another
        // length or format clears both ends.
        if (!startTime.isNullOrBlank()) {
            if (isDateStringValid(startTime) && startTime.length == 10) {
                selectedDate.time = DateUtils.string2Date(startTime, "yyyy-MM-dd")
            } else {
                startTime = null
                endTime = null
            }
        }
        if (!endTime.isNullOrBlank() && endTime != "长期") {
            if (!isDateStringValid(endTime) || endTime.length != 10) {
                startTime = null
                endTime = null
            }
        }
        // The custom layout and its clicks (PickDateCustomListener and the PickDate* handlers) share these holders
        // with the listeners below.
        val tvStartTime = Ref.ObjectRef<TextView?>()
        val tvEndTime = Ref.ObjectRef<TextView?>()
        val tvLongTime = Ref.ObjectRef<TextView?>()
        val typeTime = Ref.ObjectRef<String?>() // 经营期限  开始（"0"） 结束（"1"）
        val changeTime = Ref.ObjectRef<String?>() //监听的时间
        // The cleaned start and end are passed to PickDateCustomListener through these holders.
        val startRef = Ref.ObjectRef<String?>().apply { element = startTime }
        val endRef = Ref.ObjectRef<String?>().apply { element = endTime }
        // The confirm callback ignores the wheel date and takes both ends from the custom layout's
        // text views. A missing end shows a toast and keeps the old term.
        val pvTime = TimePickerBuilder(this,
            OnTimeSelectListener { date, v ->
                val startText = tvStartTime.element?.text?.trim()?.toString()
                val endText = tvEndTime.element?.text?.trim()?.toString()

                if (startText.isNullOrBlank()) {
                    showToast("请选择经营期限时间")
                } else if (endText.isNullOrBlank()) {
                    showToast("请选择经营期限时间")
                } else {
                    tv_business_term.text = "$startText - $endText"

                    authViewModel.licenseValidationStart.value = startText
                    authViewModel.licenseValidationEnd.value = endText

                    refreshBtn()
                }
            })
            .setLayoutRes(
                R.layout.pickerview_custom_time_v2,
                PickDateCustomListener(this, tvStartTime, tvEndTime, tvLongTime, startRef, typeTime, "0", endRef,
                    selectedDate, changeTime, "长期", "1")
            )
            .setTimeSelectChangeListener(OnTimeSelectChangeListener { date ->
                changeTime.element = DateUtils.date2String(date, "yyyy-MM-dd")

                // typeTime says which end is being edited. "0" writes the wheel date to the start
                // view; "1" writes it to the end view and greys the long-term label.
                if (typeTime.element == "0") {
                    tvStartTime.element?.text = changeTime.element
                } else if (typeTime.element == "1") {
                    tvLongTime.element?.setTextColor(takeColor(R.color.c999999))
                    tvEndTime.element?.text = changeTime.element
                }
            })
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .setTextXOffset(0, 0, 0, 40, 0, -40)
            .setTextColorOut(takeColor(R.color.c999999))
            .setTextColorCenter(takeColor(R.color.c404040))
            .isAlphaGradient(true)
            .setDate(selectedDate)
            .build()
        // Each call builds a new picker and replaces this reference.
        pvCustomTime = pvTime
        pvTime.show()
    }

    /**
     * Holds the settlement picker built by initCustomOptionPicker and is replaced on each call.
     */
    var pvCustomOptions: OptionsPickerView<SettlementTypeBean>? = null


    /**
     * 判断日期字符串是否能按格式解析
     * @param date 日期字符串：yyyy-MM-dd
     * @return true：可解析的日期字符串；false：无法解析的日期字符串
     */
    private fun isDateStringValid(date: String): Boolean {
        // SimpleDateFormat parses leniently by default, so loosely matching strings pass. For that
        // reason pickDateDialog also requires a length of 10.
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        return try {
            sdf.parse(date) //进行转换
            true
        } catch (f: Exception) {
            false
        }
    }

    //结算类型
    private val options1Items = arrayListOf(
        SettlementTypeBean("对公账户", "3"),
        SettlementTypeBean("对私非法人", "2"),
        SettlementTypeBean("对私法人", "1")
    )

    /**
     * A picker row for one settlement type. name is the label shown through getPickerViewText, and
     * nameType is the code stored in settleAccountType.
     */
    data class SettlementTypeBean(
        val name: String,
        val nameType: String
    ) : IPickerViewData {
        override fun getPickerViewText(): String {
            return name
        }
    }

    /**
     * A selection sets the label and code, keeps the position in selectOptions so the next opening
     * starts there, and shows the handler section only for code "2". Handler values already in
     * authViewModel are kept when switching away; refreshBtn, companyRequest and saveDraft ignore
     * them unless the type is "2".
     */
    private fun initCustomOptionPicker() {//条件选择器初始化，自定义布局

        val pvOptions = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, options2, options3, v ->
            //返回的分别是三个级别的选中位置
            KLog.d(TAG, "OptionsPickerBuilder options1 = $options1")
            tv_settlement_account_type.text = options1Items[options1].pickerViewText
            authViewModel.settleAccountType.value = options1Items[options1].nameType
            selectOptions = options1
            if (options1Items[options1].nameType == "2") {
                ll_private_no_legal_person.show()
            } else {
                ll_private_no_legal_person.hide()
            }

            refreshBtn()
        }).setLayoutRes(R.layout.pickerview_custom_options, CustomOptionListener(this))
            .setSelectOptions(selectOptions)
            .setItemVisibleCount(5)
            .setTextColorOut(takeColor(R.color.c999999))
            .setTextColorCenter(takeColor(R.color.c404040))
            .setLineSpacingMultiplier(2.0f)
            .isAlphaGradient(true)
            .setOutSideCancelable(false)
            .build<SettlementTypeBean>()

        pvCustomOptions = pvOptions
        pvCustomOptions?.setPicker(options1Items)//条件选择器初始化
        pvCustomOptions?.show()//条件选择器自定义布局层中的按钮需要用到该方法弹出框
    }
    //====================================== 弹出框 -- end ========================================

    //===================================== 下载授权书 -- start =====================================
    @AfterPermissionGranted(1113)
    private fun downloadAuthorizationTemplate() {
        //写入存储空间权限
        if (EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            //获得存储卡路径，并将/XsDownload/authorization_template.pdf赋值给filePath
            val path = Environment.getExternalStorageDirectory().path.toString()
            // Any earlier local copy is deleted and an earlier queued download is cleared before a
            // new one starts; the new id then replaces downLoadId. EasyPermissions reruns this
            // method after request 1113 is granted.
            val filePath = "$path/XsDownload/authorization_template.pdf"

            val pdfFile = File(filePath) //本地的authorization_template.pdf文件
            PicUtil.DeleteFile(pdfFile) //删除本地的pdf文件
            if (downLoadId != -1L) {
                UenUtils.clearCurrentTask(this, downLoadId)
            }
            downLoadId = UenUtils.downloadFile(this, authViewModel.authorizationTmpUrl.value.toString(), "authorization_template.pdf")
        } else {
            EasyPermissions.requestPermissions(
                this,
                getString(R.string.rationale_write_storage),
                1113,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }
    }
    //===================================== 下载授权书 -- end =======================================

    private fun saveDraft() {

        // Snapshot of the form saved as a local draft under the same key read in loadData.
        // Handler fields are saved only for type "2".
        val smallVRequest = SmallVRequest()
        // Called only from onDestroy, while the views and authViewModel still hold the form.
        smallVRequest.shopId = shopId
        smallVRequest.shopProperty = shopProperty
        smallVRequest.shopName = tv_shop_name.text.toString().trim()

        smallVRequest.busLicName = authViewModel.licenseName.value // 营业执照名
        smallVRequest.busLicNum = authViewModel.licenseNo.value // 营业执照编码
        smallVRequest.busLicPicUrl = authViewModel.licenseUrl.value // 营业执照照片
        smallVRequest.mccCode = authViewModel.mccCode.value // mcc码
        // The draft stores mccName as well as mccCode, because loadData restores both the name
        // text and the code from it.
        smallVRequest.mccName = authViewModel.mccName.value // 经营类型
        smallVRequest.busLicValidationStart =
            authViewModel.licenseValidationStart.value // 营业执照有效期起始时间
        smallVRequest.busLicValidation = authViewModel.licenseValidationEnd.value // 营业执照有效期截止时间

        smallVRequest.settleAccountType = authViewModel.settleAccountType.value //结算账户类型
        if (authViewModel.settleAccountType.value == "2") {
            smallVRequest.shopPer = authViewModel.shopPer.value // 经办人姓名
            smallVRequest.certNo = authViewModel.certNo.value // 身份证号
            smallVRequest.nonPerFrontOfIdCard =
                authViewModel.nonPerFrontOfIdCard.value // 经办人身份证正面
            smallVRequest.nonPerBackOfIdCard =
                authViewModel.nonPerBackOfIdCard.value // 经办人身份证反面
            smallVRequest.certNoValidationStart =
                authViewModel.certNoValidationStart.value //  经办人身份证开始时间
            smallVRequest.certNoValidation =
                authViewModel.certNoValidation.value //  经办人身份证结束时间
            smallVRequest.certNoAddress = authViewModel.certNoAddress.value // 身份证地址
            smallVRequest.authorizationUrl = authViewModel.authorizationUrl.value // 授权书
        }
        DataCacheManager.update("buss_license_" + shopId, smallVRequest)
    }


    /**
     * FRONT and BACK are the type codes sent in IdentityBean for each ID card side, next to "4"
     * for the license in licenseRecognition. uploadType holds one of the UPLOAD_* values, or is
     * empty before any upload click.
     */
    companion object {
        const val BACK = "3"//反面
        const val FRONT = "2"//正面

        const val UPLOAD_BUSINESS_LICENSE = "business_license"
        const val UPLOAD_IDENTITY_CARD = "identity_card"
        const val UPLOAD_POWER_ATTORNEY = "power_attorney"
    }
}
