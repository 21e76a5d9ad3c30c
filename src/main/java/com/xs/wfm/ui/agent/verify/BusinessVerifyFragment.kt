/*
 * Shows a business-license verification record: license name, credit code, validity range, license
 * picture, per-field audit errors and an optional section for a settlement account without a legal
 * person. The host pushes a status code and a detail bean through updateStatus, which stores both
 * and returns early if the view does not exist yet; initView then replays the stored pair once the
 * layout is inflated. The status chooses the badge image, the withdraw controls and the bottom
 * button, and only the failed status parses the JSON error remarks. The bottom button opens
 * AgentCompanyAuthActivity for a result, and on RESULT_OK the fragment calls the host
 * ChangeVerifyInfoActivity's request().
 */
package com.xs.wfm.ui.agent.verify

import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.kproduce.roundcorners.RoundImageView
import com.kproduce.roundcorners.RoundRelativeLayout
import com.xs.blf.R as BlfR
import com.xs.template.base.BaseFragment
import com.xs.template.ext.click
import com.xs.template.ext.hide
import com.xs.template.ext.show
import com.xs.template.ext.showImage
import com.xs.template.utils.KLog
import com.xs.wfm.R
import com.xs.wfm.bean.QueryVerifyDetailInfoResponseBean
import com.xs.wfm.ui.agent.company.AgentCompanyAuthActivity
import com.xs.wfm.widget.CommonDialog
import org.json.JSONObject

class BusinessVerifyFragment : BaseFragment() {

    /**
     * Uses the system-wide display metrics, not this fragment's context, so it can be read when
     * the fragment is constructed.
     */
    private val density = Resources.getSystem().displayMetrics.density

    /**
     * Must be assigned before onCreateView runs, because the inflated view is registered with it
     * only there, at position 1. If it is still null then, no registration happens.
     */
    var vp: ViewPagerForScrollView? = null

    /**
     * Holds the last value passed to updateStatus so that initView can replay it. The next button
     * also sends it as a string extra.
     */
    var status = COMPANY_SHIMING
    var bean: QueryVerifyDetailInfoResponseBean? = null

    /**
     * Rounds to the nearest pixel. For example, 31dp at density 2.75 gives 85.25 + 0.5 = 85.75,
     * which truncates to 85.
     */
    fun dp2px(dpValue: Float): Int {
        return (dpValue * density + 0.5f).toInt()
    }

    /**
     * Runs after the layout exists. Replaying the stored bean here covers an updateStatus call
     * that arrived before the view was created and returned early.
     */
    override fun initView(view: View) {
        bean?.let { bean ->
            updateStatus(status, bean)
        }

        // The handler reads the fragment arguments only when tapped. If no arguments bundle was
        // set, or the fragment is detached from its activity, the tap does nothing.
        requireView().findViewById<TextView>(R.id.tv_verify_next).click {
            arguments?.let { bundle ->
                val shopId = bundle.getString("shopId")
                val shopName = bundle.getString("shopName")
                val intent = Intent()
                intent.putExtra("process_type", "company_single")
                intent.putExtra("shopId", shopId)
                intent.putExtra("shopProperty", "E")
                // The status is converted to a string, so status 4 is sent as "4".
                intent.putExtra("spotCheckStatus", "" + status)
                intent.putExtra("shopName", shopName)

                activity?.let {
                    intent.setClass(it, AgentCompanyAuthActivity::class.java)
                    // The request code lets onActivityResult recognise the result of this screen.
                    startActivityForResult(intent, START_AUTH_REQUEST)
                }
            }
        }
    }

    /**
     * Only the failed-status branch of updateStatus calls this. When there is no remark text,
     * every error view is hidden and every spacing is reset.
     */
    fun updateErrorInfo(bean: QueryVerifyDetailInfoResponseBean) {

        if (bean.spotCheckRemark == null || bean.spotCheckRemark?.isEmpty() == true) {
            hideAllError()
        } else {
            // If parsing fails, json stays null and every remark below is null. As a result, each
            // field's error view is hidden and its spacing is reset.
            var json: JSONObject? = null
            try {
                json = JSONObject(bean.spotCheckRemark)
            } catch (e: Exception) {
                KLog.e("商户详情", "数据解析失败" + bean.spotCheckRemark)
            }
            /**
             * spotCheckRemark 抽查不通过原因，里面有以下字段。
             */
            var entryRemark: String? = null
            var busLicPicRemark: String? = null
            var busLicNameRemark: String? = null
            var busLicNoRemark: String? = null

            var busLicDateRemark: String? = null

            var authorizationPicRemark: String? = null

            var newEntryRemark: String? = null

            // optString returns an empty string for a missing key. An absent field is therefore
            // treated the same as an empty one and its error view stays hidden.
            entryRemark = json?.optString("entryRemark") //“入驻不通过原因”
            busLicPicRemark =
                json?.optString("busLicPicRemark") //“营业执照快照图片不通过原因”
            busLicNameRemark = json?.optString("busLicNameRemark") //“营业执照名称不通过原因”
            busLicNoRemark = json?.optString("busLicNoRemark") //“统一社会信用代码不通过原因”
            // The date remark is read from the key "busLicDate".
            busLicDateRemark = json?.optString("busLicDate") //“营业执照有效期限不通过原因”
            authorizationPicRemark = json?.optString("authorizationPicRemark") //委托代理协议不通过原因
            newEntryRemark = json?.optString("newEntryRemark")


            // An overall entry remark takes priority. It is shown at the top, and the five
            // per-field remarks are then cleared so that their views take the hidden branches
            // below. newEntryRemark is not cleared, so it can still appear next to the top error.
            if (!entryRemark.isNullOrEmpty()) {
                requireView().findViewById<TextView>(R.id.tv_business_verify_top_error).apply {
                    show()
                    text = entryRemark
                }
                // 空掉下面这几项
                busLicPicRemark = ""
                busLicNameRemark = ""
                busLicNoRemark = ""

                busLicDateRemark = ""

                authorizationPicRemark = ""
            } else {
                requireView().findViewById<TextView>(R.id.tv_business_verify_top_error).hide()
            }

            // Each field follows the same pattern. With no remark, the error is hidden and the
            // following view gets the wider margin. With a remark, the error is shown and the
            // margin shrinks. For the license layout that is 31dp versus 13dp, which leaves 18dp
            // for the visible error text.
            if (busLicPicRemark.isNullOrEmpty()) {
                requireView().findViewById<TextView>(R.id.tv_license_pic_error).hide()
                requireView().findViewById<RelativeLayout>(R.id.tv_business_license_layout)
                    .apply {
                        (layoutParams as ViewGroup.MarginLayoutParams).apply {
                            topMargin = dp2px(31f)
                        }
                        // Changing margin params alone does not lay the view out again, so a new
                        // layout pass is requested.
                        requestLayout()
                    }
            } else {
                requireView().findViewById<TextView>(R.id.tv_license_pic_error).apply {
                    show()
                    text = busLicPicRemark
                }
                requireView().findViewById<RelativeLayout>(R.id.tv_business_license_layout)
                    .apply {
                        (layoutParams as ViewGroup.MarginLayoutParams).apply {
                            topMargin = dp2px(13f)
                        }
                        requestLayout()
                    }
            }

            // The divider below the name row takes 15dp when the name has no error and 7dp when
            // one is shown.
            if (busLicNameRemark.isNullOrEmpty()) {
                requireView().findViewById<TextView>(R.id.tv_business_license_error).hide()
                requireView().findViewById<View>(R.id.verify_line1).apply {
                    (layoutParams as ViewGroup.MarginLayoutParams).apply {
                        topMargin = dp2px(15f)
                    }
                    requestLayout()
                }
            } else {
                requireView().findViewById<TextView>(R.id.tv_business_license_error).apply {
                    show()
                    text = busLicNameRemark
                }
                requireView().findViewById<View>(R.id.verify_line1).apply {
                    (layoutParams as ViewGroup.MarginLayoutParams).apply {
                        topMargin = dp2px(7f)
                    }
                    requestLayout()
                }
            }
            if (busLicNoRemark.isNullOrEmpty()) {
                requireView().findViewById<TextView>(R.id.tv_unified_code_error).hide()
                requireView().findViewById<View>(R.id.verify_line2).apply {
                    (layoutParams as ViewGroup.MarginLayoutParams).apply {
                        topMargin = dp2px(15f)
                    }
                    requestLayout()
                }
            } else {
                requireView().findViewById<TextView>(R.id.tv_unified_code_error).apply {
                    show()
                    text = busLicNoRemark
                }
                requireView().findViewById<View>(R.id.verify_line2).apply {
                    (layoutParams as ViewGroup.MarginLayoutParams).apply {
                        topMargin = dp2px(7f)
                    }
                    requestLayout()
                }
            }
            // The validity-range error controls the spacing of verify_line4.
            if (busLicDateRemark.isNullOrEmpty()) {
                requireView().findViewById<TextView>(R.id.tv_date_duration_error).hide()
                requireView().findViewById<View>(R.id.verify_line4).apply {
                    (layoutParams as ViewGroup.MarginLayoutParams).apply {
                        topMargin = dp2px(15f)
                    }
                    requestLayout()
                }
            } else {
                requireView().findViewById<TextView>(R.id.tv_date_duration_error).apply {
                    show()
                    text = busLicDateRemark
                }
                requireView().findViewById<View>(R.id.verify_line4).apply {
                    (layoutParams as ViewGroup.MarginLayoutParams).apply {
                        topMargin = dp2px(7f)
                    }
                    requestLayout()
                }
            }

            // Uses isNullOrBlank, so a remark made only of whitespace also hides the
            // power-of-attorney error. The checks above it use isNullOrEmpty.
            if (authorizationPicRemark.isNullOrBlank()) {
                requireView().findViewById<TextView>(R.id.tv_power_attorney_err).hide()
            } else {
                requireView().findViewById<TextView>(R.id.tv_power_attorney_err).apply {
                    show()
                    text = authorizationPicRemark
                }
            }
            // The audit remark uses a container that is shown or hidden as a whole, with the text
            // in a child view.
            if (newEntryRemark.isNullOrBlank()) {
                requireView().findViewById<LinearLayout>(R.id.ll_audit_remark_err).hide()
            } else {
                requireView().findViewById<LinearLayout>(R.id.ll_audit_remark_err).show()
                requireView().findViewById<TextView>(R.id.tv_audit_remark_err).text =
                    newEntryRemark
            }
        }

    }

    /**
     * An empty or null picture URL shows the placeholder image in place of the rounded picture
     * frame. Otherwise the image loads into iv_license and the frame replaces the placeholder.
     */
    fun updatePic(bean: QueryVerifyDetailInfoResponseBean) {
        if (bean.busLicPicUrl.isNullOrEmpty()) {
            requireView().findViewById<RoundRelativeLayout>(R.id.pic_license_layout).hide()
            requireView().findViewById<ImageView>(R.id.pic_license_empty).show()
        } else {
            requireView().findViewById<ImageView>(R.id.iv_license)
                .showImage(bean.busLicPicUrl)
            requireView().findViewById<RoundRelativeLayout>(R.id.pic_license_layout).show()
            requireView().findViewById<ImageView>(R.id.pic_license_empty).hide()
        }
    }

    /**
     * Applies the compact layout: the three license field errors are visible, their following
     * views get the narrow margins of 13dp and 7dp, the delegate error is hidden and verify_line3
     * keeps 15dp. These margins are set without calling requestLayout here.
     */
    private fun showAllError() {
        requireView().findViewById<TextView>(R.id.tv_license_pic_error).show()

        requireView().findViewById<RelativeLayout>(R.id.tv_business_license_layout)
            .apply {
                (layoutParams as ViewGroup.MarginLayoutParams).apply {
                    topMargin = dp2px(13f)
                }
            }

        requireView().findViewById<TextView>(R.id.tv_business_license_error).show()
        requireView().findViewById<View>(R.id.verify_line1)
            .apply {
                (layoutParams as ViewGroup.MarginLayoutParams).apply {
                    topMargin = dp2px(7f)
                }
            }

        requireView().findViewById<TextView>(R.id.tv_unified_code_error).show()
        requireView().findViewById<View>(R.id.verify_line2)
            .apply {
                (layoutParams as ViewGroup.MarginLayoutParams).apply {
                    topMargin = dp2px(7f)
                }
            }

        requireView().findViewById<TextView>(R.id.tv_delegate_error).hide()
        requireView().findViewById<View>(R.id.verify_line3)
            .apply {
                (layoutParams as ViewGroup.MarginLayoutParams).apply {
                    topMargin = dp2px(15f)
                }
            }
    }

    /**
     * Restores the layout with no errors. Every error view, including the top error, the delegate
     * error, the power-of-attorney error and the audit container, is hidden. Every adjusted margin
     * goes back to its wide value and is followed by a layout request.
     */
    private fun hideAllError() {
        requireView().findViewById<TextView>(R.id.tv_business_verify_top_error).hide()

        requireView().findViewById<TextView>(R.id.tv_license_pic_error).hide()

        requireView().findViewById<RelativeLayout>(R.id.tv_business_license_layout)
            .apply {
                (layoutParams as ViewGroup.MarginLayoutParams).apply {
                    topMargin = dp2px(31f)
                }
                requestLayout()
            }

        requireView().findViewById<TextView>(R.id.tv_business_license_error).hide()
        requireView().findViewById<View>(R.id.verify_line1)
            .apply {
                (layoutParams as ViewGroup.MarginLayoutParams).apply {
                    topMargin = dp2px(15f)
                }
                requestLayout()
            }

        requireView().findViewById<TextView>(R.id.tv_unified_code_error).hide()
        requireView().findViewById<View>(R.id.verify_line2)
            .apply {
                (layoutParams as ViewGroup.MarginLayoutParams).apply {
                    topMargin = dp2px(15f)
                }
                requestLayout()
            }

        requireView().findViewById<TextView>(R.id.tv_delegate_error).hide()
        requireView().findViewById<View>(R.id.verify_line3)
            .apply {
                (layoutParams as ViewGroup.MarginLayoutParams).apply {
                    topMargin = dp2px(15f)
                }
                requestLayout()
            }

        requireView().findViewById<TextView>(R.id.tv_date_duration_error).hide()
        requireView().findViewById<View>(R.id.verify_line4)
            .apply {
                (layoutParams as ViewGroup.MarginLayoutParams).apply {
                    topMargin = dp2px(15f)
                }
                requestLayout()
            }

        requireView().findViewById<TextView>(R.id.tv_power_attorney_err).hide()
        requireView().findViewById<LinearLayout>(R.id.ll_audit_remark_err).hide()
    }

    /**
     * Stores the pair first, so a later initView or tap can use it. It then fills the field rows
     * and applies the look for the status. A status that matches no branch still updates the rows
     * and the settlement section, but it leaves the badge, the errors and the buttons as they
     * were.
     */
    fun updateStatus(status: Int, bean: QueryVerifyDetailInfoResponseBean) {
        this.status = status
        this.bean = bean

        // Before the view exists this returns; initView re-applies the stored values.
        view?.findViewById<TextView>(R.id.tv_license_pic_error) ?: return

        // Each row gets its text, and its root layout is hidden when the value is null or empty.
        requireView().findViewById<TextView>(R.id.tv_business_license_name).apply {
            text = if (bean.busLicName.isNullOrEmpty()) "" else bean.busLicName
        }
        requireView().findViewById<LinearLayout>(R.id.tv_business_license_root_layout).apply {
            if (bean.busLicName.isNullOrEmpty()) hide() else show()
        }
        requireView().findViewById<TextView>(R.id.tv_unified_code_name).apply {
            text = if (bean.busLicNum.isNullOrEmpty()) "" else bean.busLicNum
        }
        requireView().findViewById<LinearLayout>(R.id.tv_unified_code_name_root_layout).apply {
            if (bean.busLicNum.isNullOrEmpty()) hide() else show()
        }
        // The delegate row is always hidden, whatever the bean contains.
        requireView().findViewById<LinearLayout>(R.id.tv_delegate_name_root_layout).apply {
            hide()
        }
        requireView().findViewById<TextView>(R.id.tv_date_duration_name).apply {
            // Both ends of the range are required. A start S and an end E give "S - E", and if
            // either is missing the text is empty and the row is hidden.
            text =
                if (bean.busLicValidationStart.isNullOrEmpty()) "" else if (bean.busLicValidation.isNullOrEmpty()) "" else bean.busLicValidationStart + " - " + bean.busLicValidation
        }
        requireView().findViewById<LinearLayout>(R.id.tv_date_duration_root_layout).apply {
            if (bean.busLicValidationStart.isNullOrEmpty() || bean.busLicValidation.isNullOrEmpty()) hide() else show()
        }

        // Success: the badge is shown, all errors are cleared, and both the withdraw controls and
        // the bottom button are hidden.
        if (status == COMPANY_SHIMING) {
            hideAllError()
            updatePic(bean)
            requireView().findViewById<ImageView>(R.id.iv_verify_auth_status)
                .setImageResource(R.drawable.is_auth2)
            requireView().findViewById<ImageView>(R.id.iv_verify_auth_status).show()
            requireView().findViewById<ImageView>(R.id.iv_auth_back_small).hide()
            requireView().findViewById<TextView>(R.id.tv_auth_back_small).hide()
            requireView().findViewById<TextView>(R.id.tv_verify_next).hide()
        } else if (status == COMPANY_SHIMING_NOT_FINISHED) {
            hideAllError()
            updatePic(bean)
            requireView().findViewById<ImageView>(R.id.iv_verify_auth_status).hide()
            requireView().findViewById<ImageView>(R.id.iv_auth_back_small).hide()
            requireView().findViewById<TextView>(R.id.tv_auth_back_small).hide()
            requireView().findViewById<TextView>(R.id.tv_verify_next).apply {
                show()
                text = "未认证，立即完善"
            }
        } else if (status == COMPANY_SHIMING_FAILED) {
            updateErrorInfo(bean)
            updatePic(bean)

            requireView().findViewById<ImageView>(R.id.iv_verify_auth_status)
                .setImageResource(R.drawable.auth_failed)
            requireView().findViewById<ImageView>(R.id.iv_verify_auth_status).show()
            requireView().findViewById<ImageView>(R.id.iv_auth_back_small).hide()
            requireView().findViewById<TextView>(R.id.tv_auth_back_small).hide()
            requireView().findViewById<TextView>(R.id.tv_verify_next).apply {
                show()
                text = "重新认证"
            }
        } else if (status == COMPANY_IN_SHIMING) {
            hideAllError()
            updatePic(bean)
            requireView().findViewById<ImageView>(R.id.iv_verify_auth_status)
                .setImageResource(R.drawable.in_auth)
            requireView().findViewById<ImageView>(R.id.iv_verify_auth_status).show()
            requireView().findViewById<ImageView>(R.id.iv_auth_back_small).show()
            requireView().findViewById<TextView>(R.id.tv_auth_back_small).show()
            requireView().findViewById<TextView>(R.id.tv_verify_next).hide()
            /**
             * 撤销认证
             */
            requireView().findViewById<ImageView>(R.id.iv_auth_back_small).click {
                val dialog = CommonDialog(requireActivity(), R.style.UenCommonDialog, R.layout.hint_auth_back)
                dialog.handle { d, v ->
                    v.findViewById<TextView>(BlfR.id.tv_cancel).click {
                        d.dismiss()
                    }
                    v.findViewById<TextView>(BlfR.id.tv_confirm).click {
                        // Confirm only acts when the host is ChangeVerifyInfoActivity. With
                        // another host the tap does nothing and the dialog stays open.
                        if (activity is ChangeVerifyInfoActivity) {
                            (activity as ChangeVerifyInfoActivity).withDraw("1") {
                                d.dismiss()
                                updateStatus(COMPANY_IN_SHIMING_CLICKED, bean)
                            }
                        }
                    }
                }.show()
            }
            requireView().findViewById<TextView>(R.id.tv_auth_back_small).click {
                val dialog = CommonDialog(requireActivity(), R.style.UenCommonDialog, R.layout.hint_auth_back)
                dialog.handle { d, v ->
                    v.findViewById<TextView>(BlfR.id.tv_cancel).click {
                        d.dismiss()
                    }
                    v.findViewById<TextView>(BlfR.id.tv_confirm).click {
                        if (activity is ChangeVerifyInfoActivity) {
                            (activity as ChangeVerifyInfoActivity).withDraw("1") {
                                d.dismiss()
                                updateStatus(COMPANY_IN_SHIMING_CLICKED, bean)
                            }
                        }
                    }
                }.show()
            }

        } else if (status == COMPANY_IN_SHIMING_CLICKED) {
            hideAllError()
            updatePic(bean)
            requireView().findViewById<ImageView>(R.id.iv_verify_auth_status).hide()
            requireView().findViewById<ImageView>(R.id.iv_auth_back_small).hide()
            requireView().findViewById<TextView>(R.id.tv_auth_back_small).hide()
            requireView().findViewById<TextView>(R.id.tv_verify_next).apply {
                show()
                text = "重新提交"
            }

        }

        // A settlement account type of "2" shows the section for a non-legal-person private
        // account. That section is filled with the ID card images, the holder name, the
        // certificate number and the authorization picture. Any other value, including null, hides
        // it.
        if (bean.settleAccountType == "2") {
            requireView().findViewById<LinearLayout>(R.id.ll_private_no_legal_person).show()
            requireView().findViewById<RoundImageView>(R.id.iv_front_icon)
                .showImage(bean.nonPerFrontOfIdCard)
            requireView().findViewById<RoundImageView>(R.id.iv_back_icon)
                .showImage(bean.nonPerBackOfIdCard)
            requireView().findViewById<EditText>(R.id.et_id_name).setText(bean.shopPer)
            requireView().findViewById<EditText>(R.id.et_id_no).setText(bean.certNo)
            requireView().findViewById<RoundImageView>(R.id.iv_authorization_pic)
                .showImage(bean.authorizationUrl)
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_private_no_legal_person).hide()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_business_verify_fragment
    }


    /**
     * Status codes passed to updateStatus and stored in status.
     */
    companion object {
        const val COMPANY_SHIMING = 2 //实名成功

        const val COMPANY_SHIMING_NOT_FINISHED = 3 //未实名；提单未完成

        const val COMPANY_SHIMING_FAILED = 4 //抽查不通过；审核不通过

        const val COMPANY_IN_SHIMING = 5 //实名中

        const val COMPANY_IN_SHIMING_CLICKED = 6 //实名中，撤单成功。点击后变成这样

        /**
         * Request code for the auth screen that the next button opens.
         */
        const val START_AUTH_REQUEST = 14 //实名认证页
    }

    /**
     * Lets the base class inflate the layout, then registers the result with vp at position 1.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        vp?.setObjectForPosition(view, 1)
        return view
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK from the auth screen triggers the call. A cancelled result or another
        // request code leaves the screen unchanged.
        if (requestCode == START_AUTH_REQUEST && resultCode == Activity.RESULT_OK) {
            if (activity is ChangeVerifyInfoActivity) {
                (activity as ChangeVerifyInfoActivity?)?.request()
            }
        }
    }

}
