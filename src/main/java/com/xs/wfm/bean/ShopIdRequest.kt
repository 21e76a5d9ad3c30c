/*
 * Wraps a single shopId string, which may be null when sent.
 */
package com.xs.wfm.bean

data class ShopIdRequest(
    val shopId:String?
)
