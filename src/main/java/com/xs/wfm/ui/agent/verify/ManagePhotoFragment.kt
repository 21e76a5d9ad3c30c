/*
 * Shows the five business photos of one verification record and sets the status badge, withdraw
 * controls, submit button and audit-error row from a status code. The host can call updateStatus
 * before the view exists: it stores status and bean, and initView replays them later. The submit
 * button opens AgentCompanyStoresInfoActivity for a result, and a RESULT_OK reply asks a
 * ChangeVerifyInfoActivity host to request() again. Confirming a withdraw calls the host's
 * withDraw("2"), and its callback moves the fragment to COMPANY_IN_SHIMING_CLICKED. Every status
 * branch calls updatePic, which fills the photos or their empty placeholders.
 */
package com.xs.wfm.ui.agent.verify

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.kproduce.roundcorners.RoundRelativeLayout
import com.xs.template.base.BaseFragment
import com.xs.template.ext.click
import com.xs.template.ext.hide
import com.xs.template.ext.show
import com.xs.template.ext.showImage
import com.xs.wfm.R
import com.xs.wfm.bean.QueryVerifyDetailInfoResponseBean
import com.xs.wfm.ui.agent.company.AgentCompanyStoresInfoActivity
import com.xs.wfm.widget.CommonDialog

class ManagePhotoFragment : BaseFragment() {

    /**
     * Status codes compared in updateStatus. A code that matches none of them still gets stored,
     * but the views are left exactly as they were.
     */
    companion object {
        const val COMPANY_SHIMING = 2 //已实名
        const val COMPANY_SHIMING_NOT_FINISHED = 3 //未实名
        const val COMPANY_SHIMING_FAILED = 4  //审核失败
        const val COMPANY_IN_SHIMING = 5  //审核中
        const val COMPANY_IN_SHIMING_CLICKED = 6

        /**
         * onActivityResult reacts only to this request code. Any other code passes through after
         * the super call.
         */
        const val START_AUTH_REQUEST = 15
    }

    /**
     * The host must assign this before the view is created. If it is null, onCreateView skips the
     * registration.
     */
    var vp: ViewPagerForScrollView? = null

    /**
     * Defaults to COMPANY_SHIMING. It is replayed by initView and sent as picCheckStatus when the
     * next button is tapped.
     */
    var status = COMPANY_SHIMING

    /**
     * While this is null, initView skips updateStatus, so the layout keeps its inflated defaults.
     */
    var bean: QueryVerifyDetailInfoResponseBean? = null

    override fun getLayoutId(): Int {
        return R.layout.layout_manage_photo_fragment
    }


    /**
     * The forSmall argument picks the pager slot: true registers the view at position 1, and false
     * or missing registers it at 2.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        if (arguments?.getBoolean("forSmall", false) == true) {
            vp?.setObjectForPosition(view, 1)
        } else {
            vp?.setObjectForPosition(view, 2)
        }
        return view
    }

    /**
     * Only a RESULT_OK reply to START_AUTH_REQUEST reloads data, and only when the host is a
     * ChangeVerifyInfoActivity. Cancelled results are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == START_AUTH_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                if (activity is ChangeVerifyInfoActivity) {
                    (activity as ChangeVerifyInfoActivity).request()
                }
            }
        }
    }

    /**
     * Every status branch calls this first, so an error row from an earlier failed status does not
     * stay visible after the status changes.
     */
    private fun hideAllError() {
        requireView().findViewById<TextView>(R.id.tv_head_pic_error).hide()
        requireView().findViewById<TextView>(R.id.tv_cash_desk_pic_error).hide()
        requireView().findViewById<TextView>(R.id.tv_inner_pic_error).hide()

        requireView().findViewById<LinearLayout>(R.id.ll_audit_remark_err).hide()
    }

    /**
     * Shows the three per-photo labels but leaves the audit-remark row as it is.
     */
    private fun showAllError() {
        requireView().findViewById<TextView>(R.id.tv_head_pic_error).show()
        requireView().findViewById<TextView>(R.id.tv_cash_desk_pic_error).show()
        requireView().findViewById<TextView>(R.id.tv_inner_pic_error).show()
    }


    /**
     * Replays any status set before the view existed, because updateStatus returns early until the
     * layout is inflated.
     */
    override fun initView(view: View) {
        bean?.let {
            updateStatus(status, it)
        }

        // Arguments are read at click time. Without arguments, or once detached from its activity,
        // the tap does nothing.
        requireView().findViewById<TextView>(R.id.tv_manage_photo_next).click {
            arguments?.let {
                val shopId = it.getString("shopId")
                val forSmall = it.getBoolean("forSmall", false)
                val intent = Intent()
                // forSmall chooses a matched pair of values: true sends "small_v_single" with
                // shopProperty "T", and false sends "company_single" with "E".
                intent.putExtra("process_type", if (forSmall) "small_v_single" else "company_single")
                intent.putExtra("shopId", shopId)
                intent.putExtra("shopProperty", if (forSmall) "T" else "E")
                // Sent as a decimal string; for example, COMPANY_SHIMING_FAILED becomes "4".
                intent.putExtra("picCheckStatus", status.toString())
                activity?.let { act ->
                    intent.setClass(act, AgentCompanyStoresInfoActivity::class.java)
                    // Started from the fragment, so the reply comes back to this fragment's
                    // onActivityResult under START_AUTH_REQUEST.
                    startActivityForResult(intent, START_AUTH_REQUEST)
                }
            }

        }

    }


    /**
     * A null or empty URL hides the image frame and shows the empty placeholder. Otherwise the
     * image is loaded and the frame is shown. The four below follow the same rule for
     * their own photos.
     */
    fun updateHeadPic(bean: QueryVerifyDetailInfoResponseBean) {
        //店铺门头照
        bean.shopHeaderPicUrl.let {
            // isNullOrEmpty treats a URL made only of spaces as present, so that value still goes
            // to showImage and the placeholder stays hidden.
            if (it.isNullOrEmpty()) {
                requireView().findViewById<RoundRelativeLayout>(R.id.pic_manage_photo_head_layout).hide()
                requireView().findViewById<ImageView>(R.id.iv_manage_photo_head_empty).show()
            } else {
                requireView().findViewById<ImageView>(R.id.iv_manage_photo_head).showImage(it)
                requireView().findViewById<RoundRelativeLayout>(R.id.pic_manage_photo_head_layout).show()
                requireView().findViewById<ImageView>(R.id.iv_manage_photo_head_empty).hide()
            }
        }

    }

    fun updateDeskPic(bean: QueryVerifyDetailInfoResponseBean) {
        //收银台照片
        bean.cashierDeskPicUrl.let {
            if (it.isNullOrEmpty()) {
                requireView().findViewById<RoundRelativeLayout>(R.id.pic_manage_photo_desk_layout).hide()
                requireView().findViewById<ImageView>(R.id.iv_manage_photo_desk_empty).show()
            } else {
                requireView().findViewById<ImageView>(R.id.iv_manage_photo_desk).showImage(it)
                requireView().findViewById<RoundRelativeLayout>(R.id.pic_manage_photo_desk_layout).show()
                requireView().findViewById<ImageView>(R.id.iv_manage_photo_desk_empty).hide()
            }
        }

    }

    fun updateInnerPic1(bean: QueryVerifyDetailInfoResponseBean) {
        //店内照片 1
        bean.businessPremisesPicUrl1.let {
            if (it.isNullOrEmpty()) {
                requireView().findViewById<RoundRelativeLayout>(R.id.pic_manage_photo_inner1_layout).hide()
                requireView().findViewById<ImageView>(R.id.iv_manage_photo_inner1_empty).show()
            } else {
                requireView().findViewById<ImageView>(R.id.iv_manage_photo_inner1).showImage(it)
                requireView().findViewById<RoundRelativeLayout>(R.id.pic_manage_photo_inner1_layout).show()
                requireView().findViewById<ImageView>(R.id.iv_manage_photo_inner1_empty).hide()
            }
        }

    }

    fun updateInnerPic2(bean: QueryVerifyDetailInfoResponseBean) {
        //店内照片 2
        bean.businessPremisesPicUrl2.let {
            if (it.isNullOrEmpty()) {
                requireView().findViewById<RoundRelativeLayout>(R.id.pic_manage_photo_inner2_layout).hide()
                requireView().findViewById<ImageView>(R.id.iv_manage_photo_inner2_empty).show()
            } else {
                requireView().findViewById<ImageView>(R.id.iv_manage_photo_inner2).showImage(it)
                requireView().findViewById<RoundRelativeLayout>(R.id.pic_manage_photo_inner2_layout).show()
                requireView().findViewById<ImageView>(R.id.iv_manage_photo_inner2_empty).hide()
            }
        }

    }

    fun updateHandheldPic(bean: QueryVerifyDetailInfoResponseBean) {
        //手持身份证
        bean.handheldIDCardPicUrl.let {
            if (it.isNullOrEmpty()) {
                requireView().findViewById<RoundRelativeLayout>(R.id.pic_manage_photo_handheld_layout).hide()
                requireView().findViewById<ImageView>(R.id.iv_manage_photo_handheld_empty).show()
            } else {
                requireView().findViewById<ImageView>(R.id.iv_manage_photo_handheld).showImage(it)
                requireView().findViewById<RoundRelativeLayout>(R.id.pic_manage_photo_handheld_layout).show()
                requireView().findViewById<ImageView>(R.id.iv_manage_photo_handheld_empty).hide()
            }
        }

    }

    /**
     * Each photo is decided on its own, so one missing URL does not affect the others.
     */
    fun updatePic(bean: QueryVerifyDetailInfoResponseBean) {
        updateHeadPic(bean)
        updateDeskPic(bean)
        updateInnerPic1(bean)
        updateInnerPic2(bean)
        updateHandheldPic(bean)
    }

    /**
     * checkPicRemark wins when it is not blank. Otherwise a non-empty checkRefuseMessage is shown.
     * Example: a remark of "  " falls through to the refuse message. If both are absent, the row
     * stays hidden as hideAllError left it.
     */
    fun updateError(bean: QueryVerifyDetailInfoResponseBean) {
        if (!bean.checkPicRemark.isNullOrBlank()) {
            requireView().findViewById<LinearLayout>(R.id.ll_audit_remark_err).show()
            requireView().findViewById<TextView>(R.id.tv_audit_remark_err).text = bean.checkPicRemark
        } else {
            if (!bean.checkRefuseMessage.isNullOrEmpty()) {
                requireView().findViewById<LinearLayout>(R.id.ll_audit_remark_err).show()
                requireView().findViewById<TextView>(R.id.tv_audit_remark_err).text = bean.checkRefuseMessage
            }
        }

    }

    /**
     * Status and bean are stored before the view check, so a call made too early is not lost and
     * initView applies it later.
     */
    fun updateStatus(status: Int, bean: QueryVerifyDetailInfoResponseBean) {
        this.status = status
        this.bean = bean
        // The view is null before onCreateView and after the view is destroyed. Either way the
        // method stops after storing the state.
        if (view?.findViewById<TextView>(R.id.tv_head_pic_error) == null) {
            return//not init
        }
        // Approved: refused-style errors are cleared, the approved badge is shown, and both
        // withdraw controls and the submit button are hidden.
        if (status == COMPANY_SHIMING) {  //认证通过
            hideAllError()

            requireView().findViewById<ImageView>(R.id.iv_manage_photo_auth_status).setImageResource(R.drawable.is_auth3)
            requireView().findViewById<ImageView>(R.id.iv_manage_photo_auth_status).show()

            requireView().findViewById<TextView>(R.id.tv_manage_photo_auth_back_small).hide()
            requireView().findViewById<ImageView>(R.id.iv_manage_photo_auth_back_small).hide()
            requireView().findViewById<TextView>(R.id.tv_manage_photo_next).hide()
            updatePic(bean)
        } else if (status == COMPANY_SHIMING_NOT_FINISHED) { //未认证
            hideAllError()
            requireView().findViewById<ImageView>(R.id.iv_manage_photo_auth_status).hide()

            requireView().findViewById<TextView>(R.id.tv_manage_photo_auth_back_small).hide()
            requireView().findViewById<ImageView>(R.id.iv_manage_photo_auth_back_small).hide()

            requireView().findViewById<TextView>(R.id.tv_manage_photo_next).show()
            requireView().findViewById<TextView>(R.id.tv_manage_photo_next).text = "未开通，申请开通"
            updatePic(bean)
        } else if (status == COMPANY_SHIMING_FAILED) {  //认证失败
            hideAllError()
            updateError(bean)
            requireView().findViewById<ImageView>(R.id.iv_manage_photo_auth_status).setImageResource(R.drawable.auth_refused)
            requireView().findViewById<ImageView>(R.id.iv_manage_photo_auth_status).show()

            requireView().findViewById<TextView>(R.id.tv_manage_photo_auth_back_small).hide()
            requireView().findViewById<ImageView>(R.id.iv_manage_photo_auth_back_small).hide()

            requireView().findViewById<TextView>(R.id.tv_manage_photo_next).show()
            requireView().findViewById<TextView>(R.id.tv_manage_photo_next).text = "重新提交"
            updatePic(bean)
        } else if (status == COMPANY_IN_SHIMING) {  //认证中
            hideAllError()
            requireView().findViewById<ImageView>(R.id.iv_manage_photo_auth_status).setImageResource(R.drawable.in_auth)
            requireView().findViewById<ImageView>(R.id.iv_manage_photo_auth_status).show()

            requireView().findViewById<TextView>(R.id.tv_manage_photo_auth_back_small).show()
            requireView().findViewById<ImageView>(R.id.iv_manage_photo_auth_back_small).show()

            requireView().findViewById<TextView>(R.id.tv_manage_photo_next).hide()

            // The withdraw icon opens a confirmation dialog. Only a confirmed withdraw that the
            // host reports back through its callback changes the state.
            requireView().findViewById<ImageView>(R.id.iv_manage_photo_auth_back_small).click {
                if (activity == null) {
                    throw NullPointerException()
                }
                CommonDialog(requireActivity(), R.style.UenCommonDialog, R.layout.hint_auth_back).handle { d, v ->
                    v.findViewById<TextView>(R.id.tv_content).text = "经营照片审核中，请确认是否撤销？"
                    v.findViewById<TextView>(com.xs.blf.R.id.tv_cancel).click {
                        d.dismiss()
                    }
                    v.findViewById<TextView>(com.xs.blf.R.id.tv_confirm).click {
                        // When the host is not a ChangeVerifyInfoActivity, confirm does nothing
                        // and the dialog stays open.
                        if (activity is ChangeVerifyInfoActivity) {
                            (activity as ChangeVerifyInfoActivity).withDraw("2") {
                                d.dismiss()
                                // Re-enters updateStatus with the bean captured when this branch
                                // ran, so the photos are redrawn from that same record.
                                updateStatus(COMPANY_IN_SHIMING_CLICKED, bean)
                            }
                        }
                    }
                }.show()
            }
            // The withdraw text label runs the same confirm flow as the icon above: dismiss on
            // cancel, and withDraw("2") then COMPANY_IN_SHIMING_CLICKED on confirm.
            requireView().findViewById<TextView>(R.id.tv_manage_photo_auth_back_small).click {
                if (activity == null) {
                    throw NullPointerException()
                }
                CommonDialog(requireActivity(), R.style.UenCommonDialog, R.layout.hint_auth_back).handle { d, v ->
                    v.findViewById<TextView>(R.id.tv_content).text = "经营照片审核中，请确认是否撤销？"
                    v.findViewById<TextView>(com.xs.blf.R.id.tv_cancel).click {
                        d.dismiss()
                    }
                    v.findViewById<TextView>(com.xs.blf.R.id.tv_confirm).click {
                        if (activity is ChangeVerifyInfoActivity) {
                            (activity as ChangeVerifyInfoActivity).withDraw("2") {
                                d.dismiss()
                                updateStatus(COMPANY_IN_SHIMING_CLICKED, bean)
                            }
                        }
                    }
                }.show()
            }
            updatePic(bean)

        } else if (status == COMPANY_IN_SHIMING_CLICKED) {
            hideAllError()
            requireView().findViewById<ImageView>(R.id.iv_manage_photo_auth_status).hide()

            requireView().findViewById<TextView>(R.id.tv_manage_photo_auth_back_small).hide()
            requireView().findViewById<ImageView>(R.id.iv_manage_photo_auth_back_small).hide()

            requireView().findViewById<TextView>(R.id.tv_manage_photo_next).show()
            requireView().findViewById<TextView>(R.id.tv_manage_photo_next).text = "重新提交"
            updatePic(bean)

        }
    }

}
