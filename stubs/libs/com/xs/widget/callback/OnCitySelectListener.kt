// Stand-in for the in-house select-view library (com.xs.widget), not published.
package com.xs.widget.callback

import com.xs.widget.model.DataModel

interface OnCitySelectListener {
    /** An entry was tapped. */
    fun onCitySelect(dataModel: DataModel)

    /** The cancel button was tapped. */
    fun onSelectCancel()
}
