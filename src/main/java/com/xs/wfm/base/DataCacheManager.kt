/*
 * In-memory map of unfinished forms keyed by string. update overwrites any earlier value for the
 * key.
 */
package com.xs.wfm.base

import com.xs.wfm.bean.SmallVRequest

/**
 * Unsent sign-up forms kept in memory by key (e.g. "small_v_<shopId>") until submitted, logged
 * out or the process ends.
 */
object DataCacheManager {
    /**
     * A plain HashMap with no synchronisation; use from several threads needs locking outside.
     */
    private val cache = HashMap<String, SmallVRequest>()

    fun get(key: String): SmallVRequest? = cache[key]

    fun update(key: String, value: SmallVRequest) {
        cache[key] = value
    }

    fun remove(key: String) {
        cache.remove(key)
    }

    fun clear() {
        cache.clear()
    }
}
