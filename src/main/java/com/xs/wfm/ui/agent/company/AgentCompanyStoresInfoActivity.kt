/*
 * Lets an agent provide five store photos for a shop (shop front, cashier desk, two interior
 * shots, hand-held ID card), submit them, and then continue according to the "process_type" extra.
 * initView reads the shop extras and adjusts the layout for the flow. loadData then fills the
 * slots either from the server result or from a locally cached draft. Picking a photo goes through
 * showPicDialog, then onActivityResult, then uploadPictures (which compresses into CameraResult),
 * then uploadImage, which stores the uploaded URL in the matching authViewModel field. typePicture
 * carries the chosen slot across these asynchronous steps, and refreshBtn enables submitting only
 * when all five URLs are non-blank.
 */
package com.xs.wfm.ui.agent.company

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.StrictMode
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider

import com.talnevel.camera.CameraResult
import com.talnevel.utilslib.image.compress.RxCompress
import com.xs.template.ext.click
import com.xs.template.ext.hide
import com.xs.template.ext.show
import com.xs.template.ext.showImage
import com.xs.template.ext.showToast
import com.xs.template.utils.KLog
import com.xs.template.widget.CustomToast
import com.xs.wfm.R
import com.xs.wfm.base.DataCacheManager
import com.xs.wfm.base.UenLoadingActivity
import com.xs.wfm.bean.CompanyStoresRequest
import com.xs.wfm.bean.SmallVGetBean
import com.xs.wfm.bean.SmallVRequest
import com.xs.wfm.ui.agent.small.AgentSmallAuthViewModel
import com.xs.wfm.ui.common.ImageViewModel
import com.xs.wfm.util.BitmapUtil
import com.xs.wfm.util.PhotoUtil
import com.xs.wfm.widget.BottomDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream

import kotlinx.android.synthetic.main.activity_agent_company_stores_info.*

import org.jetbrains.anko.startActivity

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

/**
 * 门店无刊照片
 */
class AgentCompanyStoresInfoActivity : UenLoadingActivity(), EasyPermissions.PermissionCallbacks {
    /**
     * Created in initView straight from the factory's create, so each activity instance gets its
     * own copy rather than one kept in a ViewModelStore.
     */
    private lateinit var smallAuthViewModel: AgentSmallAuthViewModel
    /**
     * Holds the five photo URLs as LiveData values; refreshBtn, the submit handler and saveDraft
     * all read them from here, and updateData and uploadImage write them.
     */
    private lateinit var authViewModel: AgentCompanyAuthViewModel

    /**
     * Taken from the "process_type" extra; the values small_v, company_single, small_v_single and
     * company_all pick the layout tweaks in initView and the screen opened after a successful
     * submit.
     */
    private var authType: String? = null
    private var shopId: String? = null
    private var shopName: String? = null
    private var shopProperty: String? = null
    private var settleAccountType: String? = null
    /**
     * Null, blank or "3" means loadData restores photos from the cache and onDestroy saves a
     * draft; any other value uses the server data and skips the draft.
     */
    var picCheckStatus: String? = null
    /**
     * One of the TYPE_PICTURE_* codes, set by a click before showPicDialog and read later in
     * onActivityResult and in the uploadImage callback to know which slot the photo belongs to.
     */
    var typePicture: String? = null
    var imageUri: Uri? = null
    /**
     * Size of the target slot's frame, captured in onActivityResult and used by uploadImage to
     * scale the preview; it stays 0 when the frame view is null.
     */
    private var imgWidth: Int = 0
    private var imgHeight: Int = 0

    private lateinit var imageViewModel: ImageViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCancelable(false)
    }

    override fun bindLayout(): Int = R.layout.activity_agent_company_stores_info
    override fun initView() {
        setTitleText("门店信息")

        allowFileUriExposure()
        smallAuthViewModel =
            ViewModelProvider.AndroidViewModelFactory(application).create(
                AgentSmallAuthViewModel::class.java
            )
        authViewModel =
            ViewModelProvider.AndroidViewModelFactory(application).create(
                AgentCompanyAuthViewModel::class.java
            )
        imageViewModel =
            ViewModelProvider.AndroidViewModelFactory(application).create(
                ImageViewModel::class.java
            )

        // Missing extras become null; a null shopId still forms the cache key, which becomes
        // "buss_photos_null".
        authType = intent?.getStringExtra("process_type")
        shopId = intent?.getStringExtra("shopId")
        shopName = intent?.getStringExtra("shopName")
        shopProperty = intent?.getStringExtra("shopProperty")
        settleAccountType = intent?.getStringExtra("settleAccountType")
        picCheckStatus = intent?.getStringExtra("picCheckStatus")
        // company_all has no branch here, so that flow keeps the layout exactly as inflated.
        when(authType){
            "small_v" -> {
                tv_settlement_account.hide()
                ll_right_2.hide()
                btn_next_step.setText("下一步")
            }
            "company_single" -> {
                btn_next_step.setText("提交")
            }
            "small_v_single" -> {
                title_settle_agent.hide()
                btn_next_step.setText("提交")
            }
        }
        loadData()
        initListener()
    }

    private fun loadData() {
        // The callback's value is the server copy of the shop's photos; refreshBtn runs after
        // either source so the button reflects what was restored.
        smallAuthViewModel.smallVGetData(SmallVGetBean(shopProperty, shopId)) {
            //picCheckStatus 为空或为3时,使用本地缓存的图片
            if (picCheckStatus.isNullOrBlank() || picCheckStatus == "3"){
                // The as? cast gives null when no entry exists or it has another type, and then no
                // slot is filled.
                val request = DataCacheManager.get("buss_photos_$shopId") as? SmallVRequest
                request?.let {
                    updateData(it)
                }
            }else{
                updateData(it)
            }
            refreshBtn()
        }
    }

    /**
     * For each non-blank URL it shows the re-upload link and stores the URL in authViewModel, so a
     * restored photo counts toward enabling the button exactly as a fresh upload does.
     */
    private fun updateData(it: SmallVRequest?) {
        if (!it?.shopHeaderPicUrl.isNullOrBlank()) {
            tv_retransmission_1.show()
            authViewModel.shopHeaderPicUrl.value = it?.shopHeaderPicUrl
        }
        if (!it?.cashierDeskPicUrl.isNullOrBlank()) {
            tv_retransmission_2.show()
            authViewModel.cashierDeskPicUrl.value = it?.cashierDeskPicUrl
        }
        if (!it?.businessPremisesPicUrl1.isNullOrBlank()) {
            tv_retransmission_31.show()
            authViewModel.businessPremisesPicUrl1.value = it?.businessPremisesPicUrl1
        }
        if (!it?.businessPremisesPicUrl2.isNullOrBlank()) {
            tv_retransmission_32.show()
            authViewModel.businessPremisesPicUrl2.value = it?.businessPremisesPicUrl2
        }
        if (!it?.handheldIDCardPicUrl.isNullOrBlank()) {
            tv_retransmission_4.show()
            authViewModel.handheldIDCardPicUrl.value = it?.handheldIDCardPicUrl
        }

        // All five images are handed to showImage even when their URL is null or blank.
        iv_store_pic_1.showImage(it?.shopHeaderPicUrl)
        iv_store_pic_2.showImage(it?.cashierDeskPicUrl)
        iv_store_pic_31.showImage(it?.businessPremisesPicUrl1)
        iv_store_pic_32.showImage(it?.businessPremisesPicUrl2)
        iv_store_pic_4.showImage(it?.handheldIDCardPicUrl)
    }

    private fun refreshBtn() {
        // Requires all five URLs; for example, four uploaded photos with an empty hand-held ID
        // slot leave the button disabled.
        btn_next_step.isEnabled = !authViewModel.shopHeaderPicUrl.value.isNullOrBlank() &&
                !authViewModel.cashierDeskPicUrl.value.isNullOrBlank() &&
                !authViewModel.businessPremisesPicUrl1.value.isNullOrBlank() &&
                !authViewModel.businessPremisesPicUrl2.value.isNullOrBlank() &&
                !authViewModel.handheldIDCardPicUrl.value.isNullOrBlank()

    }

    /**
     * Each slot has two triggers, its re-upload text and its card. Both set typePicture before
     * opening the dialog, so the later result is routed to that slot.
     */
    private fun initListener() {
        tv_retransmission_1.click {
            typePicture = TYPE_PICTURE_1
            showPicDialog()
        }
        cv_store_pic_1.click {
            typePicture = TYPE_PICTURE_1
            showPicDialog()
        }

        tv_retransmission_2.click {
            typePicture = TYPE_PICTURE_2
            showPicDialog()
        }
        cv_store_pic_2.click {
            typePicture = TYPE_PICTURE_2
            showPicDialog()
        }

        tv_retransmission_31.click {
            typePicture = TYPE_PICTURE_31
            showPicDialog()
        }
        cv_store_pic_31.click {
            typePicture = TYPE_PICTURE_31
            showPicDialog()
        }

        tv_retransmission_32.click {
            typePicture = TYPE_PICTURE_32
            showPicDialog()
        }
        cv_store_pic_32.click {
            typePicture = TYPE_PICTURE_32
            showPicDialog()
        }

        tv_retransmission_4.click {
            typePicture = TYPE_PICTURE_4
            showPicDialog()
        }
        cv_store_pic_4.click {
            typePicture = TYPE_PICTURE_4
            showPicDialog()
        }

        // Sends the current five URLs with the shop id and property; the button is enabled only
        // when refreshBtn saw all five present.
        btn_next_step.click {
            val request = CompanyStoresRequest().apply {
                this.shopId = this@AgentCompanyStoresInfoActivity.shopId
                this.shopProperty = this@AgentCompanyStoresInfoActivity.shopProperty
                this.shopHeaderPicUrl = authViewModel.shopHeaderPicUrl.value
                this.cashierDeskPicUrl = authViewModel.cashierDeskPicUrl.value
                this.businessPremisesPicUrl2 = authViewModel.businessPremisesPicUrl2.value
                this.businessPremisesPicUrl1 = authViewModel.businessPremisesPicUrl1.value
                this.handheldIDCardPicUrl = authViewModel.handheldIDCardPicUrl.value
            }
            authViewModel.companyStoresSubmit(request, btn_next_step) {
                // Any non-blank value other than "3" works here: it makes the check in onDestroy
                // fail, so saveDraft does not write the photos back into the cache that is cleared
                // just below.
                picCheckStatus = "防止页面销毁时,缓存数据"
                // The draft is dropped only after the server accepted the submit, so a failed
                // submit keeps it for onDestroy to overwrite.
                if (DataCacheManager.get("buss_photos_$shopId") != null)
                    DataCacheManager.remove("buss_photos_$shopId")

                // small_v_single and company_single open nothing and just return to the caller;
                // company_all continues to settlement and small_v to rate authentication.
                when(authType){
                    "small_v_single" -> {
                    }
                    "company_all" -> {
                        startActivity<AgentCompanyAuthSettlementActivity>(
                            "shopId" to shopId,
                            "shopName" to shopName,
                            "shopProperty" to shopProperty,
                            "settleAccountType" to settleAccountType
                        )
                    }
                    "small_v" -> {
                        startActivity<AgentCompanyRateAuthActivity>(
                            "shopId" to shopId,
                            "shopName" to shopName,
                            "from" to "small_v"
                        )
                    }
                }
                // Set after starting the next screen so the caller learns of the success while
                // this one closes.
                setResult(Activity.RESULT_OK)
                finish()
            }
        }

    }

    /**
     * 上传图片
     */
    private fun uploadImage() {
        // Runs only after uploadPictures has filled CameraResult; the callback receives the
        // uploaded URL.
        imageViewModel.uploadImageV2{
            // A blank URL leaves the slot, its preview and the button state unchanged.
            if (it.isNullOrBlank()) return@uploadImageV2
            //展示图片
            var bitmap: Bitmap?=null
            // Portrait bitmaps are turned by -90 degrees before scaling. For example, 3000x4000
            // gives 3000 < 4000 and is rotated, while 4000x3000 is only scaled to imgWidth x
            // imgHeight. A null bitmap compares 0 < 0 and is not rotated.
            bitmap = if (CameraResult.bitmap?.width ?: 0 < CameraResult.bitmap?.height ?: 0){
                BitmapUtil.zoomImage(BitmapUtil.rotate(CameraResult.bitmap, -90), imgWidth, imgHeight)
            }else{
                BitmapUtil.zoomImage(CameraResult.bitmap, imgWidth, imgHeight)
            }
            // A null or unknown typePicture discards the URL, but refreshBtn still runs.
            when (typePicture) {
                TYPE_PICTURE_1 -> {
                    authViewModel.shopHeaderPicUrl.value = it
                    tv_retransmission_1.show()
                    iv_store_pic_1.setImageBitmap(bitmap)
                }
                TYPE_PICTURE_2 -> {
                    authViewModel.cashierDeskPicUrl.value = it
                    tv_retransmission_2.show()
                    iv_store_pic_2.setImageBitmap(bitmap)
                }
                TYPE_PICTURE_4 -> {
                    authViewModel.handheldIDCardPicUrl.value = it
                    tv_retransmission_4.show()
                    iv_store_pic_4.setImageBitmap(bitmap)
                }
                TYPE_PICTURE_31 -> {
                    authViewModel.businessPremisesPicUrl1.value = it
                    tv_retransmission_31.show()
                    iv_store_pic_31.setImageBitmap(bitmap)
                }
                TYPE_PICTURE_32 -> {
                    authViewModel.businessPremisesPicUrl2.value = it
                    tv_retransmission_32.show()
                    iv_store_pic_32.setImageBitmap(bitmap)
                }
            }
            refreshBtn()
        }
    }

    /**
     * EasyPermissions calls this method again by itself once both permissions are granted for
     * request code 1111, so the dialog opens without a second tap.
     */
    @AfterPermissionGranted(1111)
    private fun showPicDialog() {
        if (EasyPermissions.hasPermissions(
                this,
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )) {
            // The bottom sheet shows a sample picture and caption for the selected slot and offers
            // album or camera; every choice dismisses it.
            BottomDialog(this , R.layout.dialog_business_auth_tips).handle { dialog, v ->
                val btn_auth_album = v.findViewById<Button>(R.id.btn_auth_album)
                val btn_auth_camera = v.findViewById<Button>(R.id.btn_auth_camera)
                val iv_close = v.findViewById<ImageView>(com.xs.blf.R.id.iv_close)
                val iv_business_pic_dialog = v.findViewById<ImageView>(R.id.iv_business_pic_dialog)
                val tv_dialog_business_auth = v.findViewById<TextView>(R.id.tv_dialog_business_auth)
                // Both interior slots, 31 and 32, share one caption and one sample image.
                when (typePicture) {
                    TYPE_PICTURE_1 -> {
                        tv_dialog_business_auth.text = "店铺门头照示意图"
                        iv_business_pic_dialog.setImageResource(R.drawable.ic_stores_1)
                    }
                    TYPE_PICTURE_2 -> {
                        tv_dialog_business_auth.text = "店铺收银台照示意图"
                        iv_business_pic_dialog.setImageResource(R.drawable.ic_stores_2)
                    }
                    TYPE_PICTURE_4 -> {
                        tv_dialog_business_auth.text = "手持身份证"
                        iv_business_pic_dialog.setImageResource(R.drawable.ic_stores_4)
                    }
                    TYPE_PICTURE_31 -> {
                        tv_dialog_business_auth.text = "店铺内景照示意图"
                        iv_business_pic_dialog.setImageResource(R.drawable.ic_stores_3)
                    }
                    TYPE_PICTURE_32 -> {
                        tv_dialog_business_auth.text = "店铺内景照示意图"
                        iv_business_pic_dialog.setImageResource(R.drawable.ic_stores_3)
                    }
                }
                btn_auth_album.click {  // 相册
                    // Request code 0 matches the album branch in onActivityResult.
                    PhotoUtil.takePhotoWithSystemIntent(this@AgentCompanyStoresInfoActivity , 0)
                    dialog.dismiss()
                }
                btn_auth_camera.click {  // 拍照
                    // The camera is started only when external storage reports mounted; otherwise
                    // a toast is shown and the dialog still closes.
                    if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()){
                        // A millisecond timestamp name gives each shot its own file in cacheDir.
                        val photoFileName = "${System.currentTimeMillis()}.jpg"
                        val filePath: String = cacheDir.toString() + "/" + photoFileName
                        imageUri = Uri.fromFile(File(filePath))
                        imageUri?.let {
                            PhotoUtil.takePhotoWithSystemIntent(this@AgentCompanyStoresInfoActivity , it , 1)
                        }
                    }else{
                        showToast(resources.getString(R.string.please_check_up_SD_card))
                    }
                    dialog.dismiss()
                }
                iv_close.click {
                    dialog.dismiss()
                }
            }.show()
        } else {
            // Uses the same code 1111 as the annotation above, which is what links the grant back
            // to this method.
            EasyPermissions.requestPermissions(
                this,
                getString(R.string.rationale_camera_storage),
                1111, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }
    }

    /**
     * Ignores cancelled or failed results. On RESULT_OK it first records the target frame size,
     * then hands the picked or captured image to uploadPictures with uploadImage as the next step.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            // The size is captured here because the frames are laid out by now and uploadImage
            // scales the preview to it.
            when (typePicture) {
                TYPE_PICTURE_1 -> {
                    imgWidth = fl_store_pic_1?.width ?:0
                    imgHeight = fl_store_pic_1?.height ?:0
                }
                TYPE_PICTURE_2 -> {
                    imgWidth = fl_store_pic_2?.width ?:0
                    imgHeight = fl_store_pic_2?.height ?:0
                }
                TYPE_PICTURE_4 -> {
                    imgWidth = fl_store_pic_4?.width ?:0
                    imgHeight = fl_store_pic_4?.height ?:0
                }
                TYPE_PICTURE_31 -> {
                    imgWidth = fl_store_pic_31?.width ?:0
                    imgHeight = fl_store_pic_31?.height ?:0
                }
                TYPE_PICTURE_32 -> {
                    imgWidth = fl_store_pic_32?.width ?:0
                    imgHeight = fl_store_pic_32?.height ?:0
                }
            }
            when (requestCode) {
                // For the album, the Intent's data Uri is the chosen image; without it nothing
                // happens and no message is shown.
                0 -> if (data != null && data.data != null) {
                    val uri = data.data
                    if (uri != null) {
                        uploadPictures(uri) {
                            uploadImage()
                        }
                    }

                }
                // The camera writes to the file behind imageUri, set before launch, so the result
                // Intent's data is not used here. The file is deleted once its bytes are read.
                1 -> if (imageUri != null) {
                    uploadPictures(imageUri!!) {
                        uploadImage()
                    }
                    File(imageUri!!.path!!).delete()
                } else
                    showToast("上传失败，请重新拍照" , CustomToast.ERROR)
            }
        }
    }


    /**
     * Reads the whole image synchronously, then compresses it on an io thread and calls onSuccess
     * on the main thread. The stream is closed in both the success and exception paths. onSuccess
     * runs only when compression yields bytes.
     */
    private fun uploadPictures(imageUri: Uri, onSuccess : ()->Unit ) {
        var inputStream: InputStream? = null
        try {

            inputStream = contentResolver?.openInputStream(imageUri)

            inputStream?.let {

                // The stream is fully read at this point, so closing it below does not affect the
                // compression, which works on this in-memory array.
                val bytes = getBytes(it)
                //压缩图片
                RxCompress.get().toBytes(bytes, 200)
                    .subscribeOn(Schedulers.io()) //执行压缩任务线程
                    .observeOn(AndroidSchedulers.mainThread()) //回调所在线程
                    .subscribe(
                        { value: ByteArray?->
                            if ( (value?.size ?: 0) == 0)
                                // An empty compressed result stops here quietly: no toast, and
                                // onSuccess is not called.
                                return@subscribe
                            KLog.d(TAG, "compressBytes size = " + value?.size)
                            // These static CameraResult fields are the hand-off to uploadImage,
                            // which reads CameraResult.bitmap to build the preview.
                            CameraResult.bitmap = BitmapUtil.bytes2Bimap(value)
                            CameraResult.bytes = value
                            CameraResult.base64 = RxCompress.byteToBase64(value)
                            onSuccess()
                        }
                    ) {
                        showToast("压缩图片失败")
                    }
            }
            inputStream?.close()
        } catch (e: Exception) {
            // Any failure opening or reading the Uri ends here with a log entry and an error
            // toast, and onSuccess is not called.
            KLog.e(TAG , e.message)
            showToast("读取图片失败", CustomToast.ERROR)
            inputStream?.close()
        }
    }
    @Throws(IOException::class)
    fun getBytes(inputStream: InputStream): ByteArray {
        val byteBuffer = ByteArrayOutputStream()
        val bufferSize = 1024
        val buffer = ByteArray(bufferSize)
        var len = 0
        while (inputStream.read(buffer).also { len = it } != -1) {
            byteBuffer.write(buffer, 0, len)
        }
        return byteBuffer.toByteArray()
    }
    /**
     * 避免 Android7 以上 file:// Uri 暴露异常
     */
    private fun allowFileUriExposure() {
        // The policy is built from a fresh builder with no detections and installed in place of
        // the platform's default VM policy.
        val vmPolicy = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(vmPolicy.build())
        vmPolicy.detectFileUriExposure()
    }
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {

    }

    /**
     * A permanent denial offers the app settings screen under request code 1000; otherwise it only
     * explains that the permissions are needed.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        val rationale = getString(R.string.rationale_camera_storage)
        val denied = getString(R.string.denied_relevant_authority)
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            AppSettingsDialog.Builder(this)
                .setRationale(rationale)
                .setTitle("温馨提示")
                .setNegativeButton("取消")
                .setPositiveButton("前往设置")
                .setRequestCode(1000).build().show()
        } else {
            AlertDialog.Builder(this)
                .setTitle("温馨提示")
                .setMessage(denied)
                .setPositiveButton("我知道了", null)
                .create().show()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding is what triggers the callbacks above and the @AfterPermissionGranted call to
        // showPicDialog.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // This is the same condition loadData uses to read the cache, so unapproved or
        // unchecked photos survive leaving the screen and are restored on the next visit.
        if (picCheckStatus.isNullOrBlank() || picCheckStatus == "3"){// 防止页面销毁时,缓存数据
            saveDraft()
        }
    }

    /**
     * Stores whatever URLs the slots hold, including nulls, under the same key loadData reads,
     * replacing any earlier draft for this shop.
     */
    private fun saveDraft() {
        val request = SmallVRequest().apply {
            this.shopId = this@AgentCompanyStoresInfoActivity.shopId
            this.shopProperty = this@AgentCompanyStoresInfoActivity.shopProperty
            this.shopHeaderPicUrl = authViewModel.shopHeaderPicUrl.value
            this.cashierDeskPicUrl = authViewModel.cashierDeskPicUrl.value
            this.businessPremisesPicUrl2 = authViewModel.businessPremisesPicUrl2.value
            this.businessPremisesPicUrl1 = authViewModel.businessPremisesPicUrl1.value
            this.handheldIDCardPicUrl = authViewModel.handheldIDCardPicUrl.value
        }
        DataCacheManager.update("buss_photos_$shopId", request)
    }

    /**
     * Slot codes compared by value in every typePicture branch; they only need to stay distinct
     * from each other.
     */
    companion object {

        const val TYPE_PICTURE_1= "101" //门头照片
        const val TYPE_PICTURE_2= "102" //收银台
        /**
         * The two interior slots, 31 and 32, differ only in the authViewModel field and views they
         * update.
         */
        const val TYPE_PICTURE_31= "1031" //内景照片3-1
        const val TYPE_PICTURE_32= "1032" //内景照片3-2
        const val TYPE_PICTURE_4= "104" //手持身份证照片


    }
}
