/*
 * Shows a paged, searchable list of salesmen with their counts, lets the user unbind one with a
 * remark, and opens a screen to add one. Every full reload goes through the main-thread handler,
 * which resets the page to 1, empties the adapter and fetches again. That message is sent on
 * start, after a pause in typing, after an unbind, and when the add screen returns OK. The scroll
 * listener fetches later pages by raising the page and calling getSalesmanList, guarded by the
 * hasMore and loading flags that the list callback updates. The count labels follow the view
 * model's LiveData, which querySalesManCollect refreshes alongside each reload.
 */
package com.xs.wfm.ui.salesman

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.xs.template.base.BaseAdapter
import com.xs.template.ext.click
import com.xs.template.ext.hide
import com.xs.template.ext.isBlank
import com.xs.template.ext.show
import com.xs.wfm.R
import com.xs.wfm.base.UenLoadingActivity
import com.xs.wfm.bean.AgentBusinessMan
import com.xs.wfm.widget.CommonDialog
import com.zackratos.ultimatebarx.ultimatebarx.UltimateBarX
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * 业务员列表页面
 */
class SalesmanActivity : UenLoadingActivity() {
    lateinit var viewModel: SalesmanViewModel
    /**
     * Cleared once a later page comes back short or empty; while it is false the scroll listener
     * asks for nothing.
     */
    private var hasMore: Boolean = true
    // True while a page request is on its way, so scrolling asks for no other page meanwhile
    private var loading = false
    /**
     * One-based page sent with each request: the scroll listener raises it before fetching, the
     * error callback steps it back, and a reload resets it to 1.
     */
    var page: Int = 1
    lateinit var adapter: BaseAdapter<AgentBusinessMan>
    /**
     * Latest search box text, read by every page request, including the pages fetched on scroll.
     */
    private var searchName: String = ""

    // Reloads the list from the first page
    val handler: Handler = object : Handler(Looper.getMainLooper()) {
        // Any message triggers the reload, since msg.what is not checked; every sender in this
        // class uses 1.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            page = 1
            adapter.clearData()
            getSalesmanList()
        }
    }

    override fun initView() {
        viewModel = ViewModelProvider.AndroidViewModelFactory(application).create(SalesmanViewModel::class.java)
        val operator = UltimateBarX.with(this)
            .transparent()
        operator.applyStatusBar()
        operator.applyNavigationBar()
        hideTitle()
        initRv()
        findViewById<ImageView>(R.id.iv_back).click {
            finish()
        }
        findViewById<EditText>(R.id.et_salesman).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Each keystroke cancels the pending reload and schedules a new one 1000 ms later.
                // Three letters typed within a second therefore give one reload, a second after
                // the last letter.
                searchName = s.toString()
                handler.removeMessages(1)
                handler.sendEmptyMessageDelayed(1, 1000)
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
        // Each label shows the view model's text as delivered, except the unbind count, which gets
        // a prefix.
        viewModel.newCount.observe(this){
            findViewById<TextView>(R.id.tv_new_total_count).text = it
        }
        viewModel.totalCount.observe(this){
            findViewById<TextView>(R.id.tv_total_count).text = it
        }
        viewModel.unbindCount.observe(this){
            findViewById<TextView>(R.id.tv_unbind_total_count).text = "已解绑数：$it"
        }
        findViewById<TextView>(R.id.tv_unbind_total_count).click {
            startActivity<SalesmanUnBindListActivity>()
        }
        // Both add buttons use request code 100, the code onActivityResult checks before
        // refreshing.
        findViewById<TextView>(R.id.tv_add_salesman).click {
            startActivityForResult<AddSalesmanActivity>(100)
        }
        findViewById<Button>(R.id.btn_add_salesman).click {
            startActivityForResult<AddSalesmanActivity>(100)
        }
    }

    override fun initData() {
        super.initData()
        // Counts and the first page are requested separately, and both rely on viewModel having
        // been set in initView.
        viewModel.querySalesManCollect()
        handler.sendEmptyMessage(1)
    }

    /**
     * 获取业务员列表
     */
    fun getSalesmanList() {
        loading = true
        // A failed page is asked for again by the next scroll.
        viewModel.querySalesMan(page, searchName, { loading = false; page-- }){
            loading = false
            // When isBlank reports no rows: on an empty list, the empty view replaces the list; on
            // a later page, the rows stay and paging stops.
            if (it?.rows.isBlank()) {
                if (adapter.itemCount == 0) {
                    findViewById<RecyclerView>(R.id.rv_salesman).hide()
                    findViewById<TextView>(R.id.tv_add_salesman).hide()
                    findViewById<LinearLayout>(R.id.ll_empty_salesman).show()
                } else {
                    showLoading("没有更多了")
                    hasMore = false
                }
            } else {
                findViewById<LinearLayout>(R.id.ll_empty_salesman).hide()
                findViewById<RecyclerView>(R.id.rv_salesman).show()
                findViewById<TextView>(R.id.tv_add_salesman).show()
                // Pages hold 10 rows. A full page of 10 leaves paging on, while a page of 7 marks
                // the end.
                hasMore = it?.rows?.size == 10
                adapter.addData(it?.rows)
            }
        }
    }

    override fun bindLayout(): Int = R.layout.activity_sales_man

    private fun initRv() {
        adapter = object : BaseAdapter<AgentBusinessMan>() {
            override fun onBindViewHolderImpl(holder: BaseViewHolder, position: Int, t: AgentBusinessMan) {
                holder.getView<TextView>(R.id.tv_name_salesman)?.text = t.bussinessManName
                holder.getView<TextView>(R.id.tv_phone_salesman)?.text = "手机号：${t.userName}"
                holder.getView<TextView>(R.id.tv_time_salesman)?.text = "绑定时间：${t.bindTime}"
                holder.getView<View>(R.id.tv_rebind_salesman)?.click {
                    CommonDialog(context, R.style.UenCommonDialog, R.layout.dialog_salesman_unbind)
                            .handle { d, v ->
                                val etSalesman = v.findViewById<EditText>(R.id.et_salesman_unbind)
                                v.findViewById<TextView>(com.xs.blf.R.id.tv_cancel).click {
                                    d.dismiss()
                                }
                                v.findViewById<TextView>(com.xs.blf.R.id.tv_confirm).click {
                                    // The remark typed in the dialog is written onto the row
                                    // object before it goes to unbindSalesMan. On success, the
                                    // counts and the list reload and the dialog closes.
                                    t.remark = etSalesman.text.toString()
                                    viewModel.unbindSalesMan(t) {
                                        viewModel.querySalesManCollect()
                                        handler.sendEmptyMessage(1)
                                        d.dismiss()
                                    }
                                }
                            }.show()
                }
            }

            override fun getLayoutId(viewType: Int): Int {
                return R.layout.item_salesman
            }
        }
        val layoutManager = androidx.recyclerview.widget.LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_salesman).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rv_salesman).adapter = adapter
        findViewById<RecyclerView>(R.id.rv_salesman).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
                // Fetches the next page once the last visible row is within five of the end. With
                // 10 rows, position 5 gives 10 > 10 and waits, while position 6 gives 11 > 10 and
                // requests page 2.
                if (lastVisibleItemPosition + 5 > adapter.itemCount && hasMore && !loading) {
                    page++
                    getSalesmanList()
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result from the add screen refreshes the counts and reloads the list. A
        // cancelled add leaves both unchanged.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            viewModel.querySalesManCollect()
            handler.sendEmptyMessage(1)
        }
    }
}
