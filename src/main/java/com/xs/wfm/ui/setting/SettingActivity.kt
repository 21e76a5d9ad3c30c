/*
 * Shows the settings screen as a one-column list whose rows are rebuilt from a repository check
 * every time the activity resumes. onResume calls checkIsWithDrawPwd, whose callbacks clear
 * settingItemList, refill it by the user's role and the returned Y or N value, and hand it to
 * adapterTop. adapterTop binds each ItemSettingBean's display flags to the row views and routes
 * taps by matching the row title against string resources, opening password screens, web pages or
 * the logout dialog. exitDialog wipes stored preferences and cached data before opening the login
 * screen.
 */
package com.xs.wfm.ui.setting

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.xs.wfm.R
import com.xs.template.UenApp
import com.xs.template.base.BaseAdapter
import com.xs.template.base.UenBaseActivity
import com.xs.template.config.AppConfig
import com.xs.template.ext.apiCall
import com.xs.template.ext.click
import com.xs.template.utils.KLog
import com.xs.template.utils.SpHelper
import com.xs.wfm.base.DataCacheManager
import com.xs.wfm.base.H5UrlRouter
import com.xs.wfm.base.UrlEnum
import com.xs.wfm.bean.ItemSettingBean
import com.xs.wfm.net.XsApiRepository
import com.xs.wfm.ui.login.LoginActivity
import com.xs.wfm.ui.setting.password.ChangePasswordActivity
import com.xs.wfm.ui.setting.password.SettingOrForgetPasswordActivity
import com.xs.wfm.util.isSalesmanRole
import com.xs.wfm.webview.WfmWebviewActivity
import com.xs.wfm.widget.CommonDialog
import kotlinx.android.synthetic.main.activity_setting.*
import org.jetbrains.anko.startActivity

/**
 *设置页面
 */
class SettingActivity : UenBaseActivity() {
    /**
     * Shared by the apiCall callbacks; every branch that rebuilds it clears it first, so repeated
     * resumes replace the rows instead of appending duplicates.
     */
    private var settingItemList: MutableList<ItemSettingBean> = arrayListOf()
    /**
     * Supplies isWithDrawPwd, the request that checkIsWithDrawPwd sends on each resume.
     */
    private val repoRepository = XsApiRepository()
    override fun bindLayout(): Int = R.layout.activity_setting

    /**
     * Only sets the title and attaches the adapter; the rows arrive later from checkIsWithDrawPwd,
     * which onResume calls.
     */
    override fun initView() {
        setTitleText("设置")
        initRecyclerView()
    }

    /**
     * Renders one row per ItemSettingBean, using the single item_setting layout for every view
     * type.
     */
    private val adapterTop = object : BaseAdapter<ItemSettingBean>() {

        override fun getLayoutId(viewType: Int): Int {
            return R.layout.item_setting
        }

        // Every view lookup is nullable and used through ?., so a layout lacking one of these ids
        // just skips that part. Each flag sets both outcomes (visible and gone, text and blank)
        // because holders are recycled and a row must not keep state left by the bean bound to it
        // before.
        override fun onBindViewHolderImpl(holder: BaseViewHolder, position: Int, t: ItemSettingBean) {
            val tvSettingTitle: TextView? = holder.getView(R.id.tv_setting_title)
            tvSettingTitle?.text = t.settingTitle
            if (t.isTitleCenter) {
                tvSettingTitle?.gravity = Gravity.CENTER
            } else {
                tvSettingTitle?.gravity = Gravity.LEFT
            }
            val tvSettingContent: TextView? = holder.getView(R.id.tv_setting_content)
            if (t.isShowContent) {
                tvSettingContent?.visibility = View.VISIBLE
                tvSettingContent?.text = t.content
            } else {
                tvSettingContent?.visibility = View.GONE
                tvSettingContent?.text = ""
            }
            val ivSettingRight: ImageView? = holder.getView(R.id.iv_setting_right)
            if (t.isShowImg) {
                ivSettingRight?.visibility = View.VISIBLE
            } else {
                ivSettingRight?.visibility = View.GONE
            }
            val viewPadding12Dp: View? = holder.getView(R.id.view_padding_12dp)
            val viewPadding2Px: View? = holder.getView(R.id.view_padding_2px)
            // Exactly one of the two spacer views is visible for any row: true shows the 12dp gap
            // and hides the 2px one, false does the reverse.
            if (t.isShowPadding12Dp) {
                viewPadding12Dp?.visibility = View.VISIBLE
                viewPadding2Px?.visibility = View.GONE
            } else {
                viewPadding12Dp?.visibility = View.GONE
                viewPadding2Px?.visibility = View.VISIBLE
            }
            val llSettingItem: LinearLayout? = holder.getView(R.id.ll_setting_item)
            // Dispatch is by title text, not position: the first branch whose resource string
            // equals settingTitle runs, so a title matching none of these resources does nothing,
            // and the role-dependent lists need no index bookkeeping.
            llSettingItem?.click {
                when {
                    t.settingTitle == resources.getString(R.string.setting_change_login_pwd) -> { //修改登录密码
                        startActivity<ChangePasswordActivity>()
                    }
                    t.settingTitle == resources.getString(R.string.setting_forget_money_pwd) -> { //忘记交易密码
                        // The three transaction-password rows share
                        // SettingOrForgetPasswordActivity and differ only in the type extra:
                        // forget, change or setting.
                        startActivity<SettingOrForgetPasswordActivity>(SettingOrForgetPasswordActivity.KEY_SETTING_OR_FORGET_PASSWORD_TYPE to SettingOrForgetPasswordActivity.PASSWORD_TYPE_FORGET)
                    }
                    t.settingTitle == resources.getString(R.string.setting_change_money_pwd) -> { //修改交易密码
                        startActivity<SettingOrForgetPasswordActivity>(SettingOrForgetPasswordActivity.KEY_SETTING_OR_FORGET_PASSWORD_TYPE to SettingOrForgetPasswordActivity.PASSWORD_TYPE_CHANGE)
                    }
                    t.settingTitle == resources.getString(R.string.setting_set_money_pwd) -> { //设置交易密码
                        startActivity<SettingOrForgetPasswordActivity>(SettingOrForgetPasswordActivity.KEY_SETTING_OR_FORGET_PASSWORD_TYPE to SettingOrForgetPasswordActivity.PASSWORD_TYPE_SETTING)
                    }
                    t.settingTitle == resources.getString(R.string.setting_privacy_agreement) -> { //隐私协议
                        // Both agreement rows open the same web view activity, passing the page
                        // URL from H5UrlRouter, a flag to show its title bar, and the row title as
                        // that bar's text.
                        startActivity<WfmWebviewActivity>("url" to H5UrlRouter.url(UrlEnum.PRIVACY_POLICY), "show_title_bar" to true, "SHOW_TITLE_CONTENT" to resources.getString(R.string.setting_privacy_agreement))
                    }
                    t.settingTitle == resources.getString(R.string.setting_user_agreement) -> { //用户协议
                        startActivity<WfmWebviewActivity>("url" to H5UrlRouter.url(UrlEnum.USER_AGREEMENT), "show_title_bar" to true, "SHOW_TITLE_CONTENT" to resources.getString(R.string.setting_user_agreement))
                    }
                    // The version row is matched but has no action, so tapping it does nothing.
                    t.settingTitle == resources.getString(R.string.setting_app_version) -> { //版本号
                    }
                    // Logout goes through a confirmation dialog instead of acting at once.
                    t.settingTitle == resources.getString(R.string.setting_logout) -> { //退出登录
                        exitDialog()
                    }

                }
            }
        }
    }

    //检测当前客户经理的密码设置情况
    private fun checkIsWithDrawPwd() {
        // apiCall receives the repository request and two callbacks; the first callback ignores
        // its argument and builds the list with all four transaction-password rows, while the
        // second receives a value that is logged and matched against Y and N.
        apiCall(false, false, {
            repoRepository.isWithDrawPwd()
        }, {
            settingItemList.clear()
            // The salesman role gets the same three rows (change login password, version, logout)
            // in every branch; the transaction-password and agreement rows appear only for other
            // roles.
            if (isSalesmanRole()) {
                settingItemList.add(
                    ItemSettingBean(
                        settingTitle = resources.getString(R.string.setting_change_login_pwd)
                    )
                )
                settingItemList.add(
                    ItemSettingBean(
                        settingTitle = resources.getString(R.string.setting_app_version),
                        isShowContent = false,
                        content = "V${AppConfig.clientVersion}",
                        isShowImg = true
                    )
                )
                settingItemList.add(
                    ItemSettingBean(
                        settingTitle = resources.getString(R.string.setting_logout),
                        isShowContent = false,
                        isTitleCenter = true
                    )
                )
            } else {
                settingItemList.add(
                    ItemSettingBean(
                        settingTitle = resources.getString(R.string.setting_change_login_pwd)
                    )
                )
                settingItemList.add(
                    ItemSettingBean(
                        settingTitle = resources.getString(R.string.setting_forget_money_pwd)
                    )
                )
                settingItemList.add(
                    ItemSettingBean(
                        settingTitle = resources.getString(R.string.setting_change_money_pwd)
                    )
                )
                settingItemList.add(
                    ItemSettingBean(
                        settingTitle = resources.getString(R.string.setting_set_money_pwd)
                    )
                )
                settingItemList.add(
                    ItemSettingBean(
                        settingTitle = resources.getString(R.string.setting_privacy_agreement)
                    )
                )
                settingItemList.add(
                    ItemSettingBean(
                        settingTitle = resources.getString(R.string.setting_user_agreement)
                    )
                )
                settingItemList.add(
                    ItemSettingBean(
                        settingTitle = resources.getString(R.string.setting_app_version),
                        isShowContent = false,
                        content = "V${AppConfig.clientVersion}",
                        isShowImg = true
                    )
                )
                settingItemList.add(
                    ItemSettingBean(
                        settingTitle = resources.getString(R.string.setting_logout),
                        isShowContent = false,
                        isTitleCenter = true
                    )
                )
            }
            // Called only after the list is complete, so the adapter receives the finished set of
            // rows in one step.
            adapterTop.setData(settingItemList)
        }, {
            KLog.e("需要根据接口状态进行判断" + it)
            // Example for a non-salesman: Y gives seven rows (forget and change transaction
            // password, no set row), N gives six (set transaction password only), and the first
            // callback gives eight. Any other value leaves the list and adapter as they were.
            when (it) {
                "Y" -> {
                    //已经设置
                    settingItemList.clear()
                    if (isSalesmanRole()) {
                        settingItemList.add(
                            ItemSettingBean(
                                settingTitle = resources.getString(R.string.setting_change_login_pwd)
                            )
                        )
                        settingItemList.add(
                            ItemSettingBean(
                                settingTitle = resources.getString(R.string.setting_app_version),
                                isShowContent = false,
                                content = "V${AppConfig.clientVersion}",
                                isShowImg = true
                            )
                        )
                        settingItemList.add(
                            ItemSettingBean(
                                settingTitle = resources.getString(R.string.setting_logout),
                                isShowContent = false,
                                isTitleCenter = true
                            )
                        )
                    } else {
                        settingItemList.add(
                            ItemSettingBean(
                                settingTitle = resources.getString(R.string.setting_change_login_pwd)
                            )
                        )
                        // With Y, the forget and change transaction-password rows are listed and
                        // the set row is left out.
                        settingItemList.add(
                            ItemSettingBean(
                                settingTitle = resources.getString(R.string.setting_forget_money_pwd)
                            )
                        )
                        // The only row here that sets isShowPadding12Dp explicitly; false makes
                        // the bind code show the 2px spacer and hide the 12dp one below this row.
                        settingItemList.add(
                            ItemSettingBean(
                                settingTitle = resources.getString(R.string.setting_change_money_pwd),
                                isShowPadding12Dp = false
                            )
                        )
                        settingItemList.add(
                            ItemSettingBean(
                                settingTitle = resources.getString(R.string.setting_privacy_agreement)
                            )
                        )
                        settingItemList.add(
                            ItemSettingBean(
                                settingTitle = resources.getString(R.string.setting_user_agreement)
                            )
                        )
                        settingItemList.add(
                            ItemSettingBean(
                                settingTitle = resources.getString(R.string.setting_app_version),
                                isShowContent = false,
                                content = "V${AppConfig.clientVersion}",
                                isShowImg = true
                            )
                        )
                        settingItemList.add(
                            ItemSettingBean(
                                settingTitle = resources.getString(R.string.setting_logout),
                                isShowContent = false,
                                isTitleCenter = true
                            )
                        )
                    }
                    adapterTop.setData(settingItemList)

                }
                "N" -> {
                    //没有设置
                    settingItemList.clear()
                    if (isSalesmanRole()) {
                        settingItemList.add(
                            ItemSettingBean(
                                settingTitle = resources.getString(R.string.setting_change_login_pwd)
                            )
                        )
                        settingItemList.add(
                            ItemSettingBean(
                                settingTitle = resources.getString(R.string.setting_app_version),
                                isShowContent = false,
                                content = "V${AppConfig.clientVersion}",
                                isShowImg = true
                            )
                        )
                        settingItemList.add(
                            ItemSettingBean(
                                settingTitle = resources.getString(R.string.setting_logout),
                                isShowContent = false,
                                isTitleCenter = true
                            )
                        )
                    } else {
                        settingItemList.add(
                            ItemSettingBean(
                                settingTitle = resources.getString(R.string.setting_change_login_pwd)
                            )
                        )
                        // With N, the set row takes the place of the forget and change
                        // transaction-password rows.
                        settingItemList.add(
                            ItemSettingBean(
                                settingTitle = resources.getString(R.string.setting_set_money_pwd)
                            )
                        )
                        settingItemList.add(
                            ItemSettingBean(
                                settingTitle = resources.getString(R.string.setting_privacy_agreement)
                            )
                        )
                        settingItemList.add(
                            ItemSettingBean(
                                settingTitle = resources.getString(R.string.setting_user_agreement)
                            )
                        )
                        settingItemList.add(
                            ItemSettingBean(
                                settingTitle = resources.getString(R.string.setting_app_version),
                                isShowContent = false,
                                content = "V${AppConfig.clientVersion}",
                                isShowImg = true
                            )
                        )
                        settingItemList.add(
                            ItemSettingBean(
                                settingTitle = resources.getString(R.string.setting_logout),
                                isShowContent = false,
                                isTitleCenter = true
                            )
                        )
                    }
                    adapterTop.setData(settingItemList)

                }
                else -> {
                }
            }
        })
    }

    private fun initRecyclerView() {
        // Vertical list; rows show once a checkIsWithDrawPwd callback calls setData on the adapter
        // attached here.
        rv_setting.layoutManager = LinearLayoutManager(this)
        rv_setting.adapter = adapterTop
    }

    fun exitDialog() {
        // The handle lambda wires the cancel and confirm buttons of the hint_exit layout; show is
        // called only after both listeners are set.
        val dialog = CommonDialog(this, R.style.UenCommonDialog, R.layout.hint_exit).handle { dialog, view ->
            view.findViewById<TextView>(com.xs.blf.R.id.tv_cancel).click {
                dialog.dismiss()
            }
            // The order matters. SpHelper.clear() wipes everything, so privacy_agreement is
            // written back as false only after it, which keeps the consent given (the next launch
            // does not ask again).
            view.findViewById<TextView>(com.xs.blf.R.id.tv_confirm).click {
                // Dismissing first closes the dialog window before finish() destroys the activity
                // that owns it.
                dialog.dismiss()
                //清除缓存数据
                SpHelper.clear()
                SpHelper.saveValue("privacy_agreement", false)
                UenApp.removeAll()
                DataCacheManager.clear()
                // The Intent is built from the application context; finish() afterwards removes
                // this settings screen so it is not left behind the login screen.
                startActivity(Intent(UenApp.application, LoginActivity::class.java))
                finish()
            }
        }
        dialog.show()
    }

    /**
     * [context] 上下文
     *
     */
    private fun getAppVersionCode(context: Context): Long {
        // Stays 0 when the package lookup fails, so the caller gets 0 instead of an exception.
        var appVersionCode: Long = 0
        try {
            val packageInfo = context.applicationContext
                .packageManager
                .getPackageInfo(context.packageName, 0)
            // API 28 (P) and later report the full long version code; older releases only have the
            // int versionCode, widened here to Long.
            appVersionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode
            } else {
                packageInfo.versionCode.toLong()
            }
        } catch (e: PackageManager.NameNotFoundException) {
            KLog.e("", e.message)
        }
        return appVersionCode
    }

    override fun onResume() {
        // Runs on every resume, not only on creation, so returning from a password screen fetches
        // the state again and rebuilds the rows to match it.
        super.onResume()
        //请求后台 检测当前客户经理的密码设置情况
        checkIsWithDrawPwd()
    }
}
