/*
 * Lists the payment and broadcast terminals bound to one shop, and lets the user add terminals by
 * scanning or typing a serial number, confirm a bind, or unbind a terminal. initView builds the
 * view model, reads the shop id, sets up the two tabs and lists, and then loads once. The selected
 * tab's tag is kept in `type`. requestTerminal reads `type` to decide which filter and adapter get
 * the shared query result. Every successful bind or unbind calls requestTerminal again. A scan
 * launched with request code 100 comes back through onActivityResult as a prefilled edit dialog.
 */
package com.xs.wfm.ui.terminal

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.tabs.TabLayout
import com.talnevel.zxing.client.android.ScanConfig
import com.xs.template.base.BaseAdapter
import com.xs.template.ext.click
import com.xs.template.ext.hide
import com.xs.template.ext.show
import com.xs.template.ext.showToast
import com.xs.template.ext.takeColor
import com.xs.template.widget.CustomToast
import com.xs.wfm.R
import com.xs.wfm.base.UenLoadingActivity
import com.xs.wfm.bean.ShopIdRequest
import com.xs.wfm.bean.TerminalBindBean
import com.xs.wfm.bean.TerminalBindRequest
import com.xs.wfm.bean.TerminalUnBindRequest
import com.xs.wfm.ui.code.ScanCodeActivity
import com.xs.wfm.ui.code.ScanCodeHmsActivity
import com.xs.wfm.util.isSalesmanRole
import com.xs.wfm.widget.BottomDialog
import com.xs.wfm.widget.CommonDialog
import kotlinx.android.synthetic.main.activity_terminal_management.*
import org.jetbrains.anko.startActivityForResult
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

/**
 * 终端管理
 */
class TerminalManagementActivity : UenLoadingActivity(), EasyPermissions.PermissionCallbacks {

    /**
     * Assigned in initView before the first requestTerminal call. Any query, bind or unbind before
     * that would fail on the uninitialized lateinit.
     */
    private lateinit var tmViewModel: TerminalManagementViewModel
    /**
     * Taken from the "shopId" intent extra, or an empty string if the extra is missing. It is sent
     * with every query, bind and unbind request.
     */
    private lateinit var shopId: String
    /**
     * Holds the tag of the selected tab. It starts as the collection tag because that tab is added
     * already selected. If it is null, requestTerminal falls into the broadcast branch, since only
     * an exact match takes the collection branch.
     */
    private var type: Int? = ITEM_TERMINAL_COLLECTION

    companion object {
        /**
         * Used as tab tags and compared in onTabSelected and requestTerminal; the values only need
         * to differ.
         */
        const val ITEM_TERMINAL_COLLECTION: Int = 111
        const val ITEM_TERMINAL_BROADCAST: Int = 222
    }

    private val adapterCollection = object : BaseAdapter<TerminalBindBean>() {


        override fun getLayoutId(viewType: Int) = R.layout.item_terminal_collection

        // Null daily totals show as 0.0 and 0. The unbind button shows only for non-salesman roles
        // on rows whose termType is not "2". For example, a row with termType "2" never offers
        // unbind.
        override fun onBindViewHolderImpl(holder: BaseViewHolder, position: Int, t: TerminalBindBean) {
            holder.getView<TextView>(R.id.tv_collection_name)?.text = t.deviceTypeName
            holder.getView<TextView>(R.id.tv_collection_time)?.text = "开通时间：" + t.devBindTime
            holder.getView<TextView>(R.id.tv_collection_type)?.text = "终端型号：" + t.deviceTypeCode
            holder.getView<TextView>(R.id.tv_collection_no)?.text = "终端号：" + t.devNo
            holder.getView<TextView>(R.id.tv_collection_combined)?.text = "当日合计：交易金额" + (t.dailyTotalAmount
                    ?: 0.0) + "元，交易笔数：" + (t.dailyTotalTradeCnt ?: 0) + "笔"
            //操作员不允许解绑
            if (!isSalesmanRole() && t.termType != "2") {
                holder.getView<TextView>(R.id.tv_unbind)?.show()
            } else {
                holder.getView<TextView>(R.id.tv_unbind)?.hide()
            }
            //解绑
            holder.getView<TextView>(R.id.tv_unbind)?.click {
                // Passes this row's devNo to the confirm dialog, which sends the unbind and
                // reloads the list on success.
                unbindEditDialog(t.devNo)
            }

            //状态码相应替换
            val status = when (t.devStatus) {
                "1" -> "已绑定"
                "0" -> "未绑定"
                else -> t.devStatus
            }
            // Maps "1" and "0" to the bound and unbound labels. Any other devStatus, including
            // null, is shown as it arrives.
            holder.getView<TextView>(R.id.tv_collection_binding)?.text = status
        }

    }

    private val adapterBroadcast = object : BaseAdapter<TerminalBindBean>() {
        override fun getLayoutId(viewType: Int) = R.layout.item_terminal_broadcast


        // Unlike the collection rows, these fields have no prefix labels. Unbind is hidden only by
        // role, with no termType check.
        override fun onBindViewHolderImpl(holder: BaseViewHolder, position: Int, t: TerminalBindBean) {
            holder.getView<TextView>(R.id.tv_broadcast_name)?.text = t.deviceTypeName
            holder.getView<TextView>(R.id.tv_broadcast_time)?.text = t.devBindTime
            holder.getView<TextView>(R.id.tv_broadcast_type)?.text = t.deviceTypeCode
            holder.getView<TextView>(R.id.tv_broadcast_no)?.text = t.devNo
            //操作员不允许解绑
            if (isSalesmanRole()) {
                holder.getView<TextView>(R.id.tv_unbind)?.hide()
            } else {
                holder.getView<TextView>(R.id.tv_unbind)?.show()
            }
            //解绑
            holder.getView<TextView>(R.id.tv_unbind)?.click {
                unbindEditDialog(t.devNo)
            }
            //状态码相应替换
            val status = when (t.devStatus) {
                "1" -> "已绑定"
                "0" -> "未绑定"
                else -> t.devStatus
            }
            holder.getView<TextView>(R.id.tv_broadcast_binding)?.text = status
        }

    }

    override fun bindLayout(): Int = R.layout.activity_terminal_management

    /**
     * Order matters: the view model and shopId must exist before requestTerminal. The first tab is
     * selected before the listener is attached, so this call is the only initial load.
     */
    override fun initView() {
        setTitleText("终端管理")
        // The factory's create builds a new instance on each call, because it is not fetched
        // through a ViewModelStore. Each new activity instance therefore gets its own view model.
        tmViewModel = ViewModelProvider.AndroidViewModelFactory(application).create(TerminalManagementViewModel::class.java)
        shopId = intent?.getStringExtra("shopId").orEmpty()
        initTab()
        initAdapter()
        requestTerminal()

        tvNewTerminal.click {
            newTerminalDialog()
        }
    }

    /**
     * 查询终端
     * 根据商户编号查询
     */
    internal fun requestTerminal() {
        // An empty or null result clears both adapters and shows the hint. Otherwise the list is
        // split by termType. The collection tab keeps everything except "1", and the broadcast tab
        // keeps only "1". For example, rows with termTypes "0", "1" and "2" give collection "0"
        // and "2", and broadcast "1".
        tmViewModel.devBindRecQuery(ShopIdRequest(shopId)) {
            if (it.isNullOrEmpty()) {
                adapterCollection.clearData()
                adapterBroadcast.clearData()
                tvEmptyHint.show()
            } else {
                if (type == ITEM_TERMINAL_COLLECTION) {
                    val filter = it
                        .filter { item -> item.termType != "1" }
                        .orEmpty()
                    if (filter.isNotEmpty()) {
                        tvEmptyHint.hide()
                        adapterCollection.setData(filter)
                    } else {
                        // Clears and shows the hint only when the hint is GONE; in any other
                        // visibility state this branch changes nothing.
                        if (tvEmptyHint.visibility == View.GONE) {
                            adapterCollection.clearData()
                            tvEmptyHint.show()
                        }
                    }
                } else {
                    val filter = it
                        .filter { item -> item.termType == "1" }
                        .orEmpty()
                    if (filter.isNotEmpty()) {
                        tvEmptyHint.hide()
                        adapterBroadcast.setData(filter)
                    } else {
                        if (tvEmptyHint.visibility == View.GONE) {
                            adapterBroadcast.clearData()
                            tvEmptyHint.show()
                        }
                    }
                }
            }
        }
    }

    /**
     * 初始化tab
     */
    private fun initTab() {
        // Passing true selects this tab on insertion. The listener is not attached yet, so no
        // onTabSelected fires for it.
        tabTerminal.addTab(
            tabTerminal.newTab()
                .setText("收款设备")
                .setTag(ITEM_TERMINAL_COLLECTION), true
        )
        tabTerminal.addTab(
            tabTerminal.newTab()
                .setText("播报设备")
                .setTag(ITEM_TERMINAL_BROADCAST)
        )
        tabTerminal?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // The tag is stored so that requestTerminal, which runs later and asynchronously,
                // filters for this tab.
                type = tab?.tag as Int?
                if (tab?.tag == ITEM_TERMINAL_COLLECTION) {
                    rvTerminalCollection.show()
                    rvTerminalBroadcast.hide()
                    // Empties the list being shown so that rows from an earlier load don't stay
                    // visible while the reload is in flight.
                    adapterCollection.clearData()
                } else {
                    rvTerminalCollection.hide()
                    rvTerminalBroadcast.show()
                    adapterBroadcast.clearData()
                }
                // Fetches the full list again, because the filter for each tab is applied only
                // inside requestTerminal.
                requestTerminal()
            }

        })
    }

    private fun initAdapter() {
        val linearLayoutManager = LinearLayoutManager(this)
        rvTerminalCollection.layoutManager = linearLayoutManager
        rvTerminalCollection.adapter = adapterCollection

        // Broadcast devices are laid out two per row; collection devices use a single-column list.
        val gridLayoutManager = GridLayoutManager(this, 2)
        rvTerminalBroadcast.layoutManager = gridLayoutManager
        rvTerminalBroadcast.adapter = adapterBroadcast
    }

    /**
     * 新增终端
     */
    private fun newTerminalDialog() {
        // Each choice dismisses the sheet first, then either starts the scan flow or opens the
        // manual entry dialog.
        BottomDialog(this, R.layout.dialog_new_terminal).handle { dialog, view ->
            view.findViewById<TextView>(R.id.tvScan).click {
                dialog.dismiss()
                scanCode()
            }
            view.findViewById<TextView>(R.id.tvTerminalEdit).click {
                dialog.dismiss()
                terminalEditDialog()
            }
        }.show()
    }

    /**
     * 编辑终端
     */
    private fun terminalEditDialog(codeResult: String? = null) {
        // A non-blank codeResult prefills the SN field. On confirm, both fields are trimmed, and
        // the SN is checked before the name. The dialog closes and devBind is sent only when both
        // are non-blank. Response code "00" reloads the list, "01" opens bindTipsDialog with the
        // server message, and any other code or a null response gives no feedback here.
        CommonDialog(this, R.style.UenCommonDialog, R.layout.dialog_add_terminal).handle { dialog, view ->
            val etTerminalSN = view.findViewById<EditText>(R.id.etTerminalSN)
            val etTerminalName = view.findViewById<EditText>(R.id.etTerminalName)
            if (!codeResult.isNullOrBlank()) {
                etTerminalSN.setText(codeResult)
            }
            view.findViewById<ImageView>(R.id.img_close).click { dialog.dismiss() }
            view.findViewById<TextView>(R.id.tvConfirm).click {

                val deviceSN = etTerminalSN.text.toString().trim()
                val deviceName = etTerminalName.text.toString().trim()
                // 空验证
                when {
                    deviceSN.isBlank() -> {
                        showToast("设备SN号不能为空", CustomToast.INFO)
                        return@click
                    }
                    deviceName.isBlank() -> {
                        showToast("请设定终端名称", CustomToast.INFO)
                        return@click
                    }
                    else -> {
                        dialog.dismiss()
                        tmViewModel.devBind(TerminalBindRequest(deviceSN, deviceName, shopId)) {
                            when (it?.rspCod) {
                                "00" -> {
                                    showToast("绑定成功", CustomToast.SUCCESS)
                                    requestTerminal()
                                }
                                "01" -> {
                                    bindTipsDialog(it.rspMsg, deviceSN, deviceName)
                                }
                            }
                        }

                    }
                }
            }
        }.show()
    }

    /**
     * 绑定对话框提示
     */
    internal fun bindTipsDialog(rspMsg: String?, devNo: String, terminalName: String) {

        // Shows the server message from a "01" bind response. On confirm it sends devBindCard with
        // the same SN, name and shop, then reports success and reloads when the callback runs.
        CommonDialog(this, R.style.UenCommonDialog, R.layout.hint_terminal_bind_tips).handle { dialog, view ->
            view.findViewById<TextView>(R.id.tvContent).text = rspMsg
            view.findViewById<TextView>(R.id.tvCancel).click { dialog.dismiss() }
            view.findViewById<TextView>(R.id.tvConfirm).click {
                dialog.dismiss()
                //提交绑定终端
                tmViewModel.devBindCard(TerminalBindRequest(devNo, terminalName, shopId)) {
                    showToast("绑定成功", CustomToast.SUCCESS)
                    requestTerminal()
                }
            }
        }.show()
    }


    /**
     * 解绑编辑
     */
    @SuppressLint("SetTextI18n")
    internal fun unbindEditDialog(sn: String? = null) {
        // A null sn is interpolated as the text "null" in the prompt. The reason is trimmed but
        // not checked, so an empty reason is sent as is.
        CommonDialog(this, R.style.UenCommonDialog, R.layout.dialog_unbind_terminal).handle { dialog, view ->
            view.findViewById<TextView>(R.id.tv_sn).text = "您确定要解绑设备\n${sn}吗？"
            view.findViewById<TextView>(R.id.tvCancel).click { dialog.dismiss() }
            view.findViewById<TextView>(R.id.tvUnbind).click {
                val unbindReason = view.findViewById<EditText>(R.id.etUnbindReason).text.toString().trim()
                dialog.dismiss()
                tmViewModel.unBind(TerminalUnBindRequest(sn, unbindReason, shopId)) {
                    showToast("解绑成功", CustomToast.SUCCESS)
                    requestTerminal()
                }
            }
        }.show()
    }

    //region               ***********************************扫码***********************************
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 100 matches both scanner launches in scanCode. A missing "result" extra
        // passes null, which opens the edit dialog with an empty SN field.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            val result = data?.getStringExtra("result")
            terminalEditDialog(result)
        }
    }

    /**
     * EasyPermissions calls this method again once every permission requested under code 1111 is
     * granted, so the scan resumes on its own after the grant.
     */
    @AfterPermissionGranted(1111)
    internal fun scanCode() {
        val perms = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (EasyPermissions.hasPermissions(this, *perms)) {
            // From API level M up, the HMS scanner activity is used. Below that, the zxing-based
            // scanner gets an explicit ScanConfig.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //华为扫码
                startActivityForResult<ScanCodeHmsActivity>(100)
            } else {
                startActivityForResult<ScanCodeActivity>(
                    100,
                    "scan_config" to ScanConfig.Builder()
                        .setScanType(ScanConfig.ScanType.ALL_MODE)    // 设置扫码类型
                        .setCornerColor(takeColor(R.color.c00c0c0c0))           // 设置扫描框颜色
                        .setMaskColor(takeColor(R.color.c00c0c0c0))             // 设置扫描框外遮罩颜色
                        .setResultColor(takeColor(R.color.c00c0c0c0))           // 设置扫码结果界面背景色
                        .setLaserResId(R.drawable.qrcode_scan_line)         // 设置激光图
                        .setPlayBeep(true)                                  // 设置扫描成功提示音
                        .setPromptText("")                                  // 设置提示文字
                        .build()
                )
            }
        } else {
            // Request code 1111 must match the AfterPermissionGranted value above for the
            // automatic retry to happen.
            EasyPermissions.requestPermissions(
                this,
                getString(R.string.rationale_camera_storage), 1111, *perms
            )
        }
    }

    /**
     * Left empty because the AfterPermissionGranted annotation already restarts scanCode after a
     * full grant.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {

    }

    /**
     * If any permission is permanently denied, the user is sent to the app settings screen with
     * the rationale text. Otherwise a plain alert explains why the camera is needed.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        val rationale = getString(R.string.rationale_camera_storage)
        val denied = getString(R.string.denied_camera_qr_bar_code)
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            AppSettingsDialog.Builder(this)
                .setRationale(rationale)
                .setTitle("温馨提示")
                .setNegativeButton("取消")
                .setPositiveButton("前往设置")
                .setRequestCode(1000)
                .build()
                .show()
        } else {
            AlertDialog.Builder(this).setTitle("温馨提示").setMessage(denied).setPositiveButton("我知道了", null).create().show()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding to EasyPermissions is required; without it neither the permission callbacks
        // nor the AfterPermissionGranted retry would run.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }
    //endregion
}
