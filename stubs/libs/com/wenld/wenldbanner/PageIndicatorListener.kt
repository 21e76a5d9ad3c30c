// Stand-in for the WenldBanner library (com.wenld.wenldbanner), not served by any registry:
// what a WenldBanner tells its page indicator.
package com.wenld.wenldbanner

interface PageIndicatorListener<T> {
    /** The banner's pages were set; one indicator per item. */
    fun onDataChanged(datas: List<T>)

    fun onPageSelected(position: Int)
}
