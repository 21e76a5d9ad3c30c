/*
 * Introduces a merchant whose business information is not yet filled in, showing the nickname,
 * registered phone and registration time from getNoAuthBusinessInfo. The next button opens
 * AgentSmallAuthActivity with the shop id, the type and a process type, then reports RESULT_OK and
 * closes so the caller can react.
 */
package com.xs.wfm.ui.merchants

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.kproduce.roundcorners.RoundButton
import com.xs.template.ext.click
import com.xs.wfm.R
import com.xs.wfm.base.UenLoadingActivity
import com.xs.wfm.ui.agent.small.AgentSmallAuthActivity
import com.zackratos.ultimatebarx.ultimatebarx.UltimateBarX
import org.jetbrains.anko.startActivity

class BusinessInformationInitActivity : UenLoadingActivity() {

    private lateinit var shopId: String

    private lateinit var shopType: String

    private lateinit var viewModel: BusinessInfoViewModel

    override fun initView() {
        hideTitle()
        UltimateBarX.get(this).colorRes(R.color.c484854).applyStatusBar()
        viewModel = ViewModelProvider.AndroidViewModelFactory(application).create(
            BusinessInfoViewModel::class.java
        )
        shopId = intent.getStringExtra(SHOP_ID) ?: ""
        shopType = intent.getStringExtra(SHOP_TYPE) ?: ""

        findViewById<RoundButton>(R.id.btn_next_agent_info).click {
            // Maps shop type "E" to "company_all" and "T" to "small_v"; any other type, including
            // an empty one, sends a null process_type.
            val process = when {
                shopType == "E" -> "company_all"
                shopType == "T" -> "small_v"
                else -> null
            }
            startActivity<AgentSmallAuthActivity>(
                "shopId" to shopId,
                "shopProperty" to shopType,
                "process_type" to process
            )
            // The result is set before finish so that the launching screen receives RESULT_OK.
            setResult(Activity.RESULT_OK)
            finish()
        }
        findViewById<ImageView>(R.id.iv_back).click {
            back()
        }
    }

    override fun initData() {
        super.initData()
        viewModel.getNoAuthBusinessInfo(shopId) {
            findViewById<TextView>(R.id.tv_name_agent_info).text = it?.nickName
            // Kotlin string templates render a null value as the text "null" after the label.
            findViewById<TextView>(R.id.tv_phone_agent_info).text =
                "注册手机号：${it?.mobile}"
            findViewById<TextView>(R.id.tv_time_agent_info).text =
                "注册时间：${it?.createTimes}"
        }
    }

    override fun bindLayout(): Int = R.layout.activity_business_init_information

    /**
     * Intent keys that callers use to pass the shop id and type, which initView reads.
     */
    companion object {
        const val SHOP_ID = "shop_id"
        const val SHOP_TYPE = "shop_type"
    }
}
