/*
 * Shows and edits a shop's rate settings. The shop id, shop name and an entry tag come from the
 * intent; the view model then fetches rate info, which fills the activity sign-up row, the expiry
 * date and a list of rates per trade type. The list rows, the sign-up toggle and the date picker
 * all write into the one object held in viewModel.rateInfos, and the save button passes control to
 * updateRetRateInfo. The rate and activity rights in the response decide whether rows are editable
 * and whether saving is offered, and the entry tag decides the header styling and the status
 * screen opened afterwards. initData relies on shopId, shopName and viewModel, which initView
 * sets.
 */
package com.xs.wfm.ui.agent.company

import android.graphics.Typeface
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.xs.template.base.BaseAdapter
import com.xs.template.ext.click
import com.xs.template.ext.clickNoDelay
import com.xs.template.ext.drawable
import com.xs.template.ext.hide
import com.xs.template.ext.isBlank
import com.xs.template.ext.setDrawableTop
import com.xs.template.ext.show
import com.xs.template.ext.showToast
import com.xs.template.ext.takeColor
import com.xs.template.utils.DateUtils
import com.xs.wfm.R
import com.xs.wfm.base.H5UrlRouter
import com.xs.wfm.base.UenLoadingActivity
import com.xs.wfm.base.UrlEnum
import com.xs.wfm.bean.CommonTextWatcher
import com.xs.wfm.bean.RateInfoBean
import com.xs.wfm.ui.agent.CommitStatusActivity
import com.xs.wfm.webview.WfmWebviewActivity

import java.math.RoundingMode
import java.util.Date

import kotlinx.android.synthetic.main.activity_agent_company_rate.*
import org.jetbrains.anko.startActivity

class AgentCompanyRateAuthActivity : UenLoadingActivity() {
    /**
     * Set in initView from the intent extras; a missing extra becomes an empty string.
     */
    private lateinit var shopName: String
    private lateinit var shopId: String
    /**
     * Entry tag from the "from" extra; the code acts on company_all, company_single, small_v and
     * small_v_single, and any other value skips every branch that checks it.
     */
    private var fromNext: String? = null
    private lateinit var viewModel: AgentRateViewModel
    /**
     * Set only inside the getRateInfo callback, before adapter.setData, so rows are bound with the
     * fetched rights rather than the default false.
     */
    var rateRights = false//是否有查看及修改权限
    /**
     * Raw right flags from the response; when both are "0" the save button opens the status screen
     * without sending an update.
     */
    var activityRights: String? = null
    var rateRightsStr: String? = null

    /**
     * Binds one RateInfoBean per row; edits are written straight into that bean, so the list in
     * viewModel.rateInfos always holds what the rows show.
     */
    private val adapter = object : BaseAdapter<RateInfoBean>() {
        override fun onBindViewHolderImpl(holder: BaseAdapter.BaseViewHolder, position: Int, t: RateInfoBean) {
            val ll_minus = holder.getView<View>(R.id.ll_minus_item_rate)
            val rl_plus = holder.getView<View>(R.id.rl_plus_item_rate)
            val etCost = holder.getView<EditText>(R.id.et_name_item_rate)
            val tvName = holder.getView<TextView>(R.id.tv_name_item_rate)
            // A recycled row drops the watcher of the item it showed before, so that item's rate
            // is not overwritten by this one's.
            (etCost?.tag as? TextWatcher)?.let { etCost.removeTextChangedListener(it) }
            // The old watcher is already removed and the new one is not yet added, so filling the
            // field here fires no watcher.
            etCost?.setText(t.costRate)
            // The watcher is kept in the view's tag so the next bind of this row can find and
            // remove it.
            etCost?.tag = object : CommonTextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    t.costRate = s.toString()
                    // Every row needs a rate to enable the button.
                    viewModel.enable.value = viewModel.rateInfos.value?.list?.none { it.costRate.isBlank() } == true
                }
            }.also { etCost?.addTextChangedListener(it) }
            // Minus and plus step the rate by 0.01 through controlEt; its setText then fires the
            // watcher above, which re-checks the button.
            ll_minus?.clickNoDelay {
                controlEt(etCost, false, t)
            }
            rl_plus?.clickNoDelay {
                controlEt(etCost, true, t)
            }
            // Without rate rights the row is read-only: the step buttons are hidden and the field
            // is disabled.
            if (rateRights) {
                ll_minus?.show()
                rl_plus?.show()
                etCost?.isEnabled = true
                etCost?.setBackgroundColor(resources.getColor(R.color.cF8F7F7))
            } else {
                ll_minus?.hide()
                rl_plus?.hide()
                etCost?.isEnabled = false
                etCost?.setBackgroundColor(resources.getColor(R.color.white))
            }

            // Maps the trade type code to a label; an unknown code shows an empty name.
            tvName?.text = when (t.tradeType) {
                "01" -> "余额提现"
                "02" -> "新闪支付"
                "03" -> "新闪大额"
                "04" -> "刷卡（借记卡）"
                "05" -> "刷卡（贷记卡）"
                "40" -> "微信扫码收款"
                "33" -> "云闪付"
                "50" -> "支付宝扫码收款"
                else -> ""
            }
        }

        override fun getLayoutId(viewType: Int): Int = R.layout.item_rate_info
    }

    override fun initView() {
        setTitleText("商户费率信息")
        shopId = intent.getStringExtra("shopId") ?: ""
        shopName = intent.getStringExtra("shopName") ?: ""
        fromNext = intent?.getStringExtra("from")
        // The factory's create builds a new instance on each call instead of taking one from the
        // activity's ViewModelStore.
        viewModel = ViewModelProvider.AndroidViewModelFactory(application).create(AgentRateViewModel::class.java)

        // Lights the progress header steps for the multi-step entries; single-step entries hide
        // the header and label the button "保存".
        when (fromNext) {
            "company_all" -> {
                tv_settlement_account.setDrawableTop(drawable(R.drawable.company_2_bright))
                tv_settlement_account.setTextColor(takeColor(R.color.c404040))
                iv_right_2.setImageResource(R.drawable.company_right_bright)
                tv_rate_configuration.setDrawableTop(drawable(R.drawable.company_3_bright))
                tv_rate_configuration.setTextColor(takeColor(R.color.c404040))
            }
            "company_single" -> {
                header_agent_rate.hide()
                btn_agent_rate.setText("保存")
            }
            "small_v" -> {
                tv_settlement_account.hide()
                ll_right_2.hide()
                tv_rate_configuration.setDrawableTop(drawable(R.drawable.company_3_bright))
                tv_rate_configuration.setTextColor(takeColor(R.color.c404040))
            }
            "small_v_single" -> {
                header_agent_rate.hide()
                btn_agent_rate.setText("保存")
            }
        }

        ll_activity_agent_rate.click {
            startActivity<WfmWebviewActivity>("url" to H5UrlRouter.url(UrlEnum.RATE_DESC))
        }

        ll_sign_up_agent_rate.clickNoDelay {
            // Flips actFlag: "1" becomes "0", and any other value, null included, becomes "1". If
            // rateInfos has no value yet, nothing is stored and the icon shows unchecked.
            viewModel.rateInfos.value?.actFlag = if (viewModel.rateInfos.value?.actFlag == "1") "0" else "1"
            iv_check_agent_rate.setBackgroundResource(if (viewModel.rateInfos.value?.actFlag == "1") R.drawable.ic_checked else R.drawable.ic_uncheck)
            viewModel.btnCheck()
        }
        rl_time_agent_rate.click {
            // The picker is only opened here. The text checked next is the text from before the
            // user picks a date; a picked date is shown bold.
            pickDateDialog(tv_time_agent_rate!!, "选择日期")
            if (tv_time_agent_rate.text.isBlank()) {
                tv_time_agent_rate.typeface = Typeface.DEFAULT
                tv_time_agent_rate.invalidate()
            } else {
                tv_time_agent_rate.typeface = Typeface.DEFAULT_BOLD
                tv_time_agent_rate.invalidate()
            }
        }
        btn_agent_rate.click {
            // Both rights "0" means nothing is editable, so the update is skipped; for entries
            // other than small_v and company_all the title and status extras are empty strings.
            if (rateRightsStr == "0" && activityRights == "0") {
                startActivity<CommitStatusActivity>(
                        "title" to when (fromNext) {
                            "small_v" -> "小微商户开通"
                            "company_all" -> "商户信息"
                            else -> ""
                        },
                        "status" to when (fromNext) {
                            "small_v" -> "0"
                            "company_all" -> "1"
                            else -> ""
                        },
                        "shopId" to shopId
                )
                finish()
                return@click
            }

            // Navigation and finish run inside the block passed to updateRetRateInfo;
            // small_v_single only finishes.
            viewModel.updateRetRateInfo {
                when (fromNext) {
                    "company_single" -> startActivity<CommitStatusActivity>("title" to "商户信息", "status" to "2", "shopId" to shopId)
                    "company_all" -> startActivity<CommitStatusActivity>("title" to "商户信息", "status" to "1", "shopId" to shopId)
                    "small_v" -> startActivity<CommitStatusActivity>("title" to "小微商户开通", "status" to "0", "shopId" to shopId)
                    "small_v_single" -> {
                    }
                }
                finish()
            }
        }
        viewModel.enable.observe(this, object : Observer<Boolean> {
            override fun onChanged(t: Boolean?) {
                // A null value disables the button.
                btn_agent_rate.isEnabled = t ?: false
            }
        })

        val layoutManager = LinearLayoutManager(this)
        rv_rate.layoutManager = layoutManager
        rv_rate.adapter = adapter
    }

    override fun bindLayout(): Int = R.layout.activity_agent_company_rate

    override fun initData() {
        super.initData()
        tv_shop_name_agent_rate.text = shopName
        // All screen setup waits for the fetch callback, because it depends on the fetched rights
        // and flags.
        viewModel.getRateInfo(shopId) {
            // Puts shopId on the fetched object that the edits and the update call share.
            viewModel.rateInfos.value?.shopId = shopId
            rateRights = viewModel.rateInfos.value?.rateRights == "1"//是否有查看及修改权限
            rateRightsStr = viewModel.rateInfos.value?.rateRights
            activityRights = viewModel.rateInfos.value?.activityRights
            val actFlag = viewModel.rateInfos.value?.actFlag
            if (rateRights) {
                // Already signed up: the row shows "已报名" and the checkbox is hidden. Otherwise
                // actFlag defaults to "1", so sign-up starts selected.
                if (actFlag == "1") {
                    tv_activity_agent_rate.text = "已报名"
                    iv_check_agent_rate.hide()
                } else {
                    viewModel.rateInfos.value?.actFlag = "1"
                }
                btn_agent_rate.show()
                viewModel.btnCheck()
                tv_time_agent_rate.typeface = Typeface.DEFAULT
                tv_time_agent_rate.invalidate()
                // A blank expiry date leaves the text from the layout.
                if (!viewModel.rateInfos.value?.expiryDate.isBlank()) {
                    tv_time_agent_rate.text = viewModel.rateInfos.value?.expiryDate
                }
            } else {
                // Read-only mode: shows the create date, shows "长期" when there is no expiry, and
                // replaces the date row's click with an empty one so the picker can't open.
                rl_activity_agent_rate.hide()
                btn_agent_rate.hide()
                tv_time_start_desc_agent_rate.hide()
                tv_time_start_agent_rate.show()
                tv_time_start_agent_rate.text = viewModel.rateInfos.value?.createDate
                if (viewModel.rateInfos.value?.expiryDate.isBlank()) {
                    viewModel.rateInfos.value?.expiryDate = "长期"
                }
                tv_time_agent_rate.text = viewModel.rateInfos.value?.expiryDate
                iv_time_agent_rate.hide()
                rl_time_agent_rate.click {
                }
                if (actFlag == "1") {
                    tv_shop_activity_agent_rate.show()
                }
            }
            // An activity right of "0" forces actFlag to "0", overriding the default "1" set
            // above, and hides the sign-up row.
            if (activityRights == "0") {
                viewModel.rateInfos.value?.actFlag = "0"
                rl_activity_agent_rate.hide()
            } else {
                rl_activity_agent_rate.show()
                btn_agent_rate.show()
                iv_check_agent_rate.setBackgroundResource(R.drawable.ic_checked)
            }
            // Set after rateRights is assigned, so each row binds in the right edit state.
            adapter.setData(viewModel.rateInfos.value?.list)
            viewModel.btnCheck()
            // These two entries force the button on after btnCheck; a later change to
            // viewModel.enable still reaches the observer and can turn it off again.
            when (fromNext) {
                "small_v" -> {
                    btn_agent_rate.show()
                    btn_agent_rate.isEnabled = true
                }
                "company_all" -> {
                    btn_agent_rate.show()
                    btn_agent_rate.isEnabled = true
                }
            }
        }
    }

    /**
     * Held in a field so the cancel and confirm buttons inside the picker's custom layout can
     * reach the picker.
     */
    private var pvCustomTime: TimePickerView? = null

    /**
     * Parses the trimmed text, steps it by 0.01 and formats the result with completeZero. For
     * example, "0.35" with add gives 0.36 and then "0.36". Text that isn't a number only shows a
     * toast, and the bean stays unchanged.
     */
    fun controlEt(et: EditText?, add: Boolean, source: RateInfoBean) {
        val s = et?.text?.trim()?.toString()
        val number = s?.toDoubleOrNull()
        if (number != null) {
            source.costRate = completeZero(if (add) {
                number + 0.01
            } else {
                number - 0.01
            })
            // Writing the text back fires the row's watcher, which stores the same value again and
            // re-checks the button.
            et?.setText(source.costRate)
            return
        }
        showToast("无效参数")
    }

    /**
     * Builds a new picker on every call and shows it at once; the result comes back only through
     * onTimeSelect.
     */
    private fun pickDateDialog(tv: TextView, title: String) {
        pvCustomTime = TimePickerBuilder(this, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date?, v: View?) {
                // The field shows year-month-day joined by dashes, and expiryDate stores the same
                // digits with no separators.
                tv.text = DateUtils.date2String(date, "yyyy.MM.dd").replace(".", "-")
                tv.typeface = Typeface.DEFAULT_BOLD
                viewModel.rateInfos.value?.expiryDate = tv.text.toString().replace("-", "")
                viewModel.btnCheck()
            }
        })
                .setLayoutRes(R.layout.pickerview_custom_time) {
                    it.findViewById<TextView>(R.id.tv_title)!!.text = title

                    it.findViewById<TextView>(R.id.tv_bill_cancel)!!.click {
                        pvCustomTime?.dismiss()
                    }
                    it.findViewById<TextView>(R.id.tv_bill_confirm)!!.click {
                        // returnData makes the picker call onTimeSelect with the selected date,
                        // and only then is the picker dismissed.
                        pvCustomTime?.returnData()
                        pvCustomTime?.dismiss()
                    }
                }
                .setType(booleanArrayOf(true, true, true, false, false, false))
                .setTextXOffset(0, 0, 0, 40, 0, -40)
                .setTextColorOut(takeColor(R.color.c999999))
                .setTextColorCenter(takeColor(R.color.c404040))
                .isAlphaGradient(true)
                .build()

        pvCustomTime?.show()
    }

    private fun completeZero(rate: Double): String {
        val stringBuilder = StringBuilder()
        // Rounded to two decimals first, so 0.35 - 0.01 (0.33999999999999997) gives "0.34".
        var ret = rate.toBigDecimal().setScale(2, RoundingMode.HALF_UP).toPlainString()
        if (ret.contains(".")) {
            // Length minus the dot's index counts the dot plus the decimals. For example, "0.34"
            // has length 4 and the dot at 1, which gives 3, so substring(0, 4) keeps "0.34".
            if (ret.length - ret.indexOf(".", 0, false) > 2) {
                // Keeps two decimals; 0.5 gives "0.50" and 2.0 gives "2.00".
                ret = ret.substring(0, ret.indexOf(".", 0, false) + 3)
            } else if (ret.length - ret.indexOf(".", 0, false) == 2) {
                stringBuilder.append("0")
            } else {
                stringBuilder.append("00")
            }

        } else {
            stringBuilder.append(".00")
        }
        return ret + "$stringBuilder"
    }

}
