/*
 * Shows the result of a company verification, chosen by the status string the launching intent
 * carries. Each branch sets the title, icon and description for that result and decides what the
 * complete button does. A failed review also shows the rejection reason and sends the user back to
 * BusinessAuthActivity.
 */
package com.xs.wfm.ui.auth

import com.xs.template.ext.click
import com.xs.template.ext.hide
import com.xs.template.ext.show
import com.xs.wfm.R
import com.xs.wfm.base.UenLoadingActivity
import kotlinx.android.synthetic.main.activity_auth_status.*
import org.jetbrains.anko.startActivity

class BusinessAuthStatusActivity : UenLoadingActivity() {
    override fun bindLayout(): Int = R.layout.activity_auth_status

    companion object {
        /**
         * REASON and STATUS are the intent extra keys; the other three are the status values,
         * compared as strings.
         */
        const val REASON = "reason"
        const val STATUS = "status"
        const val SUCCESS = "0"
        const val REVIEW = "1"
        const val FAIL = "2"
    }

    override fun initView() {
        setTitleText("企业认证")
        val status = intent?.getStringExtra(STATUS)
        //获取intent信息
        val reason = intent?.getStringExtra(REASON) ?: ""
        when (status) {
            BusinessAuthStatusActivity.SUCCESS -> {
                tv_auth_status.text = "企业认证成功"
                tv_desc_auth_status.hide()
                iv_auth_status.setImageResource(R.drawable.ic_auth_success)
                btn_auth_complete.click {
                    finish()
                }
            }
            BusinessAuthStatusActivity.REVIEW -> {
                tv_auth_status.text = "审核中"
                tv_desc_auth_status.show()
                iv_auth_status.setImageResource(R.drawable.ic_auth_review)
                btn_auth_complete.click {
                    finish()
                }
            }
            BusinessAuthStatusActivity.FAIL -> {
                tv_auth_status.text = "审核失败"
                iv_auth_status.setImageResource(R.drawable.ic_auth_fail)
                tv_desc_auth_status.text = "原因：$reason"
                btn_auth_complete.click {
                    // Opens the verification form again, then closes this screen so that going
                    // back from the form does not return here.
                    startActivity<BusinessAuthActivity>()
                    finish()
                }
            }
            else -> {
                tv_auth_status.text = "企业认证成功"
                tv_desc_auth_status.hide()
                iv_auth_status.setImageResource(R.drawable.ic_auth_success)
                btn_auth_complete.click {
                    finish()
                }
            }
        }
    }
}
