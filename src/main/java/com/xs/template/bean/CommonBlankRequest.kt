package com.xs.template.bean

/**
 * An empty body, for requests and results that carry no fields.
 */
class CommonBlankRequest
