/*
 * Relative page paths that H5UrlRouter.url appends to its host, which always ends in '/'.
 */
package com.xs.wfm.base

/** The app's H5 pages and their paths under the H5 host. */
enum class UrlEnum(val path: String) {
    PRIVACY_POLICY("privacy_policy.html"),
    USER_AGREEMENT("user_agreement.html"),
    BIND_ACCOUNT("bind_account.html"),
    INVOICE_RECORD("invoice_record.html"),
    RATE_DESC("rate_desc.html")
}
