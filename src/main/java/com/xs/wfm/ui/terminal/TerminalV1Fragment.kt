/*
 * Shows one terminal page for a shop. newInstance stores the shop id in the fragment arguments,
 * and initView reads it back when the view is set up.
 */
package com.xs.wfm.ui.terminal

import android.os.Bundle
import android.view.View
import com.xs.template.base.BaseFragment
import com.xs.template.utils.KLog
import com.xs.wfm.R

class TerminalV1Fragment : BaseFragment() {
    companion object {
        fun newInstance(shopId: String) =
            TerminalV1Fragment().apply {
                // The Bundle is put into arguments before it is filled, which still works because
                // the same object is then filled with the shop id.
                val bundle = Bundle()
                arguments = bundle
                bundle.putString("shopId", shopId)
            }
    }

    /**
     * Stays null until initView runs, and also stays null if no arguments were set.
     */
    private var shopId : String ?=null
    override fun getLayoutId(): Int = R.layout.fragment_terminal_v1

    override fun initView(view: View) {
        // When arguments is null this whole block is skipped, so nothing is logged.
        arguments?.apply {
            shopId = getString("shopId")
            KLog.d("BaseFragment","v1 shopId = $shopId")
        }

    }
}
