/*
 * Contract to request bill details, react to group clicks and report an integer UI type.
 */
package com.xs.wfm.ui.merchant

interface IQueryBillDetail {

  fun queryBillDetail(dateUnit: String, tradeDate: String, type: String)

  fun onGroupClicked(position: Int, tradeDate: String)

  val uiType:Int
}
