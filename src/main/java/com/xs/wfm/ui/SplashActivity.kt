package com.xs.wfm.ui

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import com.talnevel.utilslib.tools.UNetworkUtils
import com.xs.template.UenApp
import com.xs.template.ext.click
import com.xs.template.ext.showToast
import com.xs.template.utils.SpHelper
import com.xs.wfm.R
import com.xs.wfm.base.H5UrlRouter
import com.xs.wfm.base.UenLoadingActivity
import com.xs.wfm.base.UrlEnum
import com.xs.wfm.bean.VersionBean
import com.xs.wfm.ui.login.LoginActivity
import com.xs.wfm.ui.login.LoginViewModel
import com.xs.wfm.webview.WfmWebviewActivity
import com.xs.wfm.widget.CommonDialog

import listener.Md5CheckResultListener
import listener.UpdateCancelListener

import model.UiConfig
import model.UpdateConfig

import org.jetbrains.anko.startActivity

import update.UpdateAppUtils

/**
 * Drives the launch flow: if a network is available it asks the server for version info, shows an
 * update dialog when needed, then shows the privacy dialog or goes on to login or token refresh.
 */
class SplashActivity : UenLoadingActivity() {
    private lateinit var viewModel: LoginViewModel
    override fun onCreate(savedInstanceState: Bundle?) {

        // Full screen is set before super.onCreate, so it applies before the base class builds the
        // layout.
        setFullScreen(true)
        //处理APP已经运行再点击桌面图标重启APP导致Activity栈底不为首页的问题
        if (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != 0) {
            // Only finishes and does not return, so super.onCreate still runs; initView checks
            // isFinishing to stop the rest of the startup.
            finish()
        }
        super.onCreate(savedInstanceState)
    }

    override fun initView() {
        if (isFinishing) return
        hideTitle()
        // Calling create on the factory directly builds a new LoginViewModel that is not stored in
        // this activity's ViewModelStore.
        viewModel = ViewModelProvider.AndroidViewModelFactory(application).create(LoginViewModel::class.java)
        if(UNetworkUtils.isConnected(UenApp.application)) {
            checkVersion()
        }else{
            // Without a network the toast is the only action, so the user stays on the splash
            // screen.
            showToast("暂无网络，请连接网络")
        }
    }

    /**
     * 版本更新
     */
    private fun checkVersion(){
        // State "0" shows an optional update and "1" a forced one. "2" skips updating. A null
        // state becomes "", which matches no branch, so nothing follows.
        viewModel.updateVersion({ t: VersionBean? ->
            when(t?.state ?: ""){
                "0" ->{ update(t) }
                "1" ->{ update(t) }
                "2" ->{ if(SpHelper.getBoolean("privacy_agreement",true)){ privacyDialog() }else{ skip() } }
            }
        }){
            // The second callback takes the same path as state "2", so the user still reaches the
            // privacy dialog or the next screen.
            if(SpHelper.getBoolean("privacy_agreement",true)){ privacyDialog() }else{ skip() }
        }
    }

    private fun update(t: VersionBean?) {
        val uiConfig = UiConfig()
        uiConfig.uiType = "CUSTOM"  //更新弹窗UI类型
        uiConfig.customLayoutId = R.layout.view_update_dialog_custom   //自定义弹窗布局

        uiConfig.cancelBtnText = "以后再说"  //自定义取消按钮
        uiConfig.updateBtnText = "立即体验"  //自定义更新按钮

        val updateConfig = UpdateConfig()
        // The String?.equals extension returns false for a null state, so only "1" forces the
        // update.
        updateConfig.force = t?.state.equals("1")
        updateConfig.needCheckMd5 = true
        updateConfig.showNotification = true
        updateConfig.notifyImgRes = R.mipmap.ic_launcher_logo
        // If external storage is unavailable the path falls back to an empty string.
        updateConfig.apkSavePath = getExternalFilesDir("apk")?.absolutePath ?: ""
        // For example, phoneVersion "2.1" gives "wfm_2.1", and a null version gives "wfm_null".
        updateConfig.apkSaveName = "wfm_${t?.phoneVersion}"

        UpdateAppUtils
            .getInstance()
            .apkUrl(t?.downLoadUrl ?: "")
            .updateTitle("发现新版本V${t?.phoneVersion}")
            .updateContent("${t?.versionDetail}")
            .updateConfig(updateConfig)
            .uiConfig(uiConfig)
            .setUpdateCancelListener(object : UpdateCancelListener{
                override fun cancel() {
                    // After a 500 ms delay on the root view, the launch flow continues as if no
                    // update had been offered.
                    findViewById<RelativeLayout>(R.id.rl_splash).postDelayed({
                        if(SpHelper.getBoolean("privacy_agreement",true)){
                            privacyDialog()
                        }else{
                            skip()
                        }
                    },500)
                }
            })
            .setMd5CheckResultListener(object : Md5CheckResultListener{
                override fun onResult(result: Boolean) {
                    // Only a failed MD5 check is handled here, by closing the splash screen; a
                    // match needs no action.
                    if(!result){
                        findViewById<RelativeLayout>(R.id.rl_splash).postDelayed({
                            showToast("下载文件签名不一致")
                            finish()
                        },500)
                    }
                }
            })
            .update()
    }

    fun skip(){
        // When a stored token exists, the view model's refreshToken takes over with this activity;
        // otherwise the login screen opens.
        if(SpHelper.getString("token").isNotEmpty()){
            viewModel.refreshToken(this)
        } else{
            startActivity<LoginActivity>()
            finish()
        }

    }


    fun privacyDialog(){
        CommonDialog(this,R.style.UenCommonDialog,R.layout.dialog_privacy_policy,false).handle { d, v ->
            v.findViewById<TextView>(R.id.tv_privacy_agreement).click {
                startActivity<WfmWebviewActivity>(
                    "url" to H5UrlRouter.url(UrlEnum.PRIVACY_POLICY),
                    "show_title_bar" to true,
                    "SHOW_TITLE_CONTENT" to "隐私政策")
            }
            v.findViewById<TextView>(R.id.tv_service_agreement).click {
                startActivity<WfmWebviewActivity>(
                    "url" to H5UrlRouter.url(UrlEnum.USER_AGREEMENT),
                    "show_title_bar" to true,
                    "SHOW_TITLE_CONTENT" to "用户协议")
            }
            // Declining closes both the dialog and the splash screen, which stops the launch.
            v.findViewById<Button>(R.id.btn_no).click {
                d.dismiss()
                finish()
            }
            v.findViewById<Button>(R.id.btn_yes).click {
                d.dismiss()
                // The flag defaults to true when unset, so storing false keeps later launches from
                // showing the dialog again.
                SpHelper.saveValue("privacy_agreement",false)
                skip()
            }
        }.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The update listeners capture this activity, so they are cleared when it is destroyed.
        UpdateAppUtils.clearListener()
    }

    override fun bindLayout(): Int = R.layout.activity_splash
}
