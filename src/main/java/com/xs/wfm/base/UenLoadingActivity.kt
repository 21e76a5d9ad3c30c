package com.xs.wfm.base

import com.xs.template.base.UenBaseActivity

/**
 * Base of the app's screens: a UenBaseActivity (title bar, bindLayout/initView/initData, loading
 * dialog, back handling, task stack and EventBus registration).
 */
abstract class UenLoadingActivity : UenBaseActivity()
