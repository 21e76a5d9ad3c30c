/*
 * Callback that receives the chosen start and end time as display text.
 */
package com.xs.wfm.ui.merchant

interface IOnPickTimeConfirmed {

  fun onTimeconfirmed(startTime: String, endTime: String)
}
