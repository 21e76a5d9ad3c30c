// Stand-in for the WenldBanner library (com.wenld.wenldbanner), not served by any registry:
// a paged banner (androidx ViewPager) with an optional indicator view and automatic turning.
package com.wenld.wenldbanner

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.wenld.wenldbanner.helper.Holder
import com.wenld.wenldbanner.helper.ViewHolder

class WenldBanner<T> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RelativeLayout(context, attrs) {

    val viewPager: ViewPager = ViewPager(context)
    private var holder: Holder<T>? = null
    private var datas: List<T> = emptyList()
    private var pageIndicatorListener: PageIndicatorListener<T>? = null
    private var indicatorView: View? = null
    private var canTurn = true

    private val turnRunnable = object : Runnable {
        override fun run() {
            if (datas.size > 1) {
                viewPager.currentItem = (viewPager.currentItem + 1) % datas.size
            }
            postDelayed(this, TURN_DURATION)
        }
    }

    init {
        addView(viewPager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                pageIndicatorListener?.onPageSelected(position)
            }
        })
    }

    fun setPages(holder: Holder<T>, datas: List<T>): WenldBanner<T> {
        this.holder = holder
        this.datas = datas
        viewPager.adapter = BannerAdapter()
        pageIndicatorListener?.onDataChanged(datas)
        setCanTurn(canTurn)
        return this
    }

    fun setPageIndicatorListener(listener: PageIndicatorListener<T>): WenldBanner<T> {
        pageIndicatorListener = listener
        listener.onDataChanged(datas)
        listener.onPageSelected(viewPager.currentItem)
        return this
    }

    /** true turns to the next page every few seconds; false leaves paging to the user. */
    fun setCanTurn(canTurn: Boolean): WenldBanner<T> {
        this.canTurn = canTurn
        removeCallbacks(turnRunnable)
        if (canTurn) {
            postDelayed(turnRunnable, TURN_DURATION)
        }
        return this
    }

    /** Shows view over the pages (bottom centre until setPageIndicatorAlign says otherwise). */
    fun setIndicatorView(view: View): WenldBanner<T> {
        indicatorView?.let { removeView(it) }
        indicatorView = view
        val params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        params.addRule(ALIGN_PARENT_BOTTOM)
        params.addRule(CENTER_HORIZONTAL)
        addView(view, params)
        return this
    }

    /** Places the indicator view by RelativeLayout rules, e.g. ALIGN_PARENT_BOTTOM, CENTER_HORIZONTAL. */
    fun setPageIndicatorAlign(vararg verbs: Int): WenldBanner<T> {
        val view = indicatorView ?: return this
        val params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        for (verb in verbs) {
            params.addRule(verb)
        }
        view.layoutParams = params
        return this
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        setCanTurn(canTurn)
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(turnRunnable)
        super.onDetachedFromWindow()
    }

    private inner class BannerAdapter : PagerAdapter() {
        override fun getCount(): Int = datas.size

        override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val holder = holder!!
            val viewHolder: ViewHolder =
                holder.createView(context, container, position, holder.getViewType(position))
            holder.UpdateUI(context, viewHolder, position, datas[position])
            container.addView(viewHolder.convertView)
            return viewHolder.convertView
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }
    }

    companion object {
        const val TURN_DURATION = 3000L
    }
}
