/*
 * Same shape as ActivityMenu: nullable operate and show flags, compared by value.
 */
package com.xs.wfm.bean

data class AddMerchartMenu(val operate: Boolean?, val show: Boolean?)
