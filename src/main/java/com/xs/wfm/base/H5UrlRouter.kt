/*
 * Builds page URLs by joining an H5 host with a UrlEnum path.
 */
package com.xs.wfm.base

import com.xs.wfm.net.XsHttpConfig
import java.net.URI

/**
 * Full URLs of the H5 pages. The host is the Java system property "wfm.h5.base" when set (e.g. a
 * local stand-in), else "<scheme>://<API host>/h5/" taken from XsHttpConfig's payHost.
 */
object H5UrlRouter {
    const val H5_BASE_PROPERTY = "wfm.h5.base"

    fun url(page: UrlEnum): String = host() + page.path

    private fun host(): String {
        // The host is worked out on every url call, so setting the property at run time changes
        // every later URL.
        val base = System.getProperty(H5_BASE_PROPERTY)
            ?: URI(XsHttpConfig().payHost).let { "${it.scheme}://${it.authority}/h5/" }
        // This makes the join use exactly one slash, since UrlEnum paths have no leading '/'.
        return if (base.endsWith("/")) base else "$base/"
    }
}
