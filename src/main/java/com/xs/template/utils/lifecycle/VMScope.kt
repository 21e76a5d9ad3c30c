package com.xs.template.utils.lifecycle

/**
 * Marks a ViewModel field that injectViewModel() fills. Screens whose fields name the same
 * scope get the same ViewModel instance while any of them is alive.
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class VMScope(val scopeName: String)
