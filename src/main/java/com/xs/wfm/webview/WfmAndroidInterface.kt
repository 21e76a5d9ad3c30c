/*
 * Bridges the web page to native screens. The page calls jumpToNative with a JSON string, and its
 * id field picks which activity to start. The 2007 branch first asks BusinessInfoViewModel for
 * verify details and chooses the screen in the callback. openNativeWeb opens another web screen
 * with a title and URL, and goBackAndroid closes the host activity. Each call needs the activity
 * and does nothing while it is null.
 */
package com.xs.wfm.webview

import android.webkit.JavascriptInterface
import androidx.lifecycle.ViewModelProvider
import com.xs.template.base.BaseWebActivity
import com.xs.template.ext.showToast
import com.xs.template.utils.KLog
import com.xs.template.widget.webview.AndroidInterface
import com.xs.wfm.base.XsConstant
import com.xs.wfm.ui.auth.AuthActivity
import com.xs.wfm.ui.auth.AuthShowActivity
import com.xs.wfm.ui.main.MainCoreActivity
import com.xs.wfm.ui.merchants.BusinessInfoViewModel
import com.xs.wfm.ui.merchants.BusinessInformationActivity
import com.xs.wfm.ui.merchants.BusinessInformationInitActivity
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.json.JSONException
import org.json.JSONObject

class WfmAndroidInterface(activity: BaseWebActivity) : AndroidInterface(activity) {
    /**
     * This is assigned only inside the 2007 branch, so reading it before that branch has run
     * throws UninitializedPropertyAccessException.
     */
    internal lateinit var viewModel: BusinessInfoViewModel
    /**
     * jumpToNative always returns an empty string. Ids with no branch, or with an empty branch, do
     * nothing. Malformed JSON, or JSON with no id, makes JSONObject throw JSONException.
     */
    @JavascriptInterface
    @Throws(JSONException::class)
    override fun jumpToNative(str: String): String {
        KLog.d("jumpToNative", "跳转原生页面传值-$str")

        val jsonObject = JSONObject(str)
        // get returns Any, so the string cases match only when the page sends id as a string, such
        // as "1001", and not as a number.
        val id = jsonObject.get("id")
        when (id) {
            "1001" -> {
                // The page extra picks the main tab: 0 here, and 2 for id 1004.
                activity?.startActivity<MainCoreActivity>("page" to 0)
            }
            "1002", "2004", "1003" -> {
            }
            "2002" -> {
                // A checkStatus of 01 opens the auth form for a result with request code 100, 00
                // shows the existing auth, and any other value shows a toast.
                when(XsConstant.AppConfig.checkStatus){
                    "01"->{
                        activity?.startActivityForResult<AuthActivity>(100)
                    }
                    "00"->{
                        activity?.startActivity<AuthShowActivity>()
                    }

                    else->{
                        showToast("未知状态：${XsConstant.AppConfig.checkStatus}")
                    }
                }

            }
            "2007"->{
                var status: String? = null
                if (jsonObject.has("status")) {
                    status = jsonObject.get("status").toString()
                }
                var shopId: String? = null
                if (jsonObject.has("shopId")) {
                    shopId = jsonObject.get("shopId").toString()
                }
                // type defaults to T and P is mapped to T, so {"type":"P"} and a missing type both
                // send shop_type T.
                var type: String? = "T"
                if (jsonObject.has("type")) {
                    type = jsonObject.get("type").toString()
                    if (type == "P") {
                        type = "T"
                    }
                }
                activity?.let {
                    // AndroidViewModelFactory.create builds a new instance on each call, so it is
                    // not tied to the activity's ViewModelStore.
                    viewModel =
                        ViewModelProvider.AndroidViewModelFactory(it.application).create(
                            BusinessInfoViewModel::class.java
                        )
                    // A missing shopId becomes the text "null" through toString. With details, a
                    // shopType other than E opens the init screen. Without details, status "0"
                    // opens the init screen and any other status opens
                    // BusinessInformationActivity.
                    viewModel.queryVerifyDetailInfo(
                        shopId.toString(),
                        type.toString()
                    ) { hasDetail ->
                        if (hasDetail) {
                            val detailInfoBean = viewModel.detailInfo.value
                            val shopType = detailInfoBean?.shopType
                            if (shopType != "E") {
                                activity?.startActivity<BusinessInformationInitActivity>(
                                    "shop_id" to shopId.toString(),
                                    "shop_type" to type.toString()
                                )
                            } else {
                                activity?.startActivity<BusinessInformationActivity>(
                                    "shop_id" to shopId.toString(),
                                    "shop_type" to type.toString()
                                )
                            }
                        }
                        //没有数据
                        else {
                            if (status == "0") {
                                activity?.startActivity<BusinessInformationInitActivity>(
                                    "shop_id" to shopId.toString(),
                                    "shop_type" to type.toString()
                                )
                            } else {
                                activity?.startActivity<BusinessInformationActivity>(
                                    "shop_id" to shopId.toString(),
                                    "shop_type" to type.toString()
                                )
                            }
                        }
                    }
                }
            }
            "1004" -> {
                activity?.startActivity<MainCoreActivity>("page" to 2)
            }
            "1005", "2001", "2003" -> {

            }
            "2006" -> {
                var status: String? = null
                if (jsonObject.has("status")) {
                    status = jsonObject.get("status").toString()
                }
                var shopId: String? = null
                if (jsonObject.has("shopId")) {
                    shopId = jsonObject.get("shopId").toString()
				}
				var type:String? = "T"
                if (jsonObject.has("type")) {
                    type = jsonObject.get("type").toString()
                    if(type == "P"){
                        type = "T"
					}
                }
                // Here only status decides: "01" or an empty string opens
                // BusinessInformationActivity, and any other value, or a missing status, opens the
                // init screen.
                if (status == "01" || status == "") {
                    activity?.startActivity<BusinessInformationActivity>(
                        "shop_id" to shopId.toString(),
                        "shop_type" to type.toString()
                    )
                } else {
                    activity?.startActivity<BusinessInformationInitActivity>(
                        "shop_id" to shopId.toString(),
                        "shop_type" to type.toString()
                    )
                }
            }
        }

        return ""
    }

    @JavascriptInterface
    fun goBackAndroid() {
        // This ends the web screen that holds the bridge and returns to the previous activity.
        activity?.finish()
    }

    /**
     * h5跳转原生网页(标题,跳转路径)
     */
    @Throws(JSONException::class)

    @JavascriptInterface
    fun openNativeWeb(jsonInfo: String) {
        KLog.e("openNativeWeb", jsonInfo)
        //标题,跳转路径
        val jsonObject = JSONObject(jsonInfo)
        // title, url and haveNavTitle are all required, and get throws JSONException if any of
        // them is absent.
        val title = jsonObject.get("title").toString()
        val url = jsonObject.get("url").toString()
        val haveNavTitle = jsonObject.get("haveNavTitle").toString()
        // Only the exact text "true" in haveNavTitle shows the title bar, and any other value
        // hides it.
        activity?.startActivity<WfmWebviewActivity>(
            "url" to url,
            "show_title_bar" to (haveNavTitle == "true"),
            "SHOW_TITLE_CONTENT" to title
        )
    }



}
