// Stand-in for the in-house select-view library (com.xs.widget), not published.
package com.xs.widget.callback

interface OnLocationListener {
    /** The location row was tapped while no located entry is shown. */
    fun onLocation()
}
