/*
 * Two nullable flags, operate and show; null stays distinct from false.
 */
package com.xs.wfm.bean

data class DevAgentMenu(val operate:Boolean?,val show:Boolean?)
