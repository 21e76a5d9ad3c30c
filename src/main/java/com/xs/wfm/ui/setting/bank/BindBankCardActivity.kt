/*
 * Runs the screen for binding a debit card: the user types or photographs a card number, picks the
 * bank and branch, enters the reserved mobile number and submits. Field edits are pushed into the
 * shared viewModel's LiveData, and its observers write bank name, branch name and button state
 * back into the views. A photo from the album or camera is read, compressed and stored in
 * CameraResult. bankCardRecognition then sends CameraResult.base64 and fills the fields from the
 * result. Results from the album, camera and branch chooser all come back through
 * onActivityResult, told apart by request code.
 */
package com.xs.wfm.ui.setting.bank

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.StrictMode
import android.text.Editable
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer

import com.kproduce.roundcorners.RoundButton
import com.talnevel.camera.CameraResult
import com.talnevel.utilslib.image.compress.RxCompress
import com.xs.template.base.UenBaseActivity
import com.xs.template.ext.click
import com.xs.template.ext.injectViewModel
import com.xs.template.ext.isBlank
import com.xs.template.ext.isNotBlank
import com.xs.template.ext.showToast
import com.xs.template.ext.takeTextWithOutSpace
import com.xs.template.utils.EditFormatUtil
import com.xs.template.utils.KLog
import com.xs.template.utils.lifecycle.VMScope
import com.xs.template.widget.CustomToast
import com.xs.wfm.R
import com.xs.wfm.bean.CommonTextWatcher
import com.xs.wfm.bean.RecognizePicRequest
import com.xs.wfm.ui.common.ChooseBankBranchActivity
import com.xs.wfm.util.BitmapUtil
import com.xs.wfm.util.PhotoUtil
import com.xs.wfm.widget.BottomDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream

import org.jetbrains.anko.internals.AnkoInternals

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

/**
 * 绑定借记卡
 */
class BindBankCardActivity : UenBaseActivity(), EasyPermissions.PermissionCallbacks {
    /**
     * Every watcher, click handler and observer uses this, so initView calls injectViewModel(this)
     * before registering any of them.
     */
    @VMScope("bindCard")
    lateinit var viewModel: BankCardViewModel

    /**
     * Camera output location, written when the camera option is picked and read back in
     * onActivityResult under request code 1.
     */
    private var imageUri: Uri? = null

    /**
     * Default watcher on the card number field. Any edit resets the viewModel through clear() and
     * empties the phone field, so a changed card never keeps an old phone number.
     */
    private val cardNoTextWatcher = object : CommonTextWatcher {
        override fun afterTextChanged(s: Editable?) {
            // The stored number follows the field, whatever its length, with its format spaces
            // removed, so the lookup and the binding use the number shown.
            viewModel.cardNo.value = findViewById<EditText>(R.id.et_bank_no_add_bank).takeTextWithOutSpace()
            KLog.d("afterTextChanged")
            // Emptying the phone field below also fires the phone watcher, which sets
            // reservedMobile to empty and re-runs btnEnableNotify.
            viewModel.clear()
            findViewById<EditText>(R.id.et_phone_add_bank).setText("")
        }
    }

    /**
     * Used only while recognition fills the fields. It never calls clear() and leaves the phone
     * alone, so the recognized bank name is not reset by the programmatic setText.
     */
    private val recognizedCardNoTextWatcher = object : CommonTextWatcher {
        override fun afterTextChanged(s: Editable?) {
            // The length is counted on the raw text, format spaces included. A 15-character result
            // is ignored, and 16 or more is stored without spaces.
            if (!s.isNullOrBlank() && s.toString().length >= 16) {
                viewModel.cardNo.value = findViewById<EditText>(R.id.et_bank_no_add_bank).takeTextWithOutSpace()
            }
            KLog.d("afterTextChanged2")
        }
    }

    override fun bindLayout(): Int {
        return R.layout.activity_add_bank_card
    }

    override fun initView() {
        // Must run first: the watchers and observers registered below read viewModel.
        injectViewModel(this)
        allowFileUriExposure()
        setTitleText("绑定借记卡")
        click(findViewById<ImageView>(R.id.iv_bank_camera)) {
            showPicChoose()
        }
        EditFormatUtil.bankCardNumAddSpace(findViewById<EditText>(R.id.et_bank_no_add_bank))
        findViewById<EditText>(R.id.et_bank_no_add_bank).addTextChangedListener(cardNoTextWatcher)
        click(findViewById<EditText>(R.id.tv_bank_name_add_bank)) {
            getCardInfo()
        }

        EditFormatUtil.phoneNumAddSpace(findViewById<EditText>(R.id.et_phone_add_bank))
        findViewById<EditText>(R.id.et_phone_add_bank).addTextChangedListener(object : CommonTextWatcher {
            override fun afterTextChanged(s: Editable?) {
                viewModel.reservedMobile.value = findViewById<EditText>(R.id.et_phone_add_bank).takeTextWithOutSpace()
                viewModel.btnEnableNotify()
            }
        })

        click(findViewById<EditText>(R.id.tv_bank_branch_name_add_bank)) {
            // A branch can only be picked inside a bank, because the chooser is given the bank's
            // parentBankNo.
            if (viewModel.bankName.isBlank()) {
                showToast("请先选择所属银行")
                return@click
            }

            AnkoInternals.internalStartActivityForResult(
                this@BindBankCardActivity,
                ChooseBankBranchActivity::class.java,
                RC_BRANCH_BANK,
                arrayOf("parentBankNo" to viewModel.parentBankNo.value)
            )
        }
        click(findViewById<RoundButton>(R.id.btn_bind_card)) {
            // The callback runs only when binding succeeds. finish() drops this screen so Back
            // does not return to the filled form.
            viewModel.bindBankCardInfo {
                AnkoInternals.internalStartActivity(this@BindBankCardActivity, BindBankCardResultActivity::class.java, arrayOf())
                finish()
            }
        }

        viewModel.btnEnable.observe(this, Observer {
            findViewById<RoundButton>(R.id.btn_bind_card).isEnabled = it
        })
        viewModel.bankName.observe(this, Observer {
            findViewById<EditText>(R.id.tv_bank_name_add_bank).setText(it)
        })
        viewModel.bankBranchName.observe(this, Observer {
            findViewById<EditText>(R.id.tv_bank_branch_name_add_bank).setText(it)
        })
    }

    //银行卡识别
    private fun bankCardRecognition() {
        // CameraResult.base64 must already hold the compressed image, which uploadPictures sets
        // just before calling onSuccess.
        viewModel.bankCardRecognition(RecognizePicRequest("1", CameraResult.base64)) {
            // The watchers are swapped around setText so that filling in the recognized number
            // does not trigger the clear-and-reset of cardNoTextWatcher. The default watcher is
            // restored at the end.
            findViewById<EditText>(R.id.et_bank_no_add_bank).removeTextChangedListener(cardNoTextWatcher)
            findViewById<EditText>(R.id.et_bank_no_add_bank).addTextChangedListener(recognizedCardNoTextWatcher)
            findViewById<EditText>(R.id.et_bank_no_add_bank).setText(it?.cardNo ?: "")
            findViewById<EditText>(R.id.tv_bank_name_add_bank).setText(it?.bankName ?: "")
            findViewById<EditText>(R.id.et_phone_add_bank).setText("")
            findViewById<EditText>(R.id.et_bank_no_add_bank).removeTextChangedListener(recognizedCardNoTextWatcher)
            findViewById<EditText>(R.id.et_bank_no_add_bank).addTextChangedListener(cardNoTextWatcher)
        }
    }

    private fun getCardInfo() {
        // A blank number is let through and only a short one is rejected. For example, 14 digits
        // shows the toast, while 15 or more goes on to the lookup.
        if (viewModel.cardNo.value.isNotBlank() && viewModel.cardNo.value!!.length < 15) {
            showToast("请输入正确的银行卡号")
            return
        }
        findViewById<EditText>(R.id.et_bank_no_add_bank).clearFocus()
        viewModel.btnEnableNotify()
        viewModel.getCardInfo()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results are dropped for every request, so backing out of the branch chooser
        // keeps the previous branch.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            // Request code 0 matches the album launch in showPicChoose.
            0 -> {    //相册上传返回处理
                if (data != null) {
                    val imageUri = data.data
                    if (imageUri != null) {
                        uploadPictures(imageUri) {
                            bankCardRecognition()
                        }
                    }
                }
            }
            1 -> {   //拍照
                // imageUri is set only when the camera is launched from this instance; if it is
                // null, a retake is asked for. The photo file is deleted once its bytes are read.
                imageUri?.also {
                    uploadPictures(it) {
                        bankCardRecognition()
                    }
                    File(it.path!!).delete()
                } ?: showToast("上传失败，请重新拍照", CustomToast.ERROR)
            }
            RC_BRANCH_BANK -> {
                // With no data both values become null, but a null intent cannot reach here
                // because of the RESULT_OK check.
                viewModel.bankBranchName.value = data?.getStringExtra("bankBranchName")
                viewModel.bankBranch.value = data?.getStringExtra("bankBranch")
                viewModel.btnEnableNotify()
            }
        }
    }

    /**
     * 调摄像头
     */
    @AfterPermissionGranted(RC_CAMERA)
    private fun showPicChoose() {
        val perms = arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        if (EasyPermissions.hasPermissions(this, *perms)) {
            BottomDialog(this, R.layout.dialog_choose_idphoto).handle {
                dialog, v ->
                val tvAlbum = v.findViewById<TextView>(R.id.takePicture)
                val tvCamera = v.findViewById<TextView>(R.id.takePhoto)
                val tvCancel = v.findViewById<TextView>(R.id.tvCancel)
                click(tvAlbum) {
                    PhotoUtil.takePhotoWithSystemIntent(this, 0)
                    dialog.dismiss()
                }
                click(tvCamera) {
                    val status = Environment.getExternalStorageState()
                    // The photo file is written to cacheDir, but the option still requires mounted
                    // external storage.
                    if (status == Environment.MEDIA_MOUNTED) {
                        // A millisecond timestamp name keeps each photo in its own file, in the
                        // app's private cache.
                        val imageName = System.currentTimeMillis().toString() + ".jpg"
                        val file = cacheDir.toString() + "/" + imageName
                        imageUri = Uri.fromFile(File(file))
                        imageUri?.let {
                            PhotoUtil.takePhotoWithSystemIntent(this, it, 1)
                        }
                    } else {
                        showToast(resources.getString(R.string.please_check_up_SD_card))
                    }
                    dialog.dismiss()
                }
                click(tvCancel) {
                    dialog.dismiss()
                }
            }.run {
                // Touching outside does not close the dialog, so only the three buttons dismiss
                // it.
                setCanceledOnTouchOutside(false)
                show()
            }

        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_camera_storage), RC_CAMERA,
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }
    }

    /**
     * The image is read fully on the calling thread. Only compression runs on the io scheduler,
     * and the result comes back on the main thread.
     */
    private fun uploadPictures(uri: Uri, onSuccess: () -> Unit) {
        var inputStream: InputStream? = null
        try {
            inputStream = contentResolver?.openInputStream(uri)
            if (inputStream != null) {
                // The bytes are in memory before this returns, which lets the camera branch delete
                // the file right after the call.
                val bytes = getBytes(inputStream)
                RxCompress.get()
                    .toBytes(bytes, 200)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { compressBytes ->
                            if (compressBytes == null || compressBytes.isEmpty()) {
                                return@subscribe
                            }
                            KLog.d(TAG, "compressBytes size = ${compressBytes.size}")
                            CameraResult.bitmap = BitmapUtil.bytes2Bimap(compressBytes)
                            CameraResult.bytes = compressBytes
                            // base64 is set before onSuccess because recognition sends that field.
                            CameraResult.base64 = RxCompress.byteToBase64(compressBytes)
                            onSuccess.invoke()
                        },
                        { showToast("压缩图片失败") }
                    )

            }
        } catch (e: Exception) {
            KLog.e(TAG, e.message)
            showToast("读取图片失败", CustomToast.ERROR)
        } finally {
            inputStream?.close()
        }
    }

    @Throws(IOException::class)
    fun getBytes(inputStream: InputStream): ByteArray {
        val byteArrayOutputStream = ByteArrayOutputStream()
        val buff = ByteArray(1024)
        var i: Int
        while (inputStream.read(buff).also { i = it } != -1) {
            byteArrayOutputStream.write(buff, 0, i)
        }
        return byteArrayOutputStream.toByteArray()
    }

    /**
     * 重置 VmPolicy，允许以 file:// Uri 调用系统相机
     */
    private fun allowFileUriExposure() {
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())
        builder.detectFileUriExposure()
    }


    /**
     * Both EasyPermissions callbacks only log. A denial leaves the user with no dialog and no
     * message.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        KLog.d("onPermissionsDenied")
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        KLog.d("onPermissionsGranted")
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        KLog.d("onRequestPermissionsResult")
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding is required: EasyPermissions then calls the callbacks above and reruns the
        // method annotated with the matching request code.
        EasyPermissions.onRequestPermissionsResult(
            requestCode,
            permissions,
            grantResults,
            this
        )
    }

    companion object {
        /**
         * Kept apart from the album (0) and camera (1) codes so onActivityResult can tell the
         * branch chooser's result from the photo results.
         */
        const val RC_BRANCH_BANK = 100
        const val RC_CAMERA = 1001
    }

}
