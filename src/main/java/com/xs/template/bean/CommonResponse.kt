package com.xs.template.bean

/**
 * The older response form: a success flag, and an ErrorMessage when it failed.
 */
data class CommonResponse<T>(
    val data: T?,
    val success: Boolean?,
    val errorMessage: ErrorMessage?,
    val message: String?
)
