/*
 * Shows a searchable list of banks and returns the one the user picks to the caller. initView
 * reads the launch extras and makes the first query. The search listener reruns the same query
 * with the typed text. Both queries go through the view model to querySuccessCallback, which
 * converts the response rows and binds them to the list. Picking a row sets RESULT_OK with the
 * chosen DataModel under "model" and finishes, and cancelling finishes with no result set.
 */
package com.xs.wfm.ui.card

import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import com.xs.template.utils.KLog
import com.xs.wfm.R
import com.xs.wfm.base.UenLoadingActivity
import com.xs.wfm.bean.BranchBankData
import com.xs.wfm.bean.BranchBankRequest
import com.xs.wfm.bean.BranchBankResponse
import com.xs.wfm.bean.Page
import com.xs.widget.callback.OnCitySelectListener
import com.xs.widget.callback.OnLocationListener
import com.xs.widget.callback.OnSearchListener
import com.xs.widget.model.DataModel
import kotlinx.android.synthetic.main.activity_select_city.*

class SelfSelectCityActivity : UenLoadingActivity() {
    private lateinit var viewModel: AddPubCardViewModel

    // BANK_TYPE and BANK_NO are extra keys read in initView; BANK_TYPE takes one of the two
    // bank-type constants.
    companion object {
        // 银行类型 总行 支行
        const val BANK_TYPE_HEAD = 0
        const val BANK_TYPE_BRANCH = 1

        const val BANK_TYPE  = "BANK_TYPE"
        const val BANK_NO  = "BANK_NO"

        /**
         * Puts only the "type" extra, so a launch through here falls back to BANK_TYPE_HEAD and an
         * empty bank number.
         */
        fun start(context: Context, type: Int) {
            context.startActivity(Intent(context,SelfSelectCityActivity::class.java).apply {
                putExtra("type", type)
            })
        }
    }

    override fun bindLayout(): Int {
        return R.layout.activity_select_city
    }

    override fun initView() {
        // Built straight from the factory, so each initView call gets a new instance that the
        // activity's ViewModelStore does not hold.
        viewModel = ViewModelProvider.AndroidViewModelFactory(application).create(
            AddPubCardViewModel::class.java)
        // type, bankType and bankNo are captured once here and reused unchanged by every later
        // search query.
        val type = intent.getIntExtra("type", 3)
        val bankType = intent.getIntExtra(BANK_TYPE, BANK_TYPE_HEAD)
        val bankNo = intent.getStringExtra(BANK_NO)?:""
        citySelectView?.setSearchTips("搜索")

        queryBank(type,bankType,bankNo)

        citySelectView?.setOnCitySelectListener(object : OnCitySelectListener {
            override fun onCitySelect(dataModel: DataModel) {
                KLog.e(TAG, "你点击了：" + dataModel.bankName + "\n" + dataModel.extra)
                Intent().apply {
                    putExtra("model", dataModel)
                    setResult(RESULT_OK, this)
                }
                finish()
            }

            // No setResult call, so the caller receives the platform default RESULT_CANCELED.
            override fun onSelectCancel() {
                finish()
            }

        })
        citySelectView?.setOnLocationListener(object : OnLocationListener {
            override fun onLocation() {

            }

        })

        citySelectView?.setSearchListener(object : OnSearchListener {
            // Reruns the current query with the typed text as the bank name, passing loading as
            // false.
            override fun onFuzzySearch(items: String) {
                queryBank(type, bankType, bankNo,items, false)
            }
        })
    }

    private fun querySuccessCallback(type: Int,data: BranchBankResponse) {
        var banks = mutableListOf<DataModel>()
        // A null rows list binds an empty list. Each row keeps only its name, number, code and
        // parent number.
        for (item in data.rows ?: emptyList()) {
            banks.add(DataModel(item.bankName,item.bankNo,item.bankCode,item.parentBankNo))
        }
        // Binding is posted to the UI thread, whichever thread the view model calls back on.
        runOnUiThread {
            citySelectView?.bindData(banks, null, null)
        }
    }

    // A bankType other than the two constants queries nothing and leaves the title unchanged. Each
    // call, including every search, sets the title again.
    private fun queryBank(type: Int, bankType: Int, bankNo: String,bankName: String = "", loading: Boolean = true) {
        // 选择银行
        if (bankType == BANK_TYPE_HEAD) {
            setTitleText("选择银行")
            viewModel.queryBankInfoTmpAll(loading,
                BranchBankRequest(
                    BranchBankData(
                        bankName, ""
                    ), Page(0, 200)
            )){ data ->
                querySuccessCallback(type,data)
            }
        }

        // 选择支行
        if (bankType == BANK_TYPE_BRANCH) {
            setTitleText("选择支行")
            // Differs from the head-bank query only in passing bankNo, the number of the parent
            // bank whose branches are wanted.
            viewModel.queryBranchBankInfoAll(loading,
                BranchBankRequest(
                    BranchBankData(
                        bankName, bankNo
                    ), Page(0, 200)
            )) { data ->
                querySuccessCallback(type,data)
            }
        }
    }
}
