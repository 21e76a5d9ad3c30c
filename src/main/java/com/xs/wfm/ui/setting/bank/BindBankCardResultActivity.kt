/*
 * Screen shown after a card is bound, with the title "bind debit card". Its complete button closes
 * the screen with finish().
 */
package com.xs.wfm.ui.setting.bank

import com.kproduce.roundcorners.RoundButton
import com.xs.template.ext.click
import com.xs.wfm.R
import com.xs.wfm.base.UenLoadingActivity

class BindBankCardResultActivity : UenLoadingActivity() {
    override fun bindLayout(): Int = R.layout.activity_add_bank_result

    override fun initView() {
        setTitleText("绑定借记卡")
        findViewById<RoundButton>(R.id.btn_bind_card_complete).click {
            finish()
        }
    }

}
