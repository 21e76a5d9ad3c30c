/*
 * Collects a merchant's real-name, ID card and debit card details for the company_all or small_v
 * opening flow, then submits them together with the device location. On start it loads the shop's
 * record and fills the form from it, or from a local draft; on destroy it stores the form as that
 * draft unless a submission succeeded. ID photos come from the camera or the gallery.
 * uploadPictures reads and compresses each photo into the shared CameraResult holder, and
 * idCardRecognition then sends that base64 to the view model and copies the recognised fields into
 * the form. The next button runs a fixed chain: isOpenTip validation, network and GPS checks,
 * location permission and a location fix, after which both location callbacks call smallVRequest
 * to submit.
 */
package com.xs.wfm.ui.agent.small

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.StrictMode
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.view.TimePickerView
import com.talnevel.camera.AuthCameraActivity
import com.talnevel.camera.CameraResult
import com.talnevel.loclib.LocationManager
import com.talnevel.loclib.LocationPlatform
import com.talnevel.loclib.ULocationResult
import com.talnevel.loclib.ULocationResultListener
import com.talnevel.utilslib.image.compress.RxCompress
import com.talnevel.utilslib.tools.UNetworkUtils
import com.talnevel.utilslib.widget.selAddress.model.Address
import com.talnevel.utilslib.widget.selAddress.view.SelectAddressPop
import com.xs.template.ext.click
import com.xs.template.ext.hide
import com.xs.template.ext.show
import com.xs.template.ext.showToast
import com.xs.template.ext.takeTextWithOutSpace
import com.xs.template.ext.showImage
import com.xs.template.ext.hideKeyboard
import com.xs.template.ext.takeColor
import com.xs.template.utils.EditFormatUtil
import com.xs.template.utils.KLog
import com.xs.template.widget.CustomToast
import com.xs.wfm.R
import com.xs.wfm.base.DataCacheManager
import com.xs.wfm.base.UenLoadingActivity
import com.xs.wfm.base.XsConstant
import com.xs.wfm.base.XsConstant.AppConfig
import com.xs.wfm.bean.IdentityBean
import com.xs.wfm.bean.RecognizePicRequest
import com.xs.wfm.bean.RecognizePicResponse
import com.xs.wfm.bean.SmallVGetBean
import com.xs.wfm.bean.SmallVRequest
import com.xs.wfm.ui.agent.CommitStatusActivity
import com.xs.wfm.ui.agent.company.AgentCompanyAuthActivity
import com.xs.wfm.ui.agent.company.AgentCompanyStoresInfoActivity
import com.xs.wfm.ui.region.RegionSelectModel
import com.xs.wfm.util.BitmapUtil
import com.xs.wfm.widget.BottomDialog
import com.xs.wfm.widget.CommonDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import kotlinx.android.synthetic.main.activity_agent_auth_small.*
import kotlinx.android.synthetic.main.dialog_auth_tips.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

/**
 * One form screen that is also the EasyPermissions callback and a location listener. The listener
 * is registered in initLocation and removed in onDestroy, so the location result arrives on this
 * instance through onSuccess or onError.
 */
class AgentSmallAuthActivity : UenLoadingActivity(), EasyPermissions.PermissionCallbacks,
    ULocationResultListener {

    /**
     * FRONT and BACK are stored in photoType to tell the two ID sides apart and are passed as the
     * first IdentityBean argument. CODE_CARD_PHOTOGRAPH is the request code for the bank-card
     * camera and is distinct from 0 (gallery) and 1 (system camera), which onActivityResult also
     * handles.
     */
    companion object {
        const val FRONT = "2"
        const val BACK = "3"
        const val CODE_CARD_PHOTOGRAPH = 4
    }

    /**
     * Size of the frame for the current ID side, captured in onActivityResult; idCardRecognition
     * scales the displayed bitmap to it. Both values stay 0 until a result arrives.
     */
    private var imgWidth = 0
    private var imgHeight = 0
    /**
     * Set to FRONT or BACK by the two card tiles before the picker opens. onActivityResult and
     * idCardRecognition read it to choose the frame, the request value and which fields to fill.
     */
    var photoType = ""
    var imageUri: Uri? = null
    private lateinit var smallAuthViewModel: AgentSmallAuthViewModel
    private var locationManager: LocationManager? = null
    /**
     * The process_type extra. Only "company_all" and "small_v" change the layout and the
     * submission; any other value gets a toast at submit time.
     */
    private var authType: String? = null
    private var shopId: String? = null
    private var shopProperty: String? = null
    /**
     * Taken from the server record and set to "1" after a successful submit. "0" or blank lets
     * onDestroy keep a draft. "1", "2" or "3" lock the name and ID number and make a new front
     * photo be checked against idNo.
     */
    private var isauth:String? = null
    var pvCustomTime: TimePickerView? = null
    /**
     * Bank details from the card lookup, from bank card recognition or from a loaded record. Its
     * bankCode, bankNo, parentBankNo and cardType go into the submission and the draft, while the
     * card number and bank name are read from the views.
     */
    private var cardData: RecognizePicResponse? = null
    /**
     * ID number of the loaded record. idCardRecognition compares it with smallAuthViewModel.idNo
     * for locked records.
     */
    private var idNo: String? = null
    /**
     * The value "Y" relabels the button and sends a successful small_v submission to the store
     * info screen instead of the status screen.
     */
    private var isSupportEngagePic: String? = null

    override fun bindLayout(): Int = R.layout.activity_agent_auth_small

    override fun initView() {
        // A new view model instance is created directly from the factory each time initView runs.
        // The extras are read before loadData, which needs shopId and shopProperty for its
        // request.
        smallAuthViewModel = ViewModelProvider.AndroidViewModelFactory(application)
            .create(AgentSmallAuthViewModel::class.java)
        setTitleText("实名信息")
        // These formatters add spacing while the user types, so every later read of these fields
        // goes through takeTextWithOutSpace.
        EditFormatUtil.idCardAddSpace(et_id_no)
        EditFormatUtil.bankCardNumAddSpace(et_card_no)
        EditFormatUtil.phoneNumAddSpace(et_card_phone)

        authType = intent?.getStringExtra("process_type")
        shopId = intent?.getStringExtra("shopId")
        shopProperty = intent?.getStringExtra("shopProperty")
        // Any other authType leaves the head section and the button text as the layout defines
        // them.
        when (authType) {
            "company_all" -> {
                ll_company_head.show()
                btn_next_step.text = "下一步"
            }
            "small_v" -> {
                ll_company_head.hide()
                btn_next_step.text = "提交"
            }
        }
        // The listener must be registered before the button can start a fix, because the
        // submission only runs from the listener callbacks.
        initLocation()
        allowFileUriExposure()
        loadData()
        initListener()
    }

    private fun loadData(){
        // Server data wins when its isauth is non-blank and not "0". Otherwise the form is
        // restored from the draft that saveDraft caches under "small_v_<shopId>" in onDestroy.
        smallAuthViewModel.smallVGetData(SmallVGetBean(shopProperty,shopId)){request->
            isauth = request?.isauth
            isSupportEngagePic = request?.isSupportEngagePic
            // The relabel happens whatever authType is, before the record or draft fills the form.
            if (!isSupportEngagePic.isNullOrBlank() && isSupportEngagePic == "Y"){
                btn_next_step.text = "下一步"
            }
            if (request != null && request.isauth != "0" && !request.isauth.isNullOrBlank()){
                updateData(request)
            }else{
                DataCacheManager.get("small_v_$shopId")?.let {
                    updateData(it)
                }
            }
        }
    }

    /**
     * Fills every form field from a server record or a cached draft. It also mirrors the ID photo
     * URLs, the region and the bank data into the view model and cardData, so isOpenTip and
     * smallVRequest see the same values as the screen without a new upload or card query.
     */
    private fun updateData(request: SmallVRequest?){
        et_shop_name.setText(request?.shopName)
        // A draft written by saveDraft carries no isauth, so only a server record can lock these
        // two fields.
        if (request?.isauth == "1" || request?.isauth == "2" || request?.isauth == "3"){
            et_id_name.isEnabled = false
            et_id_no.isEnabled = false
        }
        // Only a non-blank URL marks the side as uploaded and lets isOpenTip pass for it;
        // showImage is still called for both sides either way.
        if (!request?.frontOfIdCard.isNullOrBlank()){
            smallAuthViewModel.frontOfIdCard.value = request?.frontOfIdCard
            tv_front_upload.text = "重新上传"
            tv_front.hide()
        }
        if (!request?.backOfIdCard.isNullOrBlank()){
            smallAuthViewModel.backOfIdCard.value = request?.backOfIdCard
            tv_back_upload.text = "重新上传"
            tv_back.hide()
        }
        iv_front_icon.showImage(request?.frontOfIdCard)
        iv_back_icon.showImage(request?.backOfIdCard)
        et_id_name.setText(request?.name)
        et_id_no.setText(request?.idNo)
        idNo = request?.idNo
        var idAddress: String? = null
        // The region is restored only when all six code and name parts are non-blank. For example,
        // a record with a city code but a blank cityName leaves the view-model region unset and
        // the label empty, so the user must pick the region again.
        if (!request?.provinceName.isNullOrBlank() && !request?.province.isNullOrBlank() &&
                !request?.cityName.isNullOrBlank() && !request?.city.isNullOrBlank() &&
                !request?.districtName.isNullOrBlank() && !request?.district.isNullOrBlank()
            ){
                smallAuthViewModel.province.value = Address(request?.province,request?.provinceName)
                smallAuthViewModel.city.value = Address(request?.city,request?.cityName)
                smallAuthViewModel.county.value = Address(request?.district,request?.districtName)
                idAddress = request?.provinceName + request?.cityName + request?.districtName
        }
        tv_id_region.text = idAddress
        et_id_address.setText(request?.certAddress)
        tv_id_start_time.text = request?.certStartTime
        tv_id_end_time.text = request?.certEndTime
        et_card_no.setText(request?.cardNo)
        tv_bank_name.text = request?.bankName
        et_card_phone.setText(request?.mobile)
        // Rebuilt from the record so that a later submit keeps its bank codes even if the user
        // never queries the card again.
        cardData = RecognizePicResponse(request?.bankCode, request?.bankName, request?.bankNo,
            request?.cardNo, request?.cardType, request?.name, request?.idNo, request?.mobile,
            null, null, null, null, request?.parentBankNo,request?.cardUrl,null)
    }

    private fun initLocation() {
        // This is the loclib singleton, not the platform LocationManager that isLocationEnabled
        // queries.
        locationManager = LocationManager.getInstance()
        locationManager?.init(this)
        locationManager?.addLocationListener(this)
    }

    private fun initListener() {
        // 识别期间的遮罩层，拦截点击
        v_prohibit_click.click(ProhibitClickListener)
        cv_auth_front_pic.click {
            // The side is recorded before the dialog opens, because the picker result only comes
            // back later through onActivityResult, which depends on photoType.
            photoType = FRONT
            it.hideKeyboard()
            showPicChooseDialog()

        }
        cv_auth_back_pic.click {
            photoType = BACK
            it.hideKeyboard()
            showPicChooseDialog()
        }
        ll_id_region.click {
            it.hideKeyboard()
            selectRegionDialog()
        }
        ll_id_start_time.click {
            it.hideKeyboard()
            pickDateDialog(tv_id_start_time, "生效时间")
        }
        // 失效时间: a date from the picker, or 长期
        ll_id_end_time.click(IdEndTimeClickListener(this))
        ic_camera.click {
            it.hideKeyboard()
            // The result returns under CODE_CARD_PHOTOGRAPH; the two extras are hint texts passed
            // to AuthCameraActivity.
            startActivityForResult<AuthCameraActivity>(
                CODE_CARD_PHOTOGRAPH,
                "left_msg" to "为提高识别率，仅支持横屏拍照",
                "right_msg" to "拍摄银行卡照片，尝试对齐边缘"
            )
        }
        ll_bank_name.click {
            it.hideKeyboard()
            getCardInfo()
        }
        iv_tip.click {
            it.hideKeyboard()
            phoneHintDialog()
        }
        btn_next_step.click {
            // isOpenTip stops at the first empty field. The network check, the GPS check and
            // getLocation follow, and the submission itself runs later from the location
            // callbacks.
            if (isOpenTip()){
                return@click
            }
            it.hideKeyboard()
            if (UNetworkUtils.isConnected(this)) {
                if (!isLocationEnabled()) {
                    showToast("需要开启定位权限，请您开启定位权限配置！")
                    return@click
                }
                getLocation()
            } else {
                showToast("暂无网络，请连接网络")
            }
        }
    }

    /**
     * Looks up the bank for the typed card number. Only a card whose cardType is "DC" is accepted;
     * any other type, or a null result, leaves cardData and the bank name unchanged and shows a
     * toast.
     */
    private fun getCardInfo(){
        val cardNumber = et_card_no.takeTextWithOutSpace()
        // A 14-character number is rejected here without any request; a number with 15 or more
        // characters is sent to the lookup.
        if (cardNumber.length < 15){
            showToast("请输入正确的银行卡号")
            return
        }

        smallAuthViewModel.getCardInfo(cardNumber){
            if ((it)?.cardType == "DC"){
                cardData = it
                tv_bank_name.text = it?.bankName
            }else{
                showToast("请绑定借记卡")
            }
        }

    }

    /**
     * EasyPermissions calls this method again once request 1112 is granted, so the flow resumes at
     * startLocation without another button press.
     */
    @AfterPermissionGranted(1112)
    private fun getLocation() {
        val perms = android.Manifest.permission.ACCESS_FINE_LOCATION
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(
                this,
                getString(R.string.rationale_location),
                1112,
                perms
            )
        } else {
            locationManager?.startLocation()
        }
    }

    /**
     * Builds the submit body from the views, the view model, cardData and AppConfig.mLocation,
     * then sends it according to authType. Both onSuccess and onError call it, so after a failed
     * fix the location fields hold whatever AppConfig.mLocation already contained.
     */
    private fun smallVRequest() {
        val smallVRequest = SmallVRequest()
        smallVRequest.shopId = shopId
        smallVRequest.shopProperty = shopProperty
        smallVRequest.payerProvince = AppConfig.mLocation.province
        smallVRequest.payerCity = AppConfig.mLocation.city
        smallVRequest.payerDistrict = AppConfig.mLocation.county
        smallVRequest.payerAddress = AppConfig.mLocation.address
        smallVRequest.latitude = AppConfig.mLocation.latitude.toString()
        smallVRequest.longitude = AppConfig.mLocation.longitude.toString()
        smallVRequest.shopName = et_shop_name.text.toString().trim()
        smallVRequest.name = et_id_name.text.toString().trim()
        smallVRequest.idNo = et_id_no.takeTextWithOutSpace()
        smallVRequest.frontOfIdCard = smallAuthViewModel.frontOfIdCard.value
        smallVRequest.backOfIdCard = smallAuthViewModel.backOfIdCard.value
        smallVRequest.certStartTime = tv_id_start_time.text.toString().trim()
        smallVRequest.certEndTime = tv_id_end_time.text.toString().trim()
        smallVRequest.province = smallAuthViewModel.province.value?.code
        smallVRequest.provinceName = smallAuthViewModel.province.value?.name
        smallVRequest.city = smallAuthViewModel.city.value?.code
        smallVRequest.cityName = smallAuthViewModel.city.value?.name
        smallVRequest.district = smallAuthViewModel.county.value?.code
        smallVRequest.districtName = smallAuthViewModel.county.value?.name
        smallVRequest.certAddress = et_id_address.text.toString().trim()
        smallVRequest.cardType = cardData?.cardType
        smallVRequest.cardNo = et_card_no.takeTextWithOutSpace()
        smallVRequest.bankName = tv_bank_name.text.toString().trim()
        smallVRequest.bankCode = cardData?.bankCode
        smallVRequest.bankNo = cardData?.bankNo
        smallVRequest.parentBankNo = cardData?.parentBankNo
        smallVRequest.mobile = et_card_phone.takeTextWithOutSpace()

        // Both success callbacks set isauth to "1" before finish, so the onDestroy that follows
        // skips saveDraft. They also drop any draft, so a later visit is not filled from outdated
        // data.
        when (authType) {
            "company_all" -> {
                smallAuthViewModel.companyPre(smallVRequest, btn_next_step){
                    isauth = "1"
                    // The get only limits remove to a key that is present.
                    DataCacheManager.get("small_v_$shopId")?.let {
                        DataCacheManager.remove("small_v_$shopId")
                    }
                    startActivity<AgentCompanyAuthActivity>(
                        "process_type" to "company_all",
                        "shopId" to shopId,
                        "shopProperty" to shopProperty,
                        "shopName" to et_shop_name.text.toString().trim()
                    )
                    // The "finish" string is posted on the default EventBus before this screen
                    // closes with RESULT_OK.
                    EventBus.getDefault().post("finish")
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
            "small_v" -> {
                smallAuthViewModel.smallVSubmit(smallVRequest, btn_next_step){
                    isauth = "1"
                    DataCacheManager.get("small_v_$shopId")?.let {
                        DataCacheManager.remove("small_v_$shopId")
                    }
                    // Only an exact "Y" leads to the store info screen; anything else ends at the
                    // status screen with status "0".
                    if (isSupportEngagePic == "Y"){
                        startActivity<AgentCompanyStoresInfoActivity>(
                            "process_type" to "small_v",
                            "shopId" to shopId,
                            "shopProperty" to shopProperty,
                            "shopName" to et_shop_name.text.toString().trim()
                        )
                    }else{
                        startActivity<CommitStatusActivity>(
                            "title" to "小微商户开通",
                            "status" to "0",
                            "shopId" to shopId
                        )
                    }
                    EventBus.getDefault().post("finish")
                    setResult(Activity.RESULT_OK)
                    finish()

                }
            }
            else -> {
                showToast("未获取到代开商户类型")
            }
        }
    }

    /**
     * Sends the base64 that uploadPictures left in CameraResult, together with photoType and
     * shopId. v_prohibit_click covers the screen until the callback runs; on failure only the
     * overlay is hidden.
     */
    private fun idCardRecognition() {
        v_prohibit_click.show()
        smallAuthViewModel.idCardRecognition(IdentityBean(photoType, CameraResult.base64, shopId)) { success ->
            v_prohibit_click.hide()
            if ( success ) {
                // Portrait bitmaps are rotated by -90 before they are scaled to the frame. For
                // example, 1080×1920 is rotated and 1920×1080 is only scaled; a null bitmap counts
                // as 0×0 and takes the else branch.
                val bitmap: Bitmap? = if ((CameraResult.bitmap?.width ?: 0) < (CameraResult.bitmap?.height ?: 0)){
                    BitmapUtil.zoomImage(BitmapUtil.rotate(CameraResult.bitmap,-90), imgWidth, imgHeight)
                }else{
                    BitmapUtil.zoomImage(CameraResult.bitmap, imgWidth, imgHeight)
                }
                if (photoType == FRONT) {
                    iv_front_icon.show()
                    // For a locked record, a front photo whose recognised number differs from idNo
                    // is dropped. The view-model front URL is cleared, so isOpenTip will ask for
                    // the front photo again.
                    if ((isauth == "1" || isauth == "2" || isauth == "3") && idNo != smallAuthViewModel.idNo.value){
                        showToast("身份信息不一致")
                        smallAuthViewModel.frontOfIdCard.value = null
                        iv_front_icon.hide()
                        tv_front_upload.text = "点击上传"
                        tv_front.show()
                        return@idCardRecognition
                    }
                    // The front side fills the name, number and address; the back side only fills
                    // the two validity dates.
                    et_id_name.setText(smallAuthViewModel.userRealName.value)
                    et_id_no.setText(smallAuthViewModel.idNo.value)
                    et_id_address.setText(smallAuthViewModel.certAddress.value)
                    iv_front_icon.setImageBitmap(bitmap)
                    tv_front_upload.text = "重新上传"
                    tv_front.hide()
                } else {
                    tv_id_start_time.text = smallAuthViewModel.certStartTime.value
                    tv_id_end_time.text = smallAuthViewModel.certEndTime.value
                    iv_back_icon.setImageBitmap(bitmap)
                    tv_back_upload.text = "重新上传"
                    tv_back.hide()
                }
            }
        }
    }

    /**
     * After request 1111 is granted for camera and storage, EasyPermissions calls this method
     * again and the dialog opens.
     */
    @AfterPermissionGranted(1111)
    private fun showPicChooseDialog() {
        if (EasyPermissions.hasPermissions(
                this,
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            BottomDialog(this, R.layout.dialog_auth_tips)
                .handle {
                    tv_take_photo.click {
                        findViewById<View>(R.id.view_mask)?.hide()
                        imageUri = Uri.fromFile(File((this@AgentSmallAuthActivity).cacheDir, "photo.jpg"))
                        val intent: Intent?
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//临时添加一个拍照权限
                            intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            val contentUri = FileProvider.getUriForFile(
                                this@AgentSmallAuthActivity,
                                XsConstant.FILE_PROVIDER_AUTHORITY,
                                File(this@AgentSmallAuthActivity.cacheDir, "photo.jpg")
                            )
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri)
                        } else {
                            intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                            intent.putExtra(
                                MediaStore.EXTRA_OUTPUT, Uri.fromFile(
                                    File(
                                        (this@AgentSmallAuthActivity).cacheDir,
                                        "photo.jpg"
                                    )
                                )
                            )
                        }
                        // Request code 1 is matched in onActivityResult; the gallery option uses
                        // 0.
                        startActivityForResult(intent, 1)
                        dismiss()
                    }
                    tv_take_album.click {
                        findViewById<View>(R.id.view_mask)?.hide()
                        val intent = Intent(Intent.ACTION_PICK)
                        intent.type = "image/*"
                        startActivityForResult(intent, 0)
                        dismiss()
                    }
                }
                .show()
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

    /**
     * Any non-OK result, including a cancelled picker, ends here. The frame size is captured first
     * from the side in photoType, and this also runs for the bank-card code using whichever side
     * was picked last.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        when (photoType) {
            FRONT -> {
                fl_id_front?.apply {
                    imgWidth = this.width
                    imgHeight = this.height
                }
            }
            BACK -> {
                fl_id_back?.apply {
                    imgWidth = this.width
                    imgHeight = this.height
                }
            }
        }
        when (requestCode) {
            0 -> {
                // The gallery result's content Uri is read and compressed; recognition starts only
                // after the compressed data is stored.
                data?.data?.let {
                    uploadPictures(it) {
                        idCardRecognition()
                    }
                }
            }
            1 -> {
                // A null imageUri, for example after the activity was recreated while the camera
                // was open, gives an error toast instead of an upload.
                if (imageUri == null) {
                    showToast("上传失败，请重新拍照", CustomToast.ERROR)
                } else {
                    uploadPictures(imageUri) {
                        idCardRecognition()
                    }
                    // The photo file is deleted once its bytes are read.
                    imageUri?.path?.let { File(it).delete() }
                }
            }
            CODE_CARD_PHOTOGRAPH ->{
                // CameraResult.base64 is read as it stands when the result arrives. As in
                // getCardInfo, only a "DC" card is accepted, and this path also fills the card
                // number field.
                smallAuthViewModel.bankCardRecognition(RecognizePicRequest("1", CameraResult.base64,shopId)) {
                    if ((it)?.cardType == "DC"){
                        cardData = it
                        et_card_no.setText(it?.cardNo)
                        tv_bank_name.text = it?.bankName
                    }else{
                        showToast("请绑定借记卡")
                    }
                }
            }
        }

    }

    /**
     * Reads the whole image synchronously, compresses it off the main thread and, back on the main
     * thread, stores the bitmap, bytes and base64 in CameraResult before calling success. A null
     * or empty compressed result skips success, so no recognition runs; errors go to
     * UploadPictureErrorConsumer.
     */
    private fun uploadPictures(imagePath: Uri?, success: () -> Unit) {
        var fis: InputStream? = null
        try {
            // A null imagePath throws at the !! operator, and the catch logs it like any read
            // error.
            fis = contentResolver?.openInputStream(imagePath!!)
            if (fis != null) {
                val bytes = getBytes(fis)

                RxCompress.get().toBytes(bytes, 200)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        if (it != null && it.isNotEmpty()) {
                            KLog.d(TAG, "compressBytes size = " + it.size)
                            CameraResult.bitmap = BitmapUtil.bytes2Bimap(it)
                            CameraResult.bytes = it
                            CameraResult.base64 = RxCompress.byteToBase64(it)
                            success()
                        }
                    }, UploadPictureErrorConsumer)
            }
            // By this point getBytes has already copied the stream, so the asynchronous
            // compression works on the array and not on the stream.
            fis?.close()
        } catch (e: Exception) {
            KLog.e(TAG, e.message)
            fis?.close()
        }
    }

    @Throws(IOException::class)
    fun getBytes(inputStream: InputStream): ByteArray {
        val byteBuffer = ByteArrayOutputStream()
        val bufferSize = 1024
        val buffer = ByteArray(bufferSize)
        var len: Int
        while (inputStream.read(buffer).also { len = it } != -1) {
            byteBuffer.write(buffer, 0, len)
        }
        return byteBuffer.toByteArray()
    }

    // 放宽 VmPolicy，使 file:// Uri 可以交给相机使用
    private fun allowFileUriExposure() {
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())
        builder.detectFileUriExposure()
    }

    fun pickDateDialog(tv: TextView, title: String) {
        // Only year, month and day are selectable, and the result is stored as yyyy.MM.dd. The
        // confirm button calls returnData before dismiss so the select callback fills the field.
        pvCustomTime = TimePickerBuilder(this, PickDateSelectListener(tv))
            .setLayoutRes(R.layout.pickerview_custom_time, PickDateCustomListener(this, title))
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .setTextXOffset(0, 0, 0, 40, 0, -40)
            .setTextColorOut(takeColor(this, R.color.c999999))
            .setTextColorCenter(takeColor(this, R.color.c404040))
            .isAlphaGradient(true)
            .build()
        pvCustomTime?.show()
    }

    /**
     * Opens the region picker preloaded with the current choice when province, city and county are
     * all set; the town is added only when one exists.
     */
    private fun selectRegionDialog() {
        val selectAddressPop = SelectAddressPop()
        selectAddressPop.setAddressModel(RegionSelectModel())
        if (smallAuthViewModel.province.value != null && smallAuthViewModel.city.value != null && smallAuthViewModel.county.value != null) {
            if (smallAuthViewModel.town.value == null) {
                selectAddressPop.setAddress(
                    smallAuthViewModel.province.value,
                    smallAuthViewModel.city.value,
                    smallAuthViewModel.county.value
                )
            } else {
                selectAddressPop.setAddress(
                    smallAuthViewModel.province.value,
                    smallAuthViewModel.city.value,
                    smallAuthViewModel.county.value,
                    smallAuthViewModel.town.value
                )
            }
        }
        //隐藏选镇
        selectAddressPop.setTown(false)
        selectAddressPop.show(supportFragmentManager, "region")
        // The listener stores all four levels, with town possibly null, and joins their names for
        // the label. For example, 浙江省, 杭州市 and 西湖区 with no town give 浙江省杭州市西湖区; with a null county
        // only the province and city names are joined.
        selectAddressPop.setListener { province, city, county, town ->
            smallAuthViewModel.province.value = province
            smallAuthViewModel.city.value = city
            smallAuthViewModel.county.value = county
            smallAuthViewModel.town.value = town
            val info = when (town) {
                null -> when (county) {
                    null -> province?.name + city?.name
                    else -> province?.name + city?.name + county?.name
                }
                else -> province?.name + city?.name + county?.name + town?.name
            }
            tv_id_region.text = info
        }
    }

    private fun phoneHintDialog() {
        // PhoneHintDialogHandler receives the dialog view; the hint text is then set on the
        // dialog.
        CommonDialog(this, R.style.UenCommonDialog, R.layout.hint_card_phone)
            .handle { view ->
                PhoneHintDialogHandler(this, view)
                findViewById<TextView>(R.id.tv_hint).text = "您在示例支付平台的预留手机号为\n选择示例平台进件的手机号"
            }.show()
    }


    /**
     * Nothing is needed here, because the annotated getLocation and showPicChooseDialog are rerun
     * by EasyPermissions.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        // Codes 1111 and 1112 choose the texts; any other code leaves both null. When the system
        // will no longer ask, a settings dialog with request code 1000 is shown; otherwise an
        // alert shows the denied text.
        var rationale: String? = null
        var denied: String? = null
        when (requestCode) {
            1111 -> {
                rationale = getString(R.string.rationale_camera_storage)
                denied = getString(R.string.denied_relevant_authority)
            }
            1112 -> {
                rationale = getString(R.string.rationale_location)
                denied = getString(R.string.denied_relevant_authority)
            }
        }
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            AppSettingsDialog.Builder(this)
                .setRationale(rationale)
                .setTitle("温馨提示")
                .setNegativeButton("取消")
                .setPositiveButton("前往设置")
                .setRequestCode(1000)
                .build()
                .show()
        } else {
            val builder =
                AlertDialog.Builder(this)
            builder.setTitle("温馨提示")
                .setMessage(denied)
                .setPositiveButton("我知道了", null)
                .create()
                .show()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards to EasyPermissions, which calls the callbacks above and reruns the annotated
        // method for a fully granted code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onSuccess(locationPlatform: LocationPlatform?, locationResult: ULocationResult?) {
        // The fix is stored in AppConfig.mLocation before smallVRequest reads it.
        AppConfig.mLocation.setLocationData(locationResult)
        smallVRequest()
    }

    override fun onError(locationPlatform: LocationPlatform?, errorCode: Int, errorMessage: String?) {
        // A failed fix still submits; only a log line records the error.
        KLog.d(TAG, "${locationPlatform?.name}, $errorCode,  $errorMessage")
        smallVRequest()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The listener is removed because initLocation registered this activity on the shared
        // LocationManager instance.
        locationManager?.removeLocationListener(this)
        // The draft is saved only while isauth is "0" or blank; after a successful submit isauth
        // is "1", so no draft is written.
        if (isauth == "0" || isauth.isNullOrBlank()){
            saveDraft()
        }
    }

    /**
     * Returns true after a toast for the first empty field, in form order. For example, with the
     * shop name filled and the front photo missing, only the front photo toast shows. The photos
     * are checked by their view-model URL rather than the image views, so a front photo cleared
     * after an ID mismatch counts as missing.
     */
    private fun isOpenTip(): Boolean{

        val shopName = et_shop_name?.text?.toString()?.trim()
        if (shopName.isNullOrBlank()){
            showToast("请输入店铺名称",CustomToast.INFO)
            return true
        }
        if (smallAuthViewModel.frontOfIdCard.value.isNullOrBlank()){
            showToast("请上传身份证人像照",CustomToast.INFO)
            return true
        }
        if (smallAuthViewModel.backOfIdCard.value.isNullOrBlank()){
            showToast("请上传身份证国徽照",CustomToast.INFO)
            return true
        }
        val idName = et_id_name?.text?.toString()?.trim()
        if (idName.isNullOrBlank()){
            showToast("请输入姓名",CustomToast.INFO)
            return true
        }
        val idNumber = et_id_no?.takeTextWithOutSpace()
        if (idNumber.isNullOrBlank()){
            showToast("请输入身份证号",CustomToast.INFO)
            return true
        }
        val idAddress = tv_id_region?.text?.toString()?.trim()
        if (idAddress.isNullOrBlank()){
            showToast("请选择证件地区",CustomToast.INFO)
            return true
        }
        val idDetailAddress = et_id_address?.text?.toString()?.trim()
        if (idDetailAddress.isNullOrBlank()){
            showToast("请输入证件地址",CustomToast.INFO)
            return true
        }
        val idStartTime = tv_id_start_time?.text?.toString()?.trim()
        if (idStartTime.isNullOrBlank()){
            showToast("请选择生效时间",CustomToast.INFO)
            return true
        }
        val idEndTime = tv_id_end_time?.text?.toString()?.trim()
        if (idEndTime.isNullOrBlank()){
            showToast("请选择失效时间",CustomToast.INFO)
            return true
        }
        val cardNo = et_card_no?.takeTextWithOutSpace()
        if (cardNo.isNullOrBlank()){
            showToast("请输入银行卡号",CustomToast.INFO)
            return true
        }
        val cardName = tv_bank_name?.text?.toString()?.trim()
        if (cardName.isNullOrBlank()){
            showToast("请选择所属银行",CustomToast.INFO)
            return true
        }
        val mobile = et_card_phone?.takeTextWithOutSpace()
        if (mobile.isNullOrBlank()){
            showToast("请输入预留手机号",CustomToast.INFO)
            return true
        }
        return false
    }

    /**
     * Only the GPS provider counts, so a device with network-only location gets false and the
     * submit is blocked with a toast. A null system service also returns false.
     */
    private fun isLocationEnabled(): Boolean {
        val locationManager =
            getSystemService(Context.LOCATION_SERVICE) as? android.location.LocationManager
        var isEnabled = false
        if (locationManager != null) {
            isEnabled = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)
        }
        return isEnabled
    }

    /**
     * Saves the same fields as smallVRequest except the location, authType and isauth. It stores
     * them with DataCacheManager.update under the small_v_<shopId> key that loadData reads back.
     */
    private fun saveDraft(){
        val data = SmallVRequest()
        data.shopId = shopId
        data.shopProperty = shopProperty
        data.shopName = et_shop_name.text.toString().trim()
        data.name = et_id_name.text.toString().trim()
        data.idNo = et_id_no.takeTextWithOutSpace()
        data.frontOfIdCard = smallAuthViewModel.frontOfIdCard.value
        data.backOfIdCard = smallAuthViewModel.backOfIdCard.value
        data.certStartTime = tv_id_start_time.text.toString().trim()
        data.certEndTime = tv_id_end_time.text.toString().trim()
        data.certAddress = et_id_address.text.toString().trim()
        data.province = smallAuthViewModel.province.value?.code
        data.provinceName = smallAuthViewModel.province.value?.name
        data.city = smallAuthViewModel.city.value?.code
        data.cityName = smallAuthViewModel.city.value?.name
        data.district = smallAuthViewModel.county.value?.code
        data.districtName = smallAuthViewModel.county.value?.name
        data.cardType = cardData?.cardType
        data.cardNo = et_card_no.takeTextWithOutSpace()
        data.bankName = tv_bank_name.text.toString().trim()
        data.bankCode = cardData?.bankCode
        data.bankNo = cardData?.bankNo
        data.parentBankNo = cardData?.parentBankNo
        data.mobile = et_card_phone.takeTextWithOutSpace()
        DataCacheManager.update("small_v_$shopId",data)
    }
}
