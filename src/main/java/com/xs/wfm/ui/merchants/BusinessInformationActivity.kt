/*
 * Shows one merchant's business details and opens screens to edit its basic information, rate,
 * settlement account and terminals. initView reads shop_id and shop_type from the intent, builds a
 * BusinessInfoViewModel and asks queryVerifyDetailInfoV2 for the settlement account type and
 * whether terminal management is offered. initData then fills the header from
 * getNoAuthBusinessInfo. Both callbacks write fields that the click handlers read later, so a tap
 * before a callback has run passes the starting value. initData uses viewModel and shopId set in
 * initView, so it depends on initView running first.
 */
package com.xs.wfm.ui.merchants

import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.kproduce.roundcorners.RoundRelativeLayout
import com.kproduce.roundcorners.RoundTextView
import com.xs.template.ext.click
import com.xs.template.ext.hide
import com.xs.template.ext.isBlank
import com.xs.template.ext.show
import com.xs.wfm.R
import com.xs.wfm.base.UenLoadingActivity
import com.xs.wfm.ui.agent.company.AgentCompanyAuthSettlementActivity
import com.xs.wfm.ui.agent.company.AgentCompanyRateAuthActivity
import com.xs.wfm.ui.agent.verify.ChangeVerifyInfoActivity
import com.xs.wfm.ui.terminal.TerminalManagementActivity
import com.zackratos.ultimatebarx.ultimatebarx.UltimateBarX
import com.zackratos.ultimatebarx.ultimatebarx.addStatusBarTopPadding
import org.jetbrains.anko.startActivity

class BusinessInformationActivity : UenLoadingActivity() {

    /**
     * Falls back to an empty string when the intent lacks shop_id, so it is set once initView has
     * run.
     */
    private lateinit var shopId: String

    /**
     * Empty until the getNoAuthBusinessInfo callback in initData assigns it.
     */
    private var shopName = ""

    private lateinit var shopType: String


    private lateinit var viewModel: BusinessInfoViewModel
    /**
     * Null until the queryVerifyDetailInfoV2 callback runs; the settlement row's click passes
     * whatever it holds at that moment.
     */
    private var settleAccountType: String? = null

    override fun initView() {
        val operator = UltimateBarX.with(this)
            .transparent()
        operator.applyStatusBar()
        operator.applyNavigationBar()


        findViewById<RelativeLayout>(R.id.ll_biz_bg)
            .addStatusBarTopPadding()
        hideTitle()
        viewModel = ViewModelProvider.AndroidViewModelFactory(application).create(
            BusinessInfoViewModel::class.java
        )
        shopId = intent.getStringExtra("shop_id") ?: ""
        shopType = intent.getStringExtra("shop_type") ?: ""

        // Only shop type "E" keeps the settlement account row; any other type, including an empty
        // one, hides it.
        if (shopType != "E") {
            findViewById<RoundRelativeLayout>(R.id.rl_settlement_account_information).hide()
        }

        viewModel.queryVerifyDetailInfoV2(shopId, shopType) {
            settleAccountType = it?.settleAccountType
            // A spot check status of "1" shows terminal management for any shop type; otherwise
            // only a non-"E" shop with apply status "3" gets it. For example, type "T" with apply
            // status "3" shows the row, while type "E" with the same status hides it; a null
            // result hides it.
            if (it?.spotCheckStatus == "1" || (shopType != "E" && it?.applyStatus == "3")) {
                findViewById<RoundRelativeLayout>(R.id.rl_terminal_management).show()
            } else {
                findViewById<RoundRelativeLayout>(R.id.rl_terminal_management).hide()
            }
        }






        findViewById<RoundRelativeLayout>(R.id.rl_merchant_basic_information).click {
            startActivity<ChangeVerifyInfoActivity>("shopId" to shopId, "shopProperty" to shopType)
        }

        findViewById<RoundRelativeLayout>(R.id.rl_merchant_rate_information).click {
            // Type "E" opens the rate screen in "company_single" mode, and every other type in
            // "small_v_single".
            val from = if (shopType == "E") "company_single" else "small_v_single"
            startActivity<AgentCompanyRateAuthActivity>(
                "shopId" to shopId,
                "shopName" to shopName,
                "from" to from
            )
        }
        findViewById<RoundRelativeLayout>(R.id.rl_settlement_account_information).click {
            startActivity<AgentCompanyAuthSettlementActivity>(
                "shopId" to shopId,
                "settleAccountType" to settleAccountType
            )
        }
        findViewById<RoundRelativeLayout>(R.id.rl_terminal_management).click {
            startActivity<TerminalManagementActivity>(
                "shopId" to shopId
            )
        }
        findViewById<ImageView>(R.id.iv_update_agent_info).click { }

        findViewById<ImageView>(R.id.iv_back).click {
            back()
        }
    }

    override fun initData() {
        super.initData()
        viewModel.getNoAuthBusinessInfo(shopId) {
            shopName = it?.shopName ?: ""
            findViewById<TextView>(R.id.tv_name_agent_info).text = shopName
            if (it?.busLicScope.isBlank()) {
                findViewById<RoundTextView>(R.id.tv_type_agent_info).hide()
            } else {
                findViewById<RoundTextView>(R.id.tv_type_agent_info).text = it?.busLicScope
            }
            findViewById<TextView>(R.id.tv_company_name_agent_info).text = it?.busLicName
            findViewById<TextView>(R.id.tv_address_agent_info).text = it?.busLicAddress
            // Reads the view's text back after assignment, so a null address is checked the same
            // way as a blank one.
            if (findViewById<TextView>(R.id.tv_address_agent_info).text.isBlank()) {
                findViewById<TextView>(R.id.tv_address_agent_info).hide()
            }

        }
    }

    override fun bindLayout(): Int = R.layout.activity_business_information
}
