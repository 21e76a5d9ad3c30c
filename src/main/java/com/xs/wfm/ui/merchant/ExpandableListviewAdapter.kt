/*
 * Backs an expandable list with one of four date-keyed lists, chosen by iQueryBillDetail.uiType at
 * every call, so one adapter serves all four tabs. The set methods replace a list for a new query
 * and the append methods add a page; both refresh the view. Group views show the date and a
 * formatted total. Child views show the direct and team figures. Taps go back to iQueryBillDetail
 * as either a detail query or a group click. expandGroupMap and receivedDataMap are filled from
 * outside and read here at bind time, keyed by group position.
 */
package com.xs.wfm.ui.merchant

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.TextView
import com.xs.wfm.R
import com.xs.wfm.bean.QeryTransNumResponseItemBean
import com.xs.wfm.bean.QueryPageDataResponseItemBean
import com.xs.wfm.bean.QueryPageDataResponseResponseItemBean
import com.xs.wfm.bean.QueryPayeeBillResponseItemBean
import com.xs.wfm.bean.SelectDeviceBindResonseItemBean
import com.xs.wfm.util.isSalesmanRole

/**
 * Date rows of the merchant data analysis screen; which of the four lists is shown follows
 * iQueryBillDetail.uiType (0 交易额, 1 交易笔数, 2 商户新增, 3 终端绑定次数).
 *
 * - 0: a row expands (by the list view itself) into its 直属/团队 amounts; tapping one of those
 *   asks the screen for the per-channel detail (type "1" direct, "2" team).
 * - 2: a row tap goes to the screen (onGroupClicked), which fetches the direct/team split once
 *   into receivedDataMap and expands the row to show it.
 * - 1 and 3: rows only, nothing to expand.
 */
class ExpandableListviewAdapter(
    private val context: Context,
    private val iQueryBillDetail: IQueryBillDetail
) : BaseExpandableListAdapter() {

    /**
     * Expanded state per group position, kept by the screen's expand/collapse listeners.
     */
    val expandGroupMap: MutableMap<Int, Boolean> = HashMap()

    /**
     * Direct/team split per group position (uiType 2).
     */
    val receivedDataMap: MutableMap<Int, QueryPageDataResponseResponseItemBean?> = HashMap()

    /**
     * All four lists are kept at once. Changing uiType changes what every count, getter and view
     * returns on the next refresh, without reloading.
     */
    private val payeeBills = mutableListOf<QueryPayeeBillResponseItemBean>()
    private val transNums = mutableListOf<QeryTransNumResponseItemBean>()
    private val newMerchants = mutableListOf<QueryPageDataResponseItemBean>()
    private val deviceBinds = mutableListOf<SelectDeviceBindResonseItemBean>()

    fun setPayeeBills(list: List<QueryPayeeBillResponseItemBean>?) = replace(payeeBills, list)
    fun appendPayeeBills(list: List<QueryPayeeBillResponseItemBean>?) = append(payeeBills, list)
    fun setTransNums(list: List<QeryTransNumResponseItemBean>?) = replace(transNums, list)
    fun appendTransNums(list: List<QeryTransNumResponseItemBean>?) = append(transNums, list)
    fun setNewMerchants(list: List<QueryPageDataResponseItemBean>?) = replace(newMerchants, list)
    fun appendNewMerchants(list: List<QueryPageDataResponseItemBean>?) = append(newMerchants, list)
    fun setDeviceBinds(list: List<SelectDeviceBindResonseItemBean>?) = replace(deviceBinds, list)
    fun appendDeviceBinds(list: List<SelectDeviceBindResonseItemBean>?) = append(deviceBinds, list)

    /**
     * target is emptied even when list is null, so a null first page clears the rows.
     */
    private fun <T> replace(target: MutableList<T>, list: List<T>?) {
        target.clear()
        list?.let { target.addAll(it) }
        notifyDataSetChanged()
    }

    /**
     * A null page adds nothing but still refreshes the view.
     */
    private fun <T> append(target: MutableList<T>, list: List<T>?) {
        list?.let { target.addAll(it) }
        notifyDataSetChanged()
    }

    /**
     * An unknown uiType gives no rows at all.
     */
    private fun currentList(): List<Any> = when (iQueryBillDetail.uiType) {
        0 -> payeeBills
        1 -> transNums
        2 -> newMerchants
        3 -> deviceBinds
        else -> emptyList()
    }

    /**
     * Date shown on a row; the list dates use '.', one '.' meaning a month.
     */
    private fun tradeDateOf(groupPosition: Int): String = when (val item = getGroup(groupPosition)) {
        is QueryPayeeBillResponseItemBean -> item.tradeDate ?: ""
        is QeryTransNumResponseItemBean -> item.tradeDate ?: ""
        is QueryPageDataResponseItemBean -> item.tradeDate ?: ""
        is SelectDeviceBindResonseItemBean -> item.createTime ?: ""
        else -> ""
    }

    /**
     * A year.month string has one '.' and gives "month"; a year.month.day string gives "day".
     */
    private fun dateUnitOf(tradeDate: String) =
        if (TimePickManager.countChar(tradeDate, '.') == 1) "month" else "day"

    override fun getGroupCount(): Int = currentList().size

    /**
     * uiType 0 always has two children, read from the group bean itself. uiType 2 has none until
     * receivedDataMap holds this position, so a row expanded before its data arrives shows nothing
     * under it.
     */
    override fun getChildrenCount(groupPosition: Int): Int = when (iQueryBillDetail.uiType) {
        0 -> 2
        // A salesman has no team, so only the direct count is shown.
        2 -> if (receivedDataMap[groupPosition] == null) 0 else if (isSalesmanRole()) 1 else 2
        else -> 0
    }

    override fun getGroup(groupPosition: Int): Any = currentList()[groupPosition]

    /**
     * For uiType 0 the child is the group bean itself; getChildView picks mercTotalAmount or
     * groupTotalAmount by childPosition.
     */
    override fun getChild(groupPosition: Int, childPosition: Int): Any? = when (iQueryBillDetail.uiType) {
        0 -> getGroup(groupPosition)
        2 -> receivedDataMap[groupPosition]
        else -> null
    }

    override fun getGroupId(groupPosition: Int): Long = groupPosition.toLong()

    override fun getChildId(groupPosition: Int, childPosition: Int): Long = childPosition.toLong()

    /**
     * Ids are plain positions, which change whenever the lists change, so they cannot be reported
     * as stable.
     */
    override fun hasStableIds(): Boolean = false

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean = true

    override fun getGroupView(
        groupPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        // A recycled view keeps its old texts and listener, so every field and the click state
        // below are set again on each bind.
        val view = convertView
            ?: LayoutInflater.from(context).inflate(R.layout.item_expandable_group, parent, false)
        val tradeDate = tradeDateOf(groupPosition)
        view.findViewById<TextView>(R.id.tv_group_date).text = tradeDate
        // A null total shows as "0", so a null orderNumber renders "0笔".
        view.findViewById<TextView>(R.id.tv_group_value).text =
            when (val item = getGroup(groupPosition)) {
                is QueryPayeeBillResponseItemBean -> "¥${item.totalAmount ?: "0"}"
                is QeryTransNumResponseItemBean -> "${item.orderNumber ?: "0"}笔"
                is QueryPageDataResponseItemBean -> "${item.total ?: "0"}户"
                is SelectDeviceBindResonseItemBean -> "${item.bindNumber ?: "0"}次"
                else -> ""
            }
        val arrow = view.findViewById<ImageView>(R.id.iv_group_arrow)
        val uiType = iQueryBillDetail.uiType
        // The arrow appears only for the two types whose rows can expand.
        arrow.visibility = if (uiType == 0 || uiType == 2) View.VISIBLE else View.GONE
        // The arrow follows expandGroupMap rather than isExpanded, so it shows whatever the screen
        // last recorded for this position.
        arrow.setImageResource(
            if (expandGroupMap[groupPosition] == true) android.R.drawable.arrow_up_float
            else android.R.drawable.arrow_down_float
        )
        if (uiType == 2) {
            // A clickable row view takes the tap itself, so for uiType 2 the list view does not
            // expand the row on its own.
            view.setOnClickListener { iQueryBillDetail.onGroupClicked(groupPosition, tradeDate) }
        } else {
            // Leaves the tap to the list view, which expands the row itself (uiType 0).
            view.setOnClickListener(null)
            // setOnClickListener marks the view clickable even when given null. The flag is
            // cleared afterwards so a recycled uiType 2 row does not keep taking taps.
            view.isClickable = false
        }
        return view
    }

    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        val view = convertView
            ?: LayoutInflater.from(context).inflate(R.layout.item_expandable_child, parent, false)
        val title = view.findViewById<TextView>(R.id.tv_child_title)
        val value = view.findViewById<TextView>(R.id.tv_child_value)
        when (val child = getChild(groupPosition, childPosition)) {
            is QueryPayeeBillResponseItemBean -> {
                // The date is read from the group, since the child bean for uiType 0 is the same
                // row.
                val tradeDate = tradeDateOf(groupPosition)
                if (childPosition == 0) {
                    title.text = "直属交易额"
                    value.text = "¥${child.mercTotalAmount ?: "0"}"
                } else {
                    title.text = "团队交易额"
                    value.text = "¥${child.groupTotalAmount ?: "0"}"
                }
                val type = if (childPosition == 0) "1" else "2"
                view.setOnClickListener {
                    // The second child of a year.month row sends ("month", that date, "2").
                    iQueryBillDetail.queryBillDetail(dateUnitOf(tradeDate), tradeDate, type)
                }
            }
            is QueryPageDataResponseResponseItemBean -> {
                if (childPosition == 0) {
                    title.text = "直属用户"
                    value.text = child.ownCount ?: "0"
                } else {
                    title.text = "团队"
                    value.text = child.teamCount ?: "0"
                }
                // The count rows carry no action, and clearing clickable again undoes what
                // setOnClickListener(null) sets.
                view.setOnClickListener(null)
                view.isClickable = false
            }
            else -> {
                // With no child bean, the recycled texts are blanked.
                title.text = ""
                value.text = ""
            }
        }
        return view
    }
}
