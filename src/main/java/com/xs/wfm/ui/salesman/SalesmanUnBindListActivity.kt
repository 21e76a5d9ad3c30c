/*
 * Shows a paged list of salesman unbinding records, with a search box that filters by name. Text
 * changes are debounced through a main-thread Handler, which resets paging and reloads from page
 * 1. Scrolling near the end of the list fetches the next page. Both paths go through queryList,
 * which shares page, hasMore and loading with the scroll listener and either fills the adapter or
 * shows the empty image. initView must run before any query, because it creates the view model
 * that queryList uses.
 */
package com.xs.wfm.ui.salesman

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.xs.template.base.BaseAdapter
import com.xs.template.ext.hide
import com.xs.template.ext.isBlank
import com.xs.template.ext.show
import com.xs.wfm.R
import com.xs.wfm.base.UenLoadingActivity
import com.xs.wfm.bean.AgentBusinessMan
import com.xs.wfm.bean.ListAgentBusinessMan

class SalesmanUnBindListActivity : UenLoadingActivity() {
    private lateinit var viewModel: SalesmanViewModel
    /**
     * Page number of the next request, starting at 1; the scroll listener raises it and a failed
     * request lowers it again.
     */
    private var page = 1
    /**
     * Cleared when a page comes back short or empty, which stops the scroll listener from asking
     * for more.
     */
    private var hasMore = true
    // True while a page request is on its way, so scrolling asks for no other page meanwhile
    private var loading = false
    /**
     * Latest search text, read when the delayed search fires and when later pages are fetched, so
     * paging keeps the same filter.
     */
    private var searchName = ""
    // Runs the delayed search once typing has paused
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // A new search restarts at page 1 and empties the list first, so old rows are not
            // mixed with the new results.
            page = 1
            adapter.clearData()
            queryList(searchName)
        }
    }
    override fun initView() {
        viewModel = ViewModelProvider.AndroidViewModelFactory(application)
            .create(SalesmanViewModel::class.java)
        setTitleText("解绑记录")
        initRv()
        val et = findViewById<EditText>(R.id.et_unbind_salesman)
        et.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                searchName = s.toString()
                // Example: typing two characters 300 ms apart cancels the first pending message,
                // so only one query runs, 1000 ms after the second character.
                handler.removeMessages(1)
                handler.sendEmptyMessageDelayed(1, 1000)
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })
        // The first load runs with an empty key.
        queryList()
    }

    private fun queryList(key: String = "") {
        loading = true
        // A failed page is asked for again by the next scroll.
        viewModel.queryUnbindSalesMan(page,key, { loading = false; page-- }) { it: ListAgentBusinessMan? ->
            loading = false
            if (it?.rows.isBlank()) {
                // An empty first page shows the empty image; an empty later page only tells the
                // user there is no more.
                if (adapter.itemCount == 0) {
                    findViewById<RecyclerView>(R.id.rv_unbind_salesman).hide()
                    findViewById<ImageView>(R.id.iv_empty_unbind_salesman).show()
                } else {
                    showLoading("没有更多了")
                    hasMore = false
                }
            } else {
                findViewById<ImageView>(R.id.iv_empty_unbind_salesman).hide()
                findViewById<RecyclerView>(R.id.rv_unbind_salesman).show()
                // A full page of 10 rows means more may follow
                hasMore = it?.rows?.size == 10
                adapter.addData(it?.rows)
            }
        }
    }

    private val adapter = object : BaseAdapter<AgentBusinessMan>() {
        override fun getLayoutId(viewType: Int) = R.layout.item_unbind_salesman

        override fun onBindViewHolderImpl(
            holder: BaseAdapter.BaseViewHolder,
            position: Int,
            item: AgentBusinessMan
        ) {
            holder.getView<TextView>(R.id.tv_name_salesman)?.text = item.bussinessManName
            holder.getView<TextView>(R.id.tv_phone_salesman)?.text = "手机号：${item.userName}"
            holder.getView<TextView>(R.id.tv_time_unbind_salesman)?.text =
                "解绑时间：${item.unbindTime}"
        }
    }

    private fun initRv() {
        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_unbind_salesman).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rv_unbind_salesman).adapter = adapter
        findViewById<RecyclerView>(R.id.rv_unbind_salesman).addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Load the next page when within 5 items of the end
                if (layoutManager.findLastVisibleItemPosition() + 5 > this@SalesmanUnBindListActivity.adapter.itemCount && hasMore && !loading) {
                    // Raised before the request; the failure callback lowers it back.
                    this@SalesmanUnBindListActivity.page++
                    queryList(searchName)
                }
            }
        })
    }

    override fun bindLayout() = R.layout.activity_unbind_history
}
