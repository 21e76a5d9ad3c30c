// Stand-in for the in-house select-view library (com.xs.widget), not published: a search box
// with a cancel button, a location row and the list of entries; a tap on an entry selects it.
package com.xs.widget

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.xs.widget.callback.OnCitySelectListener
import com.xs.widget.callback.OnLocationListener
import com.xs.widget.callback.OnSearchListener
import com.xs.widget.model.DataModel

class CitySelectView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val searchEdit = EditText(context)
    private val cancelText = TextView(context)
    private val locationText = TextView(context)
    private val listView = ListView(context)
    private val adapter = ArrayAdapter<String>(context, android.R.layout.simple_list_item_1)

    private var items: List<DataModel> = emptyList()
    private var locationModel: DataModel? = null
    private var citySelectListener: OnCitySelectListener? = null
    private var locationListener: OnLocationListener? = null
    private var searchListener: OnSearchListener? = null

    init {
        orientation = VERTICAL
        val padding = (12 * resources.displayMetrics.density).toInt()

        val searchRow = LinearLayout(context)
        searchRow.orientation = HORIZONTAL
        searchRow.gravity = Gravity.CENTER_VERTICAL
        searchEdit.setSingleLine()
        searchRow.addView(searchEdit, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        cancelText.text = "取消"
        cancelText.setPadding(padding, padding, padding, padding)
        searchRow.addView(cancelText)
        addView(searchRow, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

        locationText.setPadding(padding, padding, padding, padding)
        locationText.setTextColor(Color.DKGRAY)
        locationText.visibility = GONE
        addView(locationText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

        listView.adapter = adapter
        addView(listView, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))

        cancelText.setOnClickListener { citySelectListener?.onSelectCancel() }
        locationText.setOnClickListener {
            val located = locationModel
            if (located != null) {
                citySelectListener?.onCitySelect(located)
            } else {
                locationListener?.onLocation()
            }
        }
        listView.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            citySelectListener?.onCitySelect(items[position])
        }
        searchEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                searchListener?.onFuzzySearch(s?.toString() ?: "")
            }
        })
    }

    /** The hint of the search box. */
    fun setSearchTips(tips: String) {
        searchEdit.hint = tips
    }

    fun setOnCitySelectListener(listener: OnCitySelectListener) {
        citySelectListener = listener
    }

    /** Also shows the location row, "定位" until bindData gives a located entry. */
    fun setOnLocationListener(listener: OnLocationListener) {
        locationListener = listener
        updateLocationRow()
    }

    fun setSearchListener(listener: OnSearchListener) {
        searchListener = listener
    }

    /** Lists hotData (if any) first, then allData; location fills the location row. */
    fun bindData(allData: List<DataModel>, hotData: List<DataModel>?, location: DataModel?) {
        items = (hotData ?: emptyList()) + allData
        locationModel = location
        adapter.clear()
        adapter.addAll(items.map { it.bankName ?: "" })
        updateLocationRow()
    }

    private fun updateLocationRow() {
        val located = locationModel
        locationText.visibility = if (located != null || locationListener != null) VISIBLE else GONE
        locationText.text = located?.bankName ?: "定位"
    }
}
