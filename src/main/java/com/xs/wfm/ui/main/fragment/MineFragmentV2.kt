/*
 * This screen shows the signed-in organisation's profile, wallet balances and a menu of account
 * features. Each menu row opens a screen chosen by its text label. `initView` creates the view
 * model and wires up clicks. `getData` runs on every resume and whenever the page becomes visible
 * while already resumed. It calls two view-model queries, and their success and failure callbacks
 * rebuild the menu and fill in the header and amounts. The profile callback also writes the user's
 * fields into `XsConstant.AppConfig`, and the bank-card row later reads `checkStatus` from there.
 * The salesman role empties the menu and hides the wallet, the menu area and the user-row arrow.
 */
package com.xs.wfm.ui.main.fragment

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.xs.template.UenApp
import com.xs.template.base.BaseAdapter
import com.xs.template.base.BaseFragment
import com.xs.template.ext.click
import com.xs.template.ext.showToast
import com.xs.template.utils.AmountUtil
import com.xs.template.utils.KLog
import com.xs.template.widget.CustomToast
import com.xs.wfm.R
import com.xs.wfm.base.H5UrlRouter
import com.xs.wfm.base.UrlEnum
import com.xs.wfm.base.XsConstant
import com.xs.wfm.bean.ItemMineBean
import com.xs.wfm.ui.auth.AuthActivity
import com.xs.wfm.ui.bill.BillActivity
import com.xs.wfm.ui.main.userinfo.UserInfoActivity
import com.xs.wfm.ui.salesman.SalesmanActivity
import com.xs.wfm.ui.setting.SettingActivity
import com.xs.wfm.ui.setting.bank.BankCardListActivity
import com.xs.wfm.ui.withdrawal.WithdrawalActivity
import com.xs.wfm.util.isSalesmanRole
import com.xs.wfm.webview.WfmWebviewActivity
import com.xs.wfm.widget.CommonDialog

import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity

class MineFragmentV2 : BaseFragment() {

    /**
     * This is set only in `initView`, and only when `activity` is non-null. `getData` reads it
     * without a check, so `initView` must have assigned it first.
     */
    private lateinit var viewModel: MineViewModelV2

    /**
     * These organisation type codes are compared against `orgType` in `getData` to choose the
     * badge and the menu items.
     */
    companion object {
        val ORG_TYPE_PERSON = "01"      // 个人
        val ORG_TYPE_COMPANY = "02"     // 企业
    }

    /**
     * This menu is shown until the first `getData` callback replaces it. Each label must match a
     * branch in the adapter's click handler, because rows are dispatched by their name text.
     */
    private var topMineBeans = arrayListOf(
            ItemMineBean(R.drawable.ic_mine_right_gray, "我的账单", ""),
            ItemMineBean(R.drawable.ic_mine_right_gray, "开票记录", ""),
            ItemMineBean(R.drawable.ic_mine_right_gray, "银行卡", ""),
            ItemMineBean(R.drawable.ic_mine_right_gray, "业务员管理", ""),
            ItemMineBean(R.drawable.ic_mine_right_gray, "关联新闪账号", "")
    )


    override fun getLayoutId() = R.layout.layout_fargment_mine_v2


    /**
     * Rows are bound from `ItemMineBean`, and every click is routed by comparing `t.name` against
     * fixed labels. A name with no matching branch does nothing when tapped.
     */
    private val adapterTop = object : BaseAdapter<ItemMineBean>() {
        override fun getLayoutId(viewType: Int): Int {
            return R.layout.item_mine_v2
        }

        override fun onBindViewHolderImpl(holder: BaseViewHolder, position: Int, t: ItemMineBean) {
            holder.getView<ImageView>(R.id.iv_mine_item)?.setImageResource(t.image)
            holder.getView<TextView>(R.id.tv_mine_item)?.text = t.name
            holder.getView<LinearLayout>(R.id.ll_mine_item)?.let {
                it.click {
                    when (t.name) {
                        "银行卡" -> {
                            // `checkStatus` holds whatever the latest profile response stored in
                            // `AppConfig`. Only "00" opens the bank-card list; any other value,
                            // including null, shows a dialog that offers to start authentication.
                            if (XsConstant.AppConfig.checkStatus == "00") {
                                activity?.startActivity<BankCardListActivity>()

                            } else {
                                activity?.alert("请进行实名认证") {
                                    positiveButton("去认证") {
                                        activity?.startActivity<AuthActivity>()
                                    }
                                    negativeButton("取消") {

                                    }
                                }?.show()
                            }
                        }
                        "关联新闪账号" -> {
                            // The web view gets its address through the "url" extra, resolved by
                            // `H5UrlRouter` from the enum entry.
                            activity?.startActivity<WfmWebviewActivity>(
                                    "url" to H5UrlRouter.url(UrlEnum.BIND_ACCOUNT)
                            )
                        }
                        "我的账单" -> {
                            activity?.startActivity<BillActivity>()
                        }
                        "业务员管理" -> {
                            activity?.startActivity<SalesmanActivity>()
                        }
                        "开票记录" -> {

                            activity?.startActivity<WfmWebviewActivity>(
                                    "url" to H5UrlRouter.url(UrlEnum.INVOICE_RECORD)
                            )
                        }
                        "我的政策" -> {
                            showToast("${t.name}\n${getString(R.string.function_is_develop)}", CustomToast.INFO)

                        }
                    }
                }
            }
        }
    }

    /**
     * `AndroidViewModelFactory.create` builds a new `MineViewModelV2` on each call rather than
     * fetching one from a `ViewModelStore`. So each time `initView` runs, the fragment gets a
     * fresh instance.
     */
    override fun initView(view: View) {

        activity?.let {
            viewModel = ViewModelProvider.AndroidViewModelFactory(it.application).create(MineViewModelV2::class.java)
        }

        initRecyclerView()
        requireView().findViewById<ImageView>(R.id.iv_setting).click {
            activity?.startActivity<SettingActivity>()
        }
        requireView().findViewById<TextView>(R.id.tv_withdrawal).click {
            activity?.startActivity<WithdrawalActivity>()
        }
        requireView().findViewById<LinearLayout>(R.id.ll_mine_user).click {
            // For the salesman role, tapping the user row does nothing, which matches `user_right`
            // being hidden for that role in `getData`.
            if (isSalesmanRole()) return@click
            startActivity(Intent(UenApp.application, UserInfoActivity::class.java))
        }
        requireView().findViewById<TextView>(R.id.tv_user_wallet).click {
            tipsDialog()
        }

    }

    override fun onResume() {
        super.onResume()
        getData()
    }

    /**
     * This covers pager-style visibility changes. The `isResumed` guard skips calls made before
     * `onResume`, which already refreshes the page itself.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && isResumed) {
            getData()
        }
    }

    /**
     * Both requests are sent on each call, and their callbacks update views through
     * `requireView()`.
     */
    private fun getData() {
        viewModel.queryAgentBasicInfo({
            requireView().findViewById<TextView>(R.id.tv_user_name).text = it?.orgName
            requireView().findViewById<TextView>(R.id.tv_user_id).text = it?.orgNo

            // The person menu has four items, leaving out "开票记录"; the company menu has all five.
            // Any other or null `orgType` hides the badge and leaves the current menu unchanged.
            when (it?.orgType) {
                ORG_TYPE_PERSON -> {
                    requireView().findViewById<ImageView>(R.id.iv_org_type).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.iv_org_type).setImageResource(R.drawable.ic_mine_sign_person)
                    topMineBeans = if (isSalesmanRole()) arrayListOf() else arrayListOf(
                            ItemMineBean(com.xs.wfm.R.drawable.ic_mine_right_gray, "我的账单", ""),
                            ItemMineBean(com.xs.wfm.R.drawable.ic_mine_right_gray, "银行卡", ""),
                            ItemMineBean(com.xs.wfm.R.drawable.ic_mine_right_gray, "业务员管理", ""),
                            ItemMineBean(com.xs.wfm.R.drawable.ic_mine_right_gray, "关联新闪账号", "")
                    )
                    adapterTop.setData(topMineBeans)
                }
                ORG_TYPE_COMPANY -> {
                    requireView().findViewById<ImageView>(R.id.iv_org_type).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.iv_org_type).setImageResource(R.drawable.ic_mine_sign_company)
                    topMineBeans = if (isSalesmanRole()) arrayListOf() else arrayListOf(
                            ItemMineBean(com.xs.wfm.R.drawable.ic_mine_right_gray, "我的账单", ""),
                            ItemMineBean(com.xs.wfm.R.drawable.ic_mine_right_gray, "开票记录", ""),
                            ItemMineBean(com.xs.wfm.R.drawable.ic_mine_right_gray, "银行卡", ""),
                            ItemMineBean(com.xs.wfm.R.drawable.ic_mine_right_gray, "业务员管理", ""),
                            ItemMineBean(com.xs.wfm.R.drawable.ic_mine_right_gray, "关联新闪账号", "")
                    )
                    adapterTop.setData(topMineBeans)
                }
                else -> {
                    requireView().findViewById<ImageView>(R.id.iv_org_type).visibility = View.INVISIBLE
                }
            }
            // These global fields are overwritten on every successful response, even with null
            // values. The bank-card click reads `checkStatus` from here.
            XsConstant.AppConfig.userName = it?.userName
            XsConstant.AppConfig.orgName = it?.orgName
            XsConstant.AppConfig.orgType = it?.orgType
            XsConstant.AppConfig.checkStatus = it?.checkStatus
            KLog.d("queryAgentBasicInfo ${it?.checkStatus}")
        }, {
            // If the profile request fails, the full five-item menu is restored, or an empty list
            // for the salesman role.
            topMineBeans = if (isSalesmanRole()) arrayListOf() else arrayListOf(
                    ItemMineBean(com.xs.wfm.R.drawable.ic_mine_right_gray, "我的账单", ""),
                    ItemMineBean(com.xs.wfm.R.drawable.ic_mine_right_gray, "开票记录", ""),
                    ItemMineBean(com.xs.wfm.R.drawable.ic_mine_right_gray, "银行卡", ""),
                    ItemMineBean(com.xs.wfm.R.drawable.ic_mine_right_gray, "业务员管理", ""),
                    ItemMineBean(com.xs.wfm.R.drawable.ic_mine_right_gray, "关联新闪账号", "")
            )
            adapterTop.setData(topMineBeans)
        })

        // This role check runs right after the request is sent, not inside a callback. The wallet
        // section is therefore shown or hidden before any response arrives.
        if (isSalesmanRole()) {
            requireView().findViewById<LinearLayout>(R.id.ll_wallet).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_menu).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.user_right).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_wallet).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_menu).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.user_right).visibility = View.VISIBLE
            // The balance is only requested for non-salesman users, since salesman users never see
            // the wallet.
            viewModel.getOrgAccountBalance({
                // Commas are removed before parsing. For example, "1,234.50" becomes 1234.5, which
                // is above 0, so the text is "¥" plus the formatted amount. A zero, negative or
                // null balance (null counts as 0.00) gets no "¥" prefix.
                requireView().findViewById<TextView>(R.id.tv_remind_money).text =
                        if ((it?.balance?.replace(",", "")?.toDouble()
                                        ?: 0.00) > 0.00) "¥" + AmountUtil.formatAmountWithComma(it?.balance?.replace(",", "")) else AmountUtil.formatAmountWithComma(it?.balance?.replace(",", ""))
                // The available balance follows the same rule with a "可提现余额" label. For example,
                // "0.00" gives the label, a space and the formatted zero, with no currency sign.
                requireView().findViewById<TextView>(R.id.tv_out_money).text =
                        if ((it?.availableBalance?.replace(",", "")?.toDouble()
                                        ?: 0.00) > 0.00) "可提现余额 ¥" + AmountUtil.formatAmountWithComma(it?.availableBalance?.replace(",", "")) else "可提现余额 " + AmountUtil.formatAmountWithComma(it?.availableBalance?.replace(",", ""))
            }, {
                // If the balance request fails, both fields show plain zeros with no currency
                // formatting.
                requireView().findViewById<TextView>(R.id.tv_remind_money).text = "0"
                requireView().findViewById<TextView>(R.id.tv_out_money).text = "可提现余额 0"
            })
        }
    }

    /**
     * This attaches the shared adapter and shows the current `topMineBeans` straight away, so the
     * list is filled before the first response.
     */
    private fun initRecyclerView() {
        val linearLayoutManager = LinearLayoutManager(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.rv_mine).layoutManager = linearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.rv_mine).adapter = adapterTop
        adapterTop.setData(topMineBeans)
    }

    private fun tipsDialog() {
        // The dialog layout comes from this module, but its button ids are looked up in
        // `com.xs.blf.R`. Both buttons only dismiss the dialog.
        CommonDialog(requireActivity(), R.style.UenCommonDialog, R.layout.hint_mine_money_tips)
                .handle { d, v ->
                    v.findViewById<TextView>(com.xs.blf.R.id.tv_cancel)
                            .click({
                                d.dismiss()
                            })

                    v.findViewById<TextView>(com.xs.blf.R.id.tv_confirm)
                            .click({
                                d.dismiss()
                            })
                }
                .show()
    }
}
