/*
 * Shows a results layout under a fixed title for filling in merchant information, and it sets no
 * data itself.
 */
package com.xs.wfm.ui.merchants

import com.xs.wfm.R
import com.xs.wfm.base.UenLoadingActivity

class MerchantInformationResultsActivity : UenLoadingActivity() {
    override fun initView() {
        setTitleText("填写商户信息")
    }

    override fun bindLayout(): Int = R.layout.activity_merchant_information_results

}
