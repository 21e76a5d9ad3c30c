// Stand-in for the in-house talnevel utilslib (com.talnevel.utilslib), not published:
// a bottom dialog that picks province, city, county and (optionally) town level by level.
package com.talnevel.utilslib.widget.selAddress.view

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.talnevel.utilslib.widget.selAddress.model.Address
import com.talnevel.utilslib.widget.selAddress.model.IAddressCallback
import com.talnevel.utilslib.widget.selAddress.model.IAddressModel

class SelectAddressPop : DialogFragment() {

    private var addressModel: IAddressModel? = null
    private var listener: ((Address?, Address?, Address?, Address?) -> Unit)? = null
    private var showTown = true

    /** The picked region of each level: province, city, county, town. */
    private val selected = arrayOfNulls<Address>(4)
    private var level = 0
    private var items: List<Address> = emptyList()
    private var request = 0

    private var tabs: List<TextView> = emptyList()
    private var adapter: ArrayAdapter<String>? = null

    fun setAddressModel(addressModel: IAddressModel) {
        this.addressModel = addressModel
    }

    fun setAddress(province: Address?, city: Address?, county: Address?) {
        setAddress(province, city, county, null)
    }

    fun setAddress(province: Address?, city: Address?, county: Address?, town: Address?) {
        selected[0] = province
        selected[1] = city
        selected[2] = county
        selected[3] = town
    }

    /** false ends the choice at the county. */
    fun setTown(showTown: Boolean) {
        this.showTown = showTown
    }

    /** Gets province, city, county and town (null when not picked) once the last level is picked. */
    fun setListener(listener: (Address?, Address?, Address?, Address?) -> Unit) {
        this.listener = listener
    }

    private val lastLevel: Int
        get() = if (showTown) 3 else 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val density = context.resources.displayMetrics.density
        val padding = (12 * density).toInt()
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.setBackgroundColor(Color.WHITE)

        val tabRow = LinearLayout(context)
        tabRow.orientation = LinearLayout.HORIZONTAL
        tabs = (0..lastLevel).map { tabLevel ->
            TextView(context).apply {
                setPadding(padding, padding, padding, padding)
                setOnClickListener { if (tabLevel == 0 || selected[tabLevel - 1] != null) loadLevel(tabLevel) }
                tabRow.addView(this)
            }
        }
        root.addView(tabRow)

        val listView = ListView(context)
        val adapter = object : ArrayAdapter<String>(context, android.R.layout.simple_list_item_1) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent) as TextView
                val picked = selected[level]?.code
                view.setTextColor(if (picked != null && picked == items[position].code) COLOR_PICKED else Color.DKGRAY)
                return view
            }
        }
        this.adapter = adapter
        listView.adapter = adapter
        listView.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ -> onPicked(items[position]) }
        root.addView(listView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (360 * density).toInt()))

        // A prefilled address opens at its deepest level, with its region marked.
        var start = 0
        while (start < lastLevel && selected[start] != null && selected[start + 1] != null) {
            start++
        }
        loadLevel(start)
        return root
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let {
            it.setGravity(Gravity.BOTTOM)
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    private fun onPicked(address: Address) {
        if (selected[level]?.code != address.code) {
            for (i in level + 1 until selected.size) {
                selected[i] = null
            }
        }
        selected[level] = address
        if (level == lastLevel) {
            finishPick()
        } else {
            loadLevel(level + 1)
        }
    }

    private fun finishPick() {
        listener?.invoke(selected[0], selected[1], selected[2], if (showTown) selected[3] else null)
        dismissAllowingStateLoss()
    }

    /** Shows the regions of newLevel under the region picked one level up. */
    private fun loadLevel(newLevel: Int) {
        val parent = if (newLevel == 0) ROOT else selected[newLevel - 1]
        val thisRequest = ++request
        addressModel?.getAddress(newLevel, parent, object : IAddressCallback {
            override fun onAddressResp(addressList: List<Address>) {
                if (thisRequest != request) return
                if (addressList.isEmpty() && newLevel > 0) {
                    // The region above has no subdivisions: the choice ends there.
                    finishPick()
                    return
                }
                level = newLevel
                items = addressList
                adapter?.clear()
                adapter?.addAll(addressList.map { it.name ?: "" })
                updateTabs()
            }

            override fun onError(e: Exception) {
                if (thisRequest != request) return
                context?.let { Toast.makeText(it, e.message, Toast.LENGTH_SHORT).show() }
            }
        })
    }

    private fun updateTabs() {
        for (i in tabs.indices) {
            val tab = tabs[i]
            tab.visibility = if (i <= level) View.VISIBLE else View.GONE
            tab.text = selected[i]?.name ?: "请选择"
            tab.setTextColor(if (i == level) COLOR_PICKED else Color.DKGRAY)
        }
    }

    companion object {
        /** The parent of the provinces, sent when the province list is loaded. */
        @JvmField
        val ROOT = Address("0", "中国")

        private const val COLOR_PICKED = 0xFFF2564B.toInt()
    }
}
