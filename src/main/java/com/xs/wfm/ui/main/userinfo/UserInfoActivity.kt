/*
 * Loads the agent's basic info through UserInfoModel and fills the profile screen with it, once
 * from initView and again on every onResume. Each successful result sets the labels, decides where
 * the real-name and enterprise rows lead, and is copied into XsConstant.AppConfig for other code
 * to read. The contact, phone and email rows open UserDetailsActivity with a JUMP_TYPE extra
 * naming the field.
 */
package com.xs.wfm.ui.main.userinfo

import androidx.lifecycle.ViewModelProvider
import com.xs.template.ext.click
import com.xs.template.ext.showToast
import com.xs.wfm.R
import com.xs.wfm.base.UenLoadingActivity
import com.xs.wfm.base.XsConstant
import com.xs.wfm.ui.auth.AuthActivity
import com.xs.wfm.ui.auth.AuthShowActivity
import com.xs.wfm.ui.auth.BusinessAuthActivity
import com.xs.wfm.ui.auth.BusinessAuthShowActivity
import com.xs.wfm.util.clipBoard
import kotlinx.android.synthetic.main.activity_userinfo.*
import org.jetbrains.anko.startActivity

class UserInfoActivity : UenLoadingActivity() {

    override fun bindLayout(): Int = R.layout.activity_userinfo

    /**
     * Created by calling create on an AndroidViewModelFactory directly rather than through a
     * ViewModelProvider, so each initView call gets a new instance.
     */
    private lateinit var viewModel: UserInfoModel

    override fun initView() {
        viewModel = ViewModelProvider.AndroidViewModelFactory(application).create(
            UserInfoModel::class.java
        )
        setTitleText("个人信息")
        initListener()
        fetchUser()
    }

    /**
     * All three rows pass the same JUMP_TYPE key with a different value, so UserDetailsActivity
     * picks the field from that one extra.
     */
    private fun initListener() {
        relBusinessContact.click {
            startActivity<UserDetailsActivity>(Pair(UserDetailsActivity.JUMP_TYPE, UserDetailsActivity.JUMP_CONTACT))
        }
        relPhone.click {
            startActivity<UserDetailsActivity>(Pair(UserDetailsActivity.JUMP_TYPE, UserDetailsActivity.JUMP_PHONE))
        }
        relEmail.click {
            startActivity<UserDetailsActivity>(Pair(UserDetailsActivity.JUMP_TYPE, UserDetailsActivity.JUMP_EMAIL))
        }
    }

    private fun fetchUser() {
        // The error callback is empty, so after a failed fetch the screen keeps its last values; a
        // null result sets these fields to empty strings.
        viewModel.fetch({
                tvBusinessContact.text = it?.busContact ?: ""
                tvPhone.text = it?.busPhone ?: ""
                tvEmail.text = it?.email ?: ""
                tvUserPhone.text = it?.userName ?: ""
                // Only "00" and "01" change the label; any other status, including null, leaves
                // the previous text.
                if (it?.checkStatus == "00") {
                    tvRealNameAuth.text="已实名"
                }else if (it?.checkStatus == "01") {
                    tvRealNameAuth.text=""
                }
                if (it?.companyStatus == "00") {
                    tvEnterpriseCertification.text="已认证"
                }else if (it?.companyStatus == "01") {
                    tvEnterpriseCertification.text=""
                }
                // The listener captures this fetch's result, so the row opens AuthShowActivity
                // only when that result had checkStatus "00", and AuthActivity otherwise, null
                // included.
                relRealNameAuth.click { _ ->
                    if (it?.checkStatus == "00") {
                        startActivity<AuthShowActivity>()
                    }else{
                        startActivity<AuthActivity>()
                    }
                }
                relEnterpriseCertification.click { _ ->
                    if (it?.companyStatus == "00") {
                        startActivity<BusinessAuthShowActivity>()
                    } else {
                        startActivity<BusinessAuthActivity>()
                    }
                }
                tvInviteCode.text = it?.recommendationCode
                // Copies the code stored in AppConfig, which is written at the end of this
                // callback, not the shown text; when it is null the click does nothing.
                tvCopyCode.click {
                    XsConstant.AppConfig.recommendationCode?.let { code ->
                        this@UserInfoActivity.clipBoard(code)
                        showToast("已复制")
                    }
                }
                // These globals are overwritten on every successful fetch, with null when the
                // result is null.
                XsConstant.AppConfig.userName = it?.userName
                XsConstant.AppConfig.orgName = it?.orgName
                XsConstant.AppConfig.orgType = it?.orgType
                XsConstant.AppConfig.checkStatus = it?.checkStatus
                XsConstant.AppConfig.recommendationCode = it?.recommendationCode
            },
            {})
    }

    override fun onResume() {
        super.onResume()
        fetchUser()
    }
}
