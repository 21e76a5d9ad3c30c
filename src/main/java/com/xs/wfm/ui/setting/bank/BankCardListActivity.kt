/*
 * Shows the user's bound bank card, or an empty state with a bind button when none is bound. The
 * view model is created in initView and queried on every onResume, so coming back from
 * BindBankCardActivity reloads the card. The callback switches between the card frame and the
 * empty layout and fills in the card's images and text.
 */
package com.xs.wfm.ui.setting.bank

import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.kproduce.roundcorners.RoundButton
import com.xs.template.ext.click
import com.xs.template.ext.hide
import com.xs.template.ext.show
import com.xs.template.ext.showImage
import com.xs.wfm.R
import com.xs.wfm.base.UenLoadingActivity
import com.xs.wfm.widget.CircleImageView
import com.xs.wfm.widget.RounderImageView
import org.jetbrains.anko.startActivity

class BankCardListActivity : UenLoadingActivity() {
    /**
     * Assigned in initView; reading it in onResume before that assignment throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: BankCardViewModel

    override fun bindLayout(): Int {
        return R.layout.activity_bank_card_list
    }

    override fun initView() {
        setTitleText("银行卡")
        viewModel =
            ViewModelProvider.AndroidViewModelFactory(application).create(BankCardViewModel::class.java)
    }

    override fun onResume() {
        super.onResume()
        // A null result means no card is bound and selects the empty layout.
        viewModel.getBankCardList { bankCard ->
            if (bankCard != null) {
                findViewById<FrameLayout>(R.id.fl_bank_card).show()
                findViewById<LinearLayout>(R.id.ll_empty_bank_list).hide()

                // Only account type "1" may replace its bound card
                if (bankCard.accountType == "1") {
                    setRightTitleText("更换银行卡")
                    setRightClick { startActivity<BindBankCardActivity>() }
                } else {
                    setRightTitleText("")
                }

                // Each image falls back to a local drawable when the card's image value can't be
                // shown.
                findViewById<RounderImageView>(R.id.iv_bg).showImage(bankCard.bGIcons, R.drawable.bg_bank_red)
                findViewById<CircleImageView>(R.id.iv_icon).showImage(bankCard.savePath, R.drawable.bank_card_default_v2)
                findViewById<TextView>(R.id.tv_card_name).text = bankCard.bankName
                // "DC" in any case, such as "dc", gets the savings label; every other value,
                // unknown ones included, gets the credit label.
                findViewById<TextView>(R.id.tv_card_type).text =
                    if (bankCard.cardType.equals("DC", ignoreCase = true)) "储蓄卡" else "信用卡"
                findViewById<TextView>(R.id.tv_card_number).text = bankCard.cardNo
            } else {
                findViewById<LinearLayout>(R.id.ll_empty_bank_list).show()
                findViewById<FrameLayout>(R.id.fl_bank_card).hide()

                // The listener is set again on each resume that finds no card.
                findViewById<RoundButton>(R.id.btn_bind_bank_card).click { startActivity<BindBankCardActivity>() }
            }
        }
    }
}
