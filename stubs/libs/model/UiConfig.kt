// Stand-in for the UpdateAppUtils library (packages update, model, listener, extension), not served by any registry:
// only the members this app calls.
package model

/** Look of the update dialog: the "CUSTOM" type shows [customLayoutId]. */
data class UiConfig(
    var uiType: String = "CUSTOM",
    /**
     * Layout of the dialog. Views looked up by id: TextView tv_update_title, TextView tv_update_content, TextView or
     * Button btn_update_sure, TextView or Button btn_update_cancel.
     */
    var customLayoutId: Int? = null,
    var cancelBtnText: CharSequence = "暂不更新",
    var updateBtnText: CharSequence = "立即更新"
)
