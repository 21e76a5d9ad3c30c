/*
 * Shows a result screen after merchant details are submitted, with its text and button action
 * chosen by a status extra. initView reads the title, status and shop id extras into fields, then
 * fills the views for one of four cases, each with the same success icon. back reads the stored
 * status and shop id again, so initView has to run first for back to take the right path.
 */
package com.xs.wfm.ui.agent

import android.view.View
import com.xs.template.ext.click
import com.xs.template.ext.hide
import com.xs.template.ext.show
import com.xs.wfm.R
import com.xs.wfm.base.UenLoadingActivity
import com.xs.wfm.ui.merchants.BusinessInformationActivity
import kotlinx.android.synthetic.main.activity_commit_status.*
import org.jetbrains.anko.startActivity

/**
 * 提交状态引导页面
 */
class CommitStatusActivity : UenLoadingActivity() {

    /**
     * Status codes are compared as strings with the STATUS extra; any other value, including a
     * missing one, falls to the else branch.
     */
    companion object {
        const val STATUS = "status"
        const val TITLE = "title"
        const val SMALL = "0"
        const val COMPANY = "1"
        const val CHANGE = "2"
    }

    /**
     * Set in initView and read again in back, so the back action can match the completion button.
     */
    private var status = ""
    private var shopId = ""
    override fun bindLayout(): Int {
        return R.layout.activity_commit_status
    }

    override fun initView() {
        val title = intent?.getStringExtra(TITLE) ?: ""
        status = intent?.getStringExtra(STATUS) ?: ""
        // Unlike TITLE and STATUS, this key is a literal; a missing extra becomes an empty string
        // that is still passed on as shop_id.
        shopId = intent?.getStringExtra("shopId") ?: ""
        setSwipeBackEnable(false)
        // An empty or missing title falls back to the default heading.
        if (title.isNotEmpty()) {
            setTitleText(title)
        } else {
            setTitleText("商户信息")
        }
        when (status) {
            SMALL -> {
                tv_auth_status.text = "商户已开通"
                show(tv_desc_auth_status)
                tv_desc_auth_status.text = "请告知商户登录晨光APP 完成人脸验证以便开通商家服务"
                iv_auth_status.setImageResource(R.drawable.ic_auth_success)
                // SMALL opens the business information page with shop_type "T", while COMPANY
                // sends "E"; finish() removes this page so returning does not land here.
                btn_auth_complete.click {
                    //跳转到商户信息页面
                    startActivity<BusinessInformationActivity>("shop_id" to shopId, "shop_type" to "T")
                    finish()
                }
            }
            COMPANY -> {
                tv_auth_status.text = "信息已提交成功"
                show(tv_desc_auth_status)
                tv_desc_auth_status.text = "平台审核预计1-3个工作日，审核通过后请告知商户使用晨光APP进行人脸验证完成商家服务开通。"
                iv_auth_status.setImageResource(R.drawable.ic_auth_success)
                btn_auth_complete.click {
                    //跳转到商户信息页面
                    startActivity<BusinessInformationActivity>("shop_id" to shopId, "shop_type" to "E")
                    finish()
                }
            }
            // Same text as COMPANY, but the button only closes the page.
            CHANGE -> {
                tv_auth_status.text = "信息已提交成功"
                show(tv_desc_auth_status)
                tv_desc_auth_status.text = "平台审核预计1-3个工作日，审核通过后请告知商户使用晨光APP进行人脸验证完成商家服务开通。"
                iv_auth_status.setImageResource(R.drawable.ic_auth_success)
                btn_auth_complete.click {
                    finish()
                }
            }
            else -> {
                tv_auth_status.text = "信息已提交成功"
                // The description is hidden because this branch sets no message for it.
                hide(tv_desc_auth_status)
                iv_auth_status.setImageResource(R.drawable.ic_auth_success)
                btn_auth_complete.click {
                    finish()
                }
            }
        }
    }

    /**
     * Only SMALL and COMPANY open the business information page before super.back; every other
     * status just goes back.
     */
    override fun back(view: View) {
        when (status) {
            SMALL -> {
                startActivity<BusinessInformationActivity>("shop_id" to shopId, "shop_type" to "T")
            }
            COMPANY -> {
                startActivity<BusinessInformationActivity>("shop_id" to shopId, "shop_type" to "E")
            }
        }
        super.back(view)
    }
}
