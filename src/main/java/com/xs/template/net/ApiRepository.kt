package com.xs.template.net

/**
 * Base of the apps' repositories, which reach their Retrofit service through RetrofitManager.
 */
open class ApiRepository
