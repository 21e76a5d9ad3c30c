/*
 * Supplies a two-page pager whose pages are both TerminalV1Fragment instances built for the same
 * shop, with a fixed title for each page.
 */
package com.xs.wfm.ui.terminal

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class TerminalManagementPagerAdapter(fm: FragmentManager, val shopId: String) : FragmentPagerAdapter(fm)
 {
    /**
     * Positions 0 and 1 give the same fragment type and arguments, so only the page title tells
     * the two pages apart.
     */
    override fun getItem(position: Int): Fragment = when (position) {
        0 -> TerminalV1Fragment.newInstance(shopId)
        1 -> TerminalV1Fragment.newInstance(shopId)
        else -> throw RuntimeException("fragment position error!")
    }

    override fun getPageTitle(position: Int) = when (position) {
        0 -> "收款设备"
        1 -> "播报设备"
        else -> ""
    }

    /**
     * Must match the positions handled by getItem, or the pager asks for a position that throws.
     */
    override fun getCount()=2
}
