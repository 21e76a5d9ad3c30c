/*
 * Shows a fixed authentication status page with a title, and its complete button calls finish to
 * close the screen.
 */
package com.xs.wfm.ui.auth

import com.kproduce.roundcorners.RoundButton
import com.xs.template.ext.click
import com.xs.wfm.R
import com.xs.wfm.base.UenLoadingActivity

class AuthStatusActivity : UenLoadingActivity() {

    override fun bindLayout(): Int {
        return R.layout.activity_auth_status
    }

    override fun initView() {
        setTitleText("实名认证")
        findViewById<RoundButton>(R.id.btn_auth_complete).click {
            finish()
        }
    }

}
