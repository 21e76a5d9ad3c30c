/*
 * Shows the withdrawal result screen from activity_withdrawal_result, titled 提现, where tapping
 * btn_complete just closes the activity with finish().
 */
package com.xs.wfm.ui.withdrawal

import android.widget.Button
import com.xs.template.ext.click
import com.xs.wfm.R
import com.xs.wfm.base.UenLoadingActivity

class WithdrawalResultActivity:UenLoadingActivity() {
    override fun initView() {
        setTitleText("提现")
        findViewById<Button>(R.id.btn_complete).click {
            finish()
        }
    }

    override fun bindLayout(): Int {
        return R.layout.activity_withdrawal_result
    }
}
