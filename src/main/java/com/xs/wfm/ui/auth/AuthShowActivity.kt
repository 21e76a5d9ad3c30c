/*
 * Shows the saved real-name record read-only. initView creates an AuthViewModel and calls fetch,
 * and fetch's success callback copies the two card image paths, the name and the ID number into
 * the layout's views.
 */
package com.xs.wfm.ui.auth

import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import com.xs.template.ext.showImage
import com.xs.wfm.R
import com.xs.wfm.base.UenLoadingActivity

class AuthShowActivity : UenLoadingActivity() {
    private lateinit var viewModel: AuthViewModel
    override fun bindLayout(): Int {
        return R.layout.activity_auth_show;
    }

    override fun initView() {
        viewModel = ViewModelProvider.AndroidViewModelFactory(application).create(AuthViewModel::class.java)
        setTitleText("实名认证")
        // The values are read inside the callback because these LiveData fields stay unset until
        // fetch succeeds.
        viewModel.fetch {
            findViewById<ImageView>(R.id.iv_front).showImage(viewModel.frontPath.value)
            findViewById<ImageView>(R.id.iv_back).showImage(viewModel.backPath.value)
            findViewById<TextView>(R.id.tv_auth_name).text = viewModel.userRealName.value
            findViewById<TextView>(R.id.tv_auth_id).text = viewModel.cerNo.value
        }
    }

}
