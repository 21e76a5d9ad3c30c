/*
 * Hosts the main tabbed screen: a ViewPager holding three fragments, driven by a bottom bar of
 * four tap areas. switchIndex keeps the bar's icons and text colours, lastPosition and the pager
 * page in step, and it can be reached from a bar tap or from the "page" intent extra. The activity
 * also requires a second back press within two seconds before exiting. It listens on EventBus for
 * the string "forced_offline", and only the first such event clears the stored login data and
 * opens the login screen.
 */
package com.xs.wfm.ui.main

import android.os.Build
import android.view.KeyEvent
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.gyf.immersionbar.ImmersionBar
import com.xs.template.UenApp
import com.xs.template.base.BaseFragment
import com.xs.template.config.AppConfig
import com.xs.template.ext.click
import com.xs.template.ext.showToast
import com.xs.template.utils.SpHelper
import com.xs.wfm.R
import com.xs.wfm.base.DataCacheManager
import com.xs.wfm.base.UenLoadingActivity
import com.xs.wfm.ui.login.LoginActivity
import com.xs.wfm.ui.main.fragment.AchievementFragment
import com.xs.wfm.ui.main.fragment.HomeFragmentV2
import com.xs.wfm.ui.main.fragment.MineFragmentV2
import kotlinx.android.synthetic.main.layout_main_core_activity.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.internals.AnkoInternals

class MainCoreActivity : UenLoadingActivity() {
    /**
     * Counts forced_offline events so that only the first one acts; later events raise the count
     * but do nothing.
     */
    private var forcedOfflineCount = 0
    private var lastPosition = 0
    /**
     * List order fixes the pager positions: 0 is home, 1 is achievement and 2 is mine.
     */
    private val fragments = arrayListOf<BaseFragment>(HomeFragmentV2(), AchievementFragment(), MineFragmentV2(),)

    override fun bindLayout() = R.layout.layout_main_core_activity

    override fun initView() {
        hideTitle()
        initStatusBarColor(0)
        initNavigator()
        initViewPager()
        setSwipeBackEnable(false)

        // Runs after initViewPager has already selected 0, so the "page" extra overrides it; a
        // missing extra gives 0 and leaves the home tab selected.
        intent?.getIntExtra("page", 0)?.let { switchIndex(it) }
    }

    private fun initNavigator() {
        ll_home_main.click { switchIndex(0) }
        ll_shop_main.click { switchIndex(1) }
        ll_friends_main.click { switchIndex(2) }
        // In switchIndex, both the friends area (3) and index 2 select the mine styling.
        ll_mine_main.click { switchIndex(3) }
    }

    private fun initViewPager() {
        // With a limit equal to the fragment count (3), every page stays attached, so switching
        // tabs does not rebuild fragments.
        this.viewPager.offscreenPageLimit = fragments.size
        viewPager.setCanScroll(false)
        viewPager.adapter = PagerAdapter(supportFragmentManager)
        switchIndex(0)
    }

    private fun switchIndex(index: Int) {

        // An index outside 0 to 3 matches no branch, so the bar keeps its old styling while
        // lastPosition and the pager still move.
        when (index) {
            0 -> {
                homeCheck(true)
                shopCheck(false)
                friendsCheck(false)
                mineCheck(false)
            }
            1 -> {
                homeCheck(false)
                shopCheck(true)
                friendsCheck(false)
                mineCheck(false)
            }
            // The friends tab is hidden and there are three pages: page 2 ("page" extra 2) is the mine page.
            2, 3 -> {
                homeCheck(false)
                shopCheck(false)
                friendsCheck(false)
                mineCheck(true)
            }
        }
        lastPosition = index
        // initStatusBarColor ignores its argument, so every tab gets the same white,
        // transparent-based status bar.
        initStatusBarColor(index)
        viewPager.setCurrentItem(index, false)
    }

    private fun homeCheck(focus: Boolean) {
        changeTvColor(tv_home_main, focus)
        if (focus) {
            iv2_home_main.setImageResource(R.drawable.ic_main_1_home1)
        } else {
            iv2_home_main.setImageResource(R.drawable.ic_main_1_home2)

        }
    }

    private fun shopCheck(focus: Boolean) {
        changeTvColor(tv_shop_main, focus)
        if (focus) {
            iv_shop_main.setImageResource(R.drawable.ic_main_2_achievement1)
        } else {
            iv_shop_main.setImageResource(R.drawable.ic_main_2_achievement2)

        }
    }
    /**
     * Reuses the achievement icons and is only ever called with false, so this area never shows as
     * selected.
     */
    private fun friendsCheck(focus: Boolean) {
        changeTvColor(tv_home_friend, focus)
        if (focus) {
            iv_home_friend.setImageResource(R.drawable.ic_main_2_achievement1)
        } else {
            iv_home_friend.setImageResource(R.drawable.ic_main_2_achievement2)

        }
    }

    private fun mineCheck(focus: Boolean) {
        changeTvColor(tv_mine_main, focus)
        if (focus) {
            iv_mine_main.setImageResource(R.drawable.ic_main_3_mine1)
        } else {
            iv_mine_main.setImageResource(R.drawable.ic_main_3_mine2)

        }
    }


    private fun changeTvColor(tv: TextView, focus: Boolean = false) {
        tv.setTextColor(resources.getColor(if (focus) R.color.cF2564B else R.color.cFFB7BBC4))
    }

    private fun initStatusBarColor(index: Int) {
        ImmersionBar.with(this)
            .transparentStatusBar()
            .statusBarColor(R.color.white)
            .autoDarkModeEnable(true)
            .init()
    }

    /**
     * Starts at 0, so the first back press is always more than WAIT_TIME past it and only shows
     * the toast.
     */
    private var exitTime: Long = 0
    private val WAIT_TIME = 2000L

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: a first press at time t sets exitTime to t. A press at t+1500 is within
            // 2000 ms and exits, while a press at t+2500 shows the toast again and restarts the
            // window.
            if (System.currentTimeMillis() - exitTime > WAIT_TIME) {
                "再按一次退出程序".showToast()
                exitTime = System.currentTimeMillis()
            } else {
                // finishAffinity (API 16 and up) closes this task's activities before the
                // app-level exit runs.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    finishAffinity()
                }
                UenApp.exitApp()
            }
            // Consuming the back key stops the default handling from finishing only this activity.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * 处理强制下线事件：清除登录数据并跳转到登录页，只处理第一次；
     *
     * @param busEvent 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun forceOffLine(busEvent: String) {
        when (busEvent) {
            "forced_offline" -> {
                // The prefix increment makes the first event read 1, so the check passes exactly
                // once.
                if (++forcedOfflineCount == 1) {
                    UenApp.cleanData()
                    "请重新登录".showToast()
                    // Blanks out the saved token, user name and phone so that no stale login
                    // survives.
                    SpHelper.saveValue("token", "")
                    SpHelper.saveValue("user_name", "")
                    SpHelper.saveValue("user_phone", "")
                    AppConfig.release()
                    UenApp.removeAll()
                    DataCacheManager.clear()
                    // Login is started from the top task's context; if there is none, no screen is
                    // launched.
                    UenApp.getTopTask()?.apply {
                        AnkoInternals.internalStartActivity(this, LoginActivity::class.java, arrayOf())
                    }
                }
            }
        }
    }

    /**
     * Declared inner so that it reads the activity's fragments list, returning the same prebuilt
     * instances rather than creating new ones.
     */
    inner class PagerAdapter(f: FragmentManager) : FragmentStatePagerAdapter(f) {
        override fun getItem(position: Int): Fragment = fragments[position]
        override fun getCount() = fragments.size
    }
}
