/*
 * Builds the achievement dashboard. initView gathers the two indicator dots, sets up a two-page
 * pager of achievement summaries, wires rows to detail activities and shows or hides sections by
 * role. The dots are added before initViewPager runs, so the page listener always finds them in
 * mDot. Each detail row starts an activity with an Intent extra that picks which data the target
 * shows.
 */
package com.xs.wfm.ui.main.fragment

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.viewpager.widget.ViewPager

import com.talnevel.utilslib.widget.common.UenViewPager
import com.xs.template.base.BaseFragment
import com.xs.template.ext.click
import com.xs.wfm.R
import com.xs.wfm.ui.achievement.AchievementActivity
import com.xs.wfm.ui.merchant.MerchantDataAnalysisActivity
import com.xs.wfm.ui.serviceprovider.ServiceProviderAchievementActivity
import com.xs.wfm.util.isOrgLvl1
import com.xs.wfm.util.isSalesmanRole
import com.xs.wfm.util.isServiceProviderRole

import org.jetbrains.anko.startActivity

class AchievementFragment : BaseFragment() {

    /**
     * Dots in page order: index 0 is dot_first and index 1 is dot_second, matching the positions
     * onPageSelected compares against.
     */
    val mDot: ArrayList<ImageView> = arrayListOf()

    override fun getLayoutId(): Int {
        return R.layout.fragment_achievement
    }

    override fun initView(view: View) {
        mDot.add(requireView().findViewById(R.id.dot_first))
        mDot.add(requireView().findViewById(R.id.dot_second))
        initViewPager()


        // The four data rows open the same analysis activity and differ only in the "type" extra,
        // 0 to 3 in the order below, which must stay in step with what
        // MerchantDataAnalysisActivity reads.
        requireView().findViewById<LinearLayout>(R.id.jiaoyielayout).click {
            val intent = Intent()
            intent.setClass(requireActivity(), MerchantDataAnalysisActivity::class.java)
            intent.putExtra("type", 0)
            requireActivity().startActivity(intent)
        }
        requireView().findViewById<LinearLayout>(R.id.jiaoyibishulayout).click {
            val intent = Intent()
            intent.setClass(requireActivity(), MerchantDataAnalysisActivity::class.java)
            intent.putExtra("type", 1)
            requireActivity().startActivity(intent)
        }
        requireView().findViewById<LinearLayout>(R.id.yonghuxinzenglayout).click {
            val intent = Intent()
            intent.setClass(requireActivity(), MerchantDataAnalysisActivity::class.java)
            intent.putExtra("type", 2)
            requireActivity().startActivity(intent)
        }
        requireView().findViewById<LinearLayout>(R.id.bangdingcishulayout).click {
            val intent = Intent()
            intent.setClass(requireActivity(), MerchantDataAnalysisActivity::class.java)
            intent.putExtra("type", 3)
            requireActivity().startActivity(intent)
        }

        // Both achievement rows open AchievementActivity and choose the direct-business or team
        // view through constants defined on that activity.
        requireView().findViewById<LinearLayout>(R.id.ll_direct_business_achievement).click {
            val intent = Intent()
            intent.setClass(requireActivity(), AchievementActivity::class.java)
            intent.putExtra(AchievementActivity.ACHIEVEMENT_ACTIVITY_KEY_TYPE, AchievementActivity.KEY_TYPE_DIRECT_BIZ)
            requireActivity().startActivity(intent)
        }
        requireView().findViewById<LinearLayout>(R.id.ll_team_achievement).click {
            val intent = Intent()
            intent.setClass(requireActivity(), AchievementActivity::class.java)
            intent.putExtra(AchievementActivity.ACHIEVEMENT_ACTIVITY_KEY_TYPE, AchievementActivity.KEY_TYPE_DIRECT_TEAM)
            requireActivity().startActivity(intent)
        }
        // Service providers see the direct-business, team and binding rows, and see the
        // service-provider section only at org level 1, while salesmen have all of these hidden.
        // If neither role check passes, nothing here changes visibility and the layout defaults
        // stay.
        if (isServiceProviderRole()) {
            requireView().findViewById<LinearLayout>(R.id.ll_direct_business).visibility =
                View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_team).visibility =
                View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.bangdingcishulayout).visibility =
                View.VISIBLE
            if (isOrgLvl1()) {
                requireView().findViewById<LinearLayout>(R.id.ll_service_provider).visibility =
                    View.VISIBLE
            } else {
                requireView().findViewById<LinearLayout>(R.id.ll_service_provider).visibility =
                    View.GONE
            }
        } else if (isSalesmanRole()) {
            requireView().findViewById<LinearLayout>(R.id.ll_direct_business).visibility =
                View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_team).visibility =
                View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_service_provider).visibility =
                View.GONE
            // INVISIBLE rather than GONE hides the binding row but keeps its space in the layout.
            requireView().findViewById<LinearLayout>(R.id.bangdingcishulayout).visibility =
                View.INVISIBLE
        }

        // Opens the service-provider achievement screen with no extras.
        requireView().findViewById<LinearLayout>(R.id.ll_service_provider_achievement)
            .click {
                requireActivity().startActivity<ServiceProviderAchievementActivity>()
            }
    }


    /**
     * The adapter gets childFragmentManager, so the page fragments belong to this fragment rather
     * than to the hosting activity.
     */
    private fun initViewPager() {
        requireView().findViewById<UenViewPager>(R.id.vpAchievement).adapter =
            PerformanceAdapter(
                childFragmentManager
            )

        /*设置缓存多少页，预加载的数量*/
        requireView().findViewById<UenViewPager>(R.id.vpAchievement)?.offscreenPageLimit = 2
        // The pager is looked up again for each step, so all three calls act on the same view
        // found by id.
        requireView().findViewById<UenViewPager>(R.id.vpAchievement)
            ?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {

                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                // ViewPager does not call this for the initial page, so the first dot's starting
                // look comes from the layout. After a swipe to position 1, dot 1 gets
                // icon_banner_choose and dot 0 gets icon_banner_normal.
                override fun onPageSelected(position: Int) {
                    for (index in 0 until mDot.size) {
                        if (position == index) {
                            mDot[index].setImageResource(R.drawable.icon_banner_choose)
                        } else {
                            mDot[index].setImageResource(R.drawable.icon_banner_normal)
                        }
                    }
                }
            })
    }
}
