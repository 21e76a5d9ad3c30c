/*
 * Shows the stored business licence read-only. initView creates a BusinessAuthViewModel and calls
 * fetch. In the success callback it writes the licence name and number into text views and loads
 * the licence image from its URL.
 */
package com.xs.wfm.ui.auth

import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import com.xs.template.ext.showImage
import com.xs.wfm.R
import com.xs.wfm.base.UenLoadingActivity

class BusinessAuthShowActivity : UenLoadingActivity() {

    private lateinit var viewModel: BusinessAuthViewModel

    override fun bindLayout(): Int {
        return R.layout.activity_business_auth_show
    }

    override fun initView() {
        viewModel = ViewModelProvider.AndroidViewModelFactory(application).create(BusinessAuthViewModel::class.java)
        setTitleText("企业认证")
        // The values are read only inside this callback, after fetch reports success, so the views
        // are filled with the fetched licence data.
        viewModel.fetch {
            findViewById<TextView>(R.id.tv_business_auth_show_name).setText(viewModel.licenseName.value)
            findViewById<TextView>(R.id.tv_business_auth_show_id).setText(viewModel.licenseNo.value)
            findViewById<ImageView>(R.id.iv_business_show).showImage(viewModel.licenseUrl.value)
        }

    }
}
