/*
 * A dialog whose one cancel flag covers both the back key and touches outside it. Its loading
 * layout is set in onCreate, when the dialog is first created, rather than in the constructor.
 */
package com.xs.wfm.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.xs.wfm.R

class ULoadingDialog : Dialog{
    constructor(context: Context, theme: Int, cancelable: Boolean) : super(context, theme) {
        setCancelable(cancelable)
        setCanceledOnTouchOutside(cancelable)
    }

    constructor(context: Context, cancelable: Boolean) : super(context){
        setCancelable(cancelable)
        setCanceledOnTouchOutside(cancelable)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.widget_dialog_loading)
    }
}
