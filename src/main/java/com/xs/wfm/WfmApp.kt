/*
 * Application subclass that plugs XsHttpConfig into UenApp's start-up.
 */
package com.xs.wfm

import com.xs.template.UenApp
import com.xs.template.config.HttpConfig
import com.xs.wfm.net.XsHttpConfig

/**
 * The application named in the manifest: UenApp does the start-up work, this app supplies its
 * host, key and encryption settings.
 */
class WfmApp : UenApp() {

    /**
     * Each call creates a new XsHttpConfig; nothing is cached here.
     */
    override fun getHttpConfig(): HttpConfig = XsHttpConfig()
}
