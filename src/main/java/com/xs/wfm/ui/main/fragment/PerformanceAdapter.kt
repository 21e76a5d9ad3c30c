/*
 * Supplies the achievement pager's two pages: trade amount at position 0 and income at position 1.
 * Each page is a new AchievementItemPagerFragment built from a data-type constant.
 */
package com.xs.wfm.ui.main.fragment

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class PerformanceAdapter : FragmentPagerAdapter {
    constructor(fm: FragmentManager) : super(fm)

    override fun getCount() = 2
    override fun getItem(position: Int): Fragment{
        return when(position){
            0 ->  {
                AchievementItemPagerFragment.newInstance(AchievementItemPagerFragment.DATA_TRADE_AMOUNT)
            }
            1 ->{
                AchievementItemPagerFragment.newInstance(AchievementItemPagerFragment.DATA_INCOME)
            }
            else -> {
                // getCount is 2, so any other position is a request for a page that does not
                // exist.
                throw RuntimeException("fragment position error!")
            }
        }
    }
}
