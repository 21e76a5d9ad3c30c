/*
 * Shows a shop's real-name details, an auth-status badge and a next-step button. updateStatus can
 * be called before the view exists. It stores the status code and bean in status and bean, and
 * initView renders them once the layout is inflated. A RESULT_OK activity result asks the host
 * ChangeVerifyInfoActivity to request again.
 */
package com.xs.wfm.ui.agent.verify

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.xs.template.base.BaseFragment
import com.xs.template.ext.click
import com.xs.template.ext.hide
import com.xs.template.ext.show
import com.xs.wfm.R
import com.xs.wfm.bean.QueryVerifyDetailInfoResponseBean

class RealInfoFragment: BaseFragment() {

    /**
     * Status codes read by updateStatus. Any other value leaves the badge and button as they were,
     * though the text fields and smallExpandView are still updated.
     */
    companion object {
        // 小微未认证
        const val SMALL_NOT_SHIMING = 1
        // 小微认证
        const val SMALL_SHIMING = 0
        // 公司认证
        const val COMPANY_SHIMING = 2
        // 公司认证未完成
        const val COMPANY_SHIMING_NOT_FINISHED = 3
        // 公司认证失败
        const val COMPANY_SHIMING_FAILED = 4
        // 公司认证中
        const val COMPANY_IN_SHIMING = 5
    }

    /**
     * Last data given to updateStatus, kept so initView can render it when the view is created
     * later.
     */
    var bean: QueryVerifyDetailInfoResponseBean? = null
    var status = 0
    /**
     * Set by the owner before the view is created. onCreateView registers the root view with it at
     * position 0, and skips that step while it is null.
     */
    var vp: ViewPagerForScrollView ?= null


    override fun getLayoutId(): Int {
        return R.layout.layout_real_info_fragment
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any request code is accepted. Only RESULT_OK triggers a reload, and only when the host
        // activity is a ChangeVerifyInfoActivity.
        if (resultCode == Activity.RESULT_OK) {
            activity?.run {
                if (this is ChangeVerifyInfoActivity) {
                    this.request()
                }
            }
        }
    }

    override fun initView(view: View) {
        // If updateStatus ran before the view existed, it stored its arguments and returned early,
        // so this call renders them now.
        bean?.let {
            updateStatus(status, it)
        }
        requireView().findViewById<TextView>(R.id.tv_real_name_next).click {

        }
    }

    fun updateStatus(status: Int, bean: QueryVerifyDetailInfoResponseBean) {
        this.status = status
        this.bean = bean
        // Without this guard, requireView would throw when called before onCreateView or after the
        // view is destroyed. The arguments are still stored for initView.
        if (view?.findViewById<ImageView>(R.id.iv_real_name_auth_status) == null) {
            return
        }
        // Each field shows an empty string when its value is null or empty, otherwise the value as
        // it is.
        requireView().findViewById<TextView>(R.id.tv_auth_name).text = bean.realName.run {
            if (this.isNullOrEmpty()) "" else bean.realName
        }
        requireView().findViewById<TextView>(R.id.tv_auth_id).text = bean.idNo.run {
            if (this.isNullOrEmpty()) "" else bean.idNo
        }
        requireView().findViewById<TextView>(R.id.tv_address).text = bean.certAddress.run {
            if (this.isNullOrEmpty()) "" else bean.certAddress
        }
        requireView().findViewById<TextView>(R.id.tv_valid_time).text = bean.certStartTime.run {
            if (this.isNullOrEmpty()) "" else bean.certStartTime
        }
        requireView().findViewById<TextView>(R.id.tv_invalid_time).text = bean.certEndTime.run {
            if (this.isNullOrEmpty()) "" else bean.certEndTime
        }
        // Example: status 4 shows the auth_failed badge and the button reading 重新认证. Statuses 0
        // and 2 look the same, with the authed badge and no button. Statuses 1 and 3 show the
        // not-authed badge and the button reading 未完成，立即完善.
        if (status == SMALL_SHIMING) {
            requireView().findViewById<ImageView>(R.id.iv_real_name_auth_status)
                .setImageResource(R.drawable.is_authed)
            requireView().findViewById<ImageView>(R.id.iv_real_name_auth_status).show()
            requireView().findViewById<TextView>(R.id.tv_real_name_next).hide()
        } else if (status == SMALL_NOT_SHIMING) {
            requireView().findViewById<ImageView>(R.id.iv_real_name_auth_status)
                .setImageResource(R.drawable.is_not_authed)
            requireView().findViewById<ImageView>(R.id.iv_real_name_auth_status).show()
            requireView().findViewById<TextView>(R.id.tv_real_name_next).show()
            requireView().findViewById<TextView>(R.id.tv_real_name_next).text = "未完成，立即完善"
        } else if (status == COMPANY_SHIMING) {
            requireView().findViewById<ImageView>(R.id.iv_real_name_auth_status)
                .setImageResource(R.drawable.is_authed)
            requireView().findViewById<ImageView>(R.id.iv_real_name_auth_status).show()
            requireView().findViewById<TextView>(R.id.tv_real_name_next).hide()
        } else if (status == COMPANY_SHIMING_NOT_FINISHED) {
            requireView().findViewById<ImageView>(R.id.iv_real_name_auth_status)
                .setImageResource(R.drawable.is_not_authed)
            requireView().findViewById<ImageView>(R.id.iv_real_name_auth_status).show()
            requireView().findViewById<TextView>(R.id.tv_real_name_next).show()
            requireView().findViewById<TextView>(R.id.tv_real_name_next).text = "未完成，立即完善"
        } else if (status == COMPANY_SHIMING_FAILED) {
            requireView().findViewById<ImageView>(R.id.iv_real_name_auth_status)
                .setImageResource(R.drawable.auth_failed)
            requireView().findViewById<ImageView>(R.id.iv_real_name_auth_status).show()
            requireView().findViewById<TextView>(R.id.tv_real_name_next).show()
            requireView().findViewById<TextView>(R.id.tv_real_name_next).text = "重新认证"
        }else if (status == COMPANY_IN_SHIMING) {
            requireView().findViewById<ImageView>(R.id.iv_real_name_auth_status).hide()
            requireView().findViewById<TextView>(R.id.tv_real_name_next).hide()
        }
        // A missing argument bundle or forSmall key counts as false, so smallExpandView is hidden.
        if (arguments?.getBoolean("forSmall", false) == true) {
            requireView().findViewById<View>(R.id.smallExpandView).show()
        } else {
            requireView().findViewById<View>(R.id.smallExpandView).hide()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // This runs on every view creation, so a recreated view is passed to vp again.
        return super.onCreateView(inflater, container, savedInstanceState)?.apply {
            vp?.setObjectForPosition(this, 0)
        }
    }
}
