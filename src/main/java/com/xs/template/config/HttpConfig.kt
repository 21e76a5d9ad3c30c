/*
 * Subclasses supply the encryption choice, the API base URL and a public key as read-only
 * properties.
 */
package com.xs.template.config

/**
 * What an app tells the network layer: payHost is the API base URL (ending in "/").
 */
abstract class HttpConfig {
    abstract val isEncrypt: Boolean
    abstract val payHost: String
    abstract val publicKey: String
}
