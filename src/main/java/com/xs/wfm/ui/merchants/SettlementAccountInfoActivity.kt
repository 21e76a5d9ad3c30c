/*
 * Shows the settlement account layout under a fixed title asking for the operator's real-name
 * details, and it sets no data itself.
 */
package com.xs.wfm.ui.merchants

import com.xs.wfm.R
import com.xs.wfm.base.UenLoadingActivity

class SettlementAccountInfoActivity : UenLoadingActivity() {
    override fun initView() {
        setTitleText("填写经营者实名信息")
    }

    override fun bindLayout(): Int = R.layout.activity_settlement_account_info

}
