/*
 * Lets the user pick a bank branch from a paged, searchable list and returns the choice to the
 * caller. initView reads the parent bank number and sets up the list. It also adds a scroll
 * listener that loads the next page near the end, and a text watcher that debounces typing through
 * the main-thread handler. Every path ends in getBranchBank, which asks for 20 rows per page for
 * the current searchName and parentBankNo. The shared fields page, hasMore, loading and request
 * keep to one page request at a time and make answers to older requests be ignored.
 */
package com.xs.wfm.ui.common

import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.xs.template.base.BaseAdapter
import com.xs.template.ext.click
import com.xs.template.ext.hide
import com.xs.template.ext.injectViewModel
import com.xs.template.ext.isBlank
import com.xs.template.ext.isNotBlank
import com.xs.template.ext.show
import com.xs.template.utils.lifecycle.VMScope
import com.xs.wfm.R
import com.xs.wfm.base.UenLoadingActivity
import com.xs.wfm.bean.BranchBankData
import com.xs.wfm.bean.BranchBankRequest
import com.xs.wfm.bean.BranchBankRowsResponse
import com.xs.wfm.bean.Page
import com.xs.wfm.ui.setting.bank.BankCardViewModel
import kotlinx.android.synthetic.main.dialog_bank_choose.*

/**
 * 选择支行和父银行的dialog
 */
class ChooseBankBranchActivity : UenLoadingActivity() {

    // Only initView reads this; it picks the branch title with the search box, or the bank title
    // without it.
    private var type: String = "1"

    // Zero-based page index sent with each request. It goes up before a scroll load, goes back
    // down when the current request fails, and returns to 0 when a new search starts.
    private var page = 0

    // Holds both the query sent to the server and the text highlighted in each row, so rows bound
    // after typing use the new text before the reload arrives.
    var searchName = ""

    // Set from the size of each non-empty page, and cleared when an empty page comes back while
    // rows are already shown.
    private var hasMore = true

    /** Whether a page request is on its way; the number of the latest request. */
    private var loading = false
    private var request = 0

    // Filled by injectViewModel in initView, so nothing may touch it before that call.
    @VMScope(scopeName = "bindCard")
    lateinit var viewModel: BankCardViewModel

    // 输入停顿后从第一页重新搜索
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        // Runs 300 ms after the last keystroke; clearing the adapter and resetting page makes the
        // new query start from its first page.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            page = 0
            branchAdapter.clearData()
            getBranchBank()
        }
    }

    /**
     * 适配器
     */
    private val branchAdapter = object : BaseAdapter<BranchBankRowsResponse>() {
        override fun onBindViewHolderImpl(
            holder: BaseAdapter.BaseViewHolder,
            position: Int,
            t: BranchBankRowsResponse
        ) {
            val textBank = holder.getView<TextView>(R.id.tv_item_bank_choose)
            // Only the first match is highlighted. For bankName "ABC Bank East" and searchName
            // "East", indexOf gives 9 and the span covers 9 to 13. A name without the text, or a
            // null name, is shown plain.
            if (isNotBlank(searchName)) {
                val index = t.bankName?.indexOf(searchName) ?: -1
                if (index != -1) {
                    val textStr = SpannableString(t.bankName)
                    textStr.setSpan(
                        //样式
                        ForegroundColorSpan(Color.parseColor("#F2564B")),
                        //起始位置
                        index,
                        //结束位置
                        index + searchName.length,
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE
                    )
                    textBank?.text = textStr
                } else {
                    textBank?.text = t.bankName
                }
            } else {
                textBank?.text = t.bankName
            }

            // A tap stores the branch number and name in the view model and also returns them as
            // the "bankBranch" and "bankBranchName" extras with RESULT_OK, then closes the screen.
            holder.itemView.click {
                viewModel.bankBranch.value = t.bankNo
                viewModel.bankBranchName.value = t.bankName
                val intent = Intent()
                intent.putExtra("bankBranch", t.bankNo)
                intent.putExtra("bankBranchName", t.bankName)
                setResult(RESULT_OK, intent)
                finish()
            }
        }

        override fun getLayoutId(viewType: Int): Int {
            return R.layout.item_bank_choose
        }

    }

    override fun bindLayout(): Int {
        return R.layout.dialog_bank_choose
    }

    override fun initView() {
        hideTitle()
        // Must come before the next line, because viewModel is lateinit and is filled here.
        injectViewModel()
        // Every branch request is limited to this parent bank number, which is null if the caller
        // gave no extra.
        viewModel.parentBankNo.value = intent?.getStringExtra("parentBankNo")
        iv_close.click {
            finish()
        }

        if (type == "1") {
            tv_title_choose_bank.text = "选择所属支行"
            ll_search.show()
        } else {
            tv_title_choose_bank.text = "选择所属银行"
            ll_search.hide()
        }
        val layoutManager = LinearLayoutManager(this)
        rv_choose_bank.layoutManager = layoutManager
        rv_choose_bank.adapter = branchAdapter
        rv_choose_bank.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Loads ahead when the last visible row is within five of the end. With 20 rows,
                // position 15 gives 20 > 20 and waits; position 16 gives 21 > 20 and asks for page
                // 1.
                if (layoutManager.findLastVisibleItemPosition() + 5 > branchAdapter.itemCount) {
                    // Stays false once a short or empty page arrives, so scrolling stops issuing
                    // requests after the last page; one page is asked for at a time.
                    if (hasMore && !loading) {
                        page++
                        getBranchBank()
                    }
                }
            }
        })

        et_bank_choose.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                searchName = s.toString()
                // Removing the pending message before posting a new one means only the last pause
                // in typing starts a search.
                handler.removeMessages(1)
                handler.sendEmptyMessageDelayed(1, 300)
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })

        // First load: page 0 with an empty search.
        getBranchBank()
    }

    private fun getBranchBank() {
        // Only the latest request's answer is shown; an older query's rows are dropped.
        val current = ++request
        loading = true
        // The first lambda handles failure. For the current request it clears loading and undoes
        // the page increment, so the next scroll asks for the same page again; a failure of an
        // older request changes nothing.
        viewModel.getBranchBank(
                BranchBankRequest(
                    BranchBankData(
                        searchName,
                        viewModel.parentBankNo.value
                    ),
                    Page(
                        page,
                        20
                    )
                ),
            { if (current == request) { loading = false; page-- } }
        ) {
            if (current != request) return@getBranchBank
            loading = false
            // An empty answer with nothing listed shows the empty image. An empty answer after
            // earlier pages marks the end and shows a notice.
            if (isBlank(it?.rows)) {
                if (branchAdapter.itemCount == 0) {
                    rv_choose_bank.hide()
                    iv_empty_bank_choose.show()
                } else {
                    showLoading("没有更多了")
                    hasMore = false
                }
            } else {
                // A full page of 20 keeps paging on; a short page, such as 13 rows, stops further
                // scroll loads.
                hasMore = it?.rows?.size == 20

                rv_choose_bank.show()
                iv_empty_bank_choose.hide()
                // Rows are appended, so earlier pages stay on screen; a new search depends on the
                // handler having cleared the adapter first.
                branchAdapter.addData(it?.rows)
            }
        }
    }

    companion object {
        const val TYPE = "type"
        const val TAG = "ChooseBankBranchActivity"
    }
}
