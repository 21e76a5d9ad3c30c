/*
 * Form screen for adding a salesman from a phone number, a verification code and a name. Each edit
 * copies its field into SalesmanViewModel and calls checkBtn, and the resulting btnEnabled value
 * switches the next button on or off. The get-code button sends a code once checkPhone passes, and
 * countDown then drives that button's label, color and enabled state. Next copies all three fields
 * again and calls addSalesMan; on success the screen returns RESULT_OK and finishes, and onDestroy
 * stops the countdown.
 */
package com.xs.wfm.ui.salesman

import android.annotation.SuppressLint
import android.app.Activity
import android.text.Editable
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.xs.template.ext.checkPhone
import com.xs.template.ext.click
import com.xs.template.ext.showToast
import com.xs.template.ext.takeTextWithOutSpace
import com.xs.template.utils.EditFormatUtil
import com.xs.wfm.R
import com.xs.wfm.base.UenLoadingActivity
import com.xs.wfm.bean.CommonTextWatcher
import kotlinx.android.synthetic.main.activity_add_salesman.*

@SuppressLint("SetTextI18n")
class AddSalesmanActivity : UenLoadingActivity() {
    private lateinit var viewModel: SalesmanViewModel

    override fun bindLayout(): Int {
        return R.layout.activity_add_salesman
    }

    @SuppressLint("NewApi")
    override fun initView() {
        setTitleText("新增业务员")
        // create makes a new instance each time initView runs; the instance is not held in this
        // activity's ViewModelStore, so it is not kept when the activity is recreated.
        viewModel = ViewModelProvider.AndroidViewModelFactory(application)
            .create(SalesmanViewModel::class.java)
        EditFormatUtil.phoneNumAddSpace(etPhone)
        // customTextWatcher is a property initialised with the activity, so it already exists when
        // initView runs.
        etPhone.addTextChangedListener(customTextWatcher)
        etScanCode.addTextChangedListener(object : CommonTextWatcher {
            override fun afterTextChanged(s: Editable?) {
                viewModel.code.value = s.toString()
                viewModel.checkBtn()
            }

        })
        etName.addTextChangedListener(object : CommonTextWatcher {
            override fun afterTextChanged(s: Editable?) {
                viewModel.name.value = s.toString()
                viewModel.checkBtn()
            }
        })
        click(tvRecviedCode) {
            viewModel.phone.value = takeTextWithOutSpace(etPhone)
            if (checkPhone(viewModel.phone.value)) {
                viewModel.sendVerCode()
            }
        }

        // This observer stays registered regardless of the activity lifecycle. Values 1 to 59 lock
        // the button and show the seconds left, so 42 gives "42 s重新获取" in grey; null, 0 or 60 and
        // above unlock it.
        viewModel.countDown.observeForever {
            if (it != null && it in 1..59) {
                tvRecviedCode.isEnabled = false
                tvRecviedCode.text = "${it} s重新获取"
                tvRecviedCode.setTextColor(resources.getColor(R.color.cB8B8B8))
            } else {
                tvRecviedCode.isEnabled = true
                tvRecviedCode.text = "获取验证码"
                // With an empty phone field, the color stays as it was.
                if (takeTextWithOutSpace(etPhone).isNotEmpty()) {
                    tvRecviedCode.setTextColor(resources.getColor(R.color.cF2564B))
                }
            }
        }

        // The watchers store code and name with any spaces kept, so submission reads all three
        // fields again with spaces removed.
        click(tv_next) {
            viewModel.phone.value = takeTextWithOutSpace(etPhone)
            viewModel.code.value = takeTextWithOutSpace(etScanCode)
            viewModel.name.value = takeTextWithOutSpace(etName)
            viewModel.addSalesMan {
                showToast("绑定成功")
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
        viewModel.btnEnabled.observe(this, Observer {
            tv_next.isEnabled = it
        })
    }


    // While the countdown keeps the button locked, its text stays grey. Otherwise it turns red
    // only at exactly 11 characters once spaces are removed, so "138 0013 8000" counts as 11.
    private val customTextWatcher = object : CommonTextWatcher {
        override fun afterTextChanged(s: Editable?) {
            if (!tvRecviedCode.isEnabled) {
                tvRecviedCode.setTextColor(resources.getColor(R.color.cB8B8B8))
            } else {
                if (takeTextWithOutSpace(etPhone).length == 11) {
                    tvRecviedCode.setTextColor(resources.getColor(R.color.cF2564B))
                } else {
                    tvRecviedCode.setTextColor(resources.getColor(R.color.cB8B8B8))
                }
            }

            viewModel.phone.value = takeTextWithOutSpace(etPhone)
            viewModel.checkBtn()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown when the screen is destroyed.
        viewModel.stopSignInCountdown()
    }
}
