/*
 * Holds the form state for a company authentication flow as LiveData fields and runs its network
 * calls through apiCall and XsApiRepository. getMccInfo fetches the flat industry category list
 * once, groups it into a nested map by the segments of each parentCode, then flattens that map
 * into three index-aligned lists for a cascading picker. getMccCode turns a picked name back into
 * its code. The two submit methods disable the pressed button for the length of the request and
 * enable it again on either error or success.
 */
package com.xs.wfm.ui.agent.company

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.kproduce.roundcorners.RoundButton
import com.xs.template.ext.apiCall
import com.xs.template.utils.KLog
import com.xs.wfm.bean.CompanyLicenseRequest
import com.xs.wfm.bean.CompanyStoresRequest
import com.xs.wfm.bean.IdentityBean
import com.xs.wfm.bean.LicenseIdentityResponse
import com.xs.wfm.bean.MCCInfo
import com.xs.wfm.bean.MccItem
import com.xs.wfm.bean.SmallVBean
import com.xs.wfm.net.XsApiRepository

class AgentCompanyAuthViewModel : ViewModel() {
    private val repoRepository = XsApiRepository()

    //营业执照信息
    val mccCode = MutableLiveData<String>()
    val mccName = MutableLiveData<String>()
    val licenseNo = MutableLiveData<String>()
    val licenseName = MutableLiveData<String>()
    val licenseUrl = MutableLiveData<String>()
    val licenseValidationStart = MutableLiveData<String>()
    val licenseValidationEnd = MutableLiveData<String>()
    val shopHeaderPicUrl = MutableLiveData<String>()
    val cashierDeskPicUrl = MutableLiveData<String>()
    val businessPremisesPicUrl1 = MutableLiveData<String>()
    val businessPremisesPicUrl2 = MutableLiveData<String>()
    val handheldIDCardPicUrl = MutableLiveData<String>()
    //行业示例
    val mccInfo = ArrayList<MCCInfo>()
    /**
     * Outer key is an item's own code when its parentCode has one segment, or the whole parentCode
     * when it has two. Inner key is a code (two-segment case) or a full three-segment parentCode,
     * and the inner list holds only three-segment items.
     */
    val mccMaps = HashMap<String, HashMap<String, ArrayList<MccItem>>>()
    val mccList1 = ArrayList<String>()
    /**
     * mccList2[i] holds the second-level names under mccList1[i], and mccList3[i][j] the leaf
     * names under mccList2[i][j]; both come from iterating the same unmodified map, so the indices
     * line up.
     */
    val mccList2 = ArrayList<List<String>>()
    val mccList3 = ArrayList<List<List<String>>>()
    //结算信息
    val settleAccountType = MutableLiveData<String>()
    val shopPer = MutableLiveData<String>()
    val certNo = MutableLiveData<String>()
    val nonPerFrontOfIdCard = MutableLiveData<String>()
    val nonPerBackOfIdCard = MutableLiveData<String>()
    val certNoValidationStart = MutableLiveData<String>()
    val certNoValidation = MutableLiveData<String>()
    val certNoAddress = MutableLiveData<String>()
    val authorizationTmpUrl = MutableLiveData<String>()
    val authorizationUrl = MutableLiveData<String>()


    /**
     * 智能识别上传的营业执照
     * */
    fun licenseRecognition(
        data: IdentityBean,
        onSuccess: (LicenseIdentityResponse) -> Unit
    ) {
        // Only a success handler is passed, so the caller hears nothing back when recognition
        // fails.
        apiCall(
            call = { repoRepository.busLicenseRecognition(data) },
            onSuccess = { onSuccess(it) }
        )
    }

    /**
     * 获取行业示例
     * */
    fun getMccInfo(
        onSuccess: (() -> Unit)
    ) {
        // Acts as a cache: once the map is built, later calls skip the request. If the response
        // carries no mccInfos, onSuccess is never called.
        if (mccMaps.isNotEmpty()) {
            onSuccess()
            return
        }
        apiCall(
            call = { repoRepository.getMccInfo() },
            onSuccess = {
                val mccInfoList = it?.mccInfos
                if(mccInfoList != null){
                    mccInfo.clear()
                    mccInfo.addAll(mccInfoList)


                    mccMaps.clear()
                    mccList1.clear()
                    mccList2.clear()
                    mccList3.clear()
                    mccInfo.forEach {
                        val parentCode = it.parentCode
                        val name = it.name ?: ""
                        val code = it.code ?: ""

                        // A null parentCode makes the size null, so no branch matches and the item
                        // goes only into mccInfo, where the name lookups can still find it.
                        val split = parentCode?.split("_")
                        when (split?.size) {
                            1 -> {
                                if (mccMaps[code] == null) {
                                    mccMaps[code] = HashMap()
                                }
                            }
                            2 -> {
                                if (mccMaps[parentCode] == null) {
                                    mccMaps[parentCode] = HashMap()
                                }
                                if (mccMaps[parentCode]!![code] == null) {
                                    mccMaps[parentCode]!![code] = ArrayList()
                                }
                            }
                            3 -> {
                                // For example, parentCode "A_B_C" splits into three parts, so the
                                // item is filed under mccMaps["A_B"]["A_B_C"].
                                val key = "${split[0]}_${split[1]}"
                                if (mccMaps[key] == null) {
                                    mccMaps[key] = HashMap()
                                }
                                if (mccMaps[key]!![parentCode].isNullOrEmpty()) {
                                    mccMaps[key]!![parentCode!!] = ArrayList()
                                }
                                mccMaps[key]!![parentCode]?.add(MccItem(code,name))
                            }
                        }
                    }

                    KLog.d(mccMaps.toString())

                    // A key with no matching code in mccInfo shows up as an empty name.
                    mccMaps.keys.forEach {
                        mccList1.add(getMccName(it))
                    }
                    mccMaps.keys.forEach {
                        val list2 = ArrayList<String>()
                        // The non-null assertion holds because the key comes from the map's own
                        // key set.
                        val maps = mccMaps[it]!!

                        val list3 = ArrayList<List<String>>()
                        maps.keys.forEach { k ->
                            val list = ArrayList<String>()
                            list2.add(getMccName(k))

                            val mm = maps[k]!!
                            mm.forEach { m ->
                                list.add(m.name)
                            }
                            list3.add(list)
                        }
                        mccList3.add(list3)
                        mccList2.add(list2)
                    }

                    onSuccess()
                }
            }
        )
    }

    /**
     * Linear scan that returns the first match, so a duplicate code resolves to the earliest
     * entry. It runs once per key, which makes building the lists quadratic in the list size.
     */
    private fun getMccName(code: String): String {
        mccInfo.forEach {
            if (it.code == code) return (it.name ?: "")
        }
        return ""
    }

    /**
     * Reverse of getMccName. Items sharing a name return the first one's code, and an unknown name
     * returns an empty string.
     */
    fun getMccCode(name: String): String {
        mccInfo.forEach {
            if (it.name == name) return (it.code ?: "")
        }
        return ""
    }

    /**
     * 企业认证提交
     * */
    fun companyLicenseSubmit(
        data: CompanyLicenseRequest,
        view: RoundButton,
        onSuccess: (SmallVBean) -> Unit
    ) {
        // The button stays disabled until the request finishes, which blocks a second submission
        // while one is in flight.
        view.isEnabled = false
        apiCall(
            call = { repoRepository.companyLicenseSubmit(data) },
            onError = {
                view.isEnabled = true
            },
            onSuccess = {
                onSuccess(it)
                view.isEnabled = true
            }
        )
    }



    /**
     * Follows the same disable and re-enable pattern as companyLicenseSubmit, but the response
     * value is not passed to the callback.
     */
    fun companyStoresSubmit(data: CompanyStoresRequest,view: RoundButton, onSuccess: () -> Unit) {
        view.isEnabled = false
        apiCall(
            call = { repoRepository.companyStoresSubmit(data) },
            onError = {
                view.isEnabled = true
            },
            onSuccess = {
                onSuccess()
                view.isEnabled = true
            }
        )
    }


}
