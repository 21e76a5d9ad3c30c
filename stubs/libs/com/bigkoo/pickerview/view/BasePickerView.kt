// Stand-in for Android-PickerView (com.bigkoo.pickerview), not served by any registry: only the members this app calls.
package com.bigkoo.pickerview.view

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import com.bigkoo.pickerview.configure.PickerOptions
import com.contrarywind.view.WheelView

/**
 * A picker shown as a dialog at the bottom of the screen: the custom layout (or a title bar with cancel and submit)
 * above a row of wheels.
 */
abstract class BasePickerView(protected val options: PickerOptions) {
    protected val context = options.context
    private val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    private var dialog: Dialog? = null

    /** Called when the default title bar's submit is tapped. */
    abstract fun returnData()

    /**
     * Builds the content and answers the view that holds the wheels: the custom layout's view named
     * [containerIdName] if it has one, otherwise a row added below the custom layout or the title bar.
     */
    protected fun initContent(containerIdName: String): ViewGroup {
        val container: ViewGroup?
        if (options.layoutRes != 0) {
            val custom = LayoutInflater.from(context).inflate(options.layoutRes, root, false)
            root.addView(custom)
            // When the custom layout has no view of the container's name, the wheels go into a new
            // row added below it; the library instead reads its wheels from that container and the
            // wheel views the layout itself declares.
            container = custom.findViewById<View>(idOf(containerIdName)) as? ViewGroup
            options.customListener?.customLayout(custom)
        } else {
            root.addView(titleBar())
            container = null
        }
        return container ?: LinearLayout(context).also {
            it.gravity = Gravity.CENTER
            root.addView(it, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
    }

    /**
     * The wheel named [name] in [container] (a WheelView the layout declares), or a new one added to it; null and the
     * declared one hidden when [shown] is false.
     */
    protected fun wheel(container: ViewGroup, name: String, shown: Boolean): WheelView? {
        val declared = container.findViewById<View>(idOf(name)) as? WheelView
        if (!shown) {
            declared?.visibility = View.GONE
            return null
        }
        val wheel = declared ?: WheelView(context).also {
            container.addView(it, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        }
        wheel.setTextStyle(options.textColorCenter, options.textSizeContent)
        return wheel
    }

    private fun idOf(name: String) = context.resources.getIdentifier(name, "id", context.packageName)

    private fun titleBar(): View {
        val bar = LinearLayout(context)
        bar.gravity = Gravity.CENTER_VERTICAL
        val pad = dp(12)
        fun text(s: String, color: Int, sizeSp: Int) = TextView(context).apply {
            text = s
            setTextColor(color)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp.toFloat())
            setPadding(pad, pad, pad, pad)
        }
        val cancel = text(options.textContentCancel, options.textColorCancel, options.textSizeSubmitCancel)
        cancel.setOnClickListener { dismiss() }
        val title = text(options.textContentTitle, options.textColorTitle, options.textSizeTitle)
        title.gravity = Gravity.CENTER
        val submit = text(options.textContentConfirm, options.textColorConfirm, options.textSizeSubmitCancel)
        submit.setOnClickListener {
            returnData()
            dismiss()
        }
        bar.addView(cancel)
        bar.addView(title, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        bar.addView(submit)
        return bar
    }

    private fun dp(value: Int) = (value * context.resources.displayMetrics.density).toInt()

    fun show() {
        // This always shows as a Dialog pinned to the bottom, with no animation. The library by
        // default adds the picker to the activity's decor view and slides it in; it uses a dialog
        // only when asked to.
        val d = dialog ?: Dialog(context).also {
            it.requestWindowFeature(Window.FEATURE_NO_TITLE)
            it.setContentView(root)
            it.setCanceledOnTouchOutside(options.cancelable)
            it.window?.apply {
                setBackgroundDrawable(ColorDrawable(Color.WHITE))
                setGravity(Gravity.BOTTOM)
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            dialog = it
        }
        d.show()
    }

    fun dismiss() {
        dialog?.dismiss()
    }

    fun isShowing(): Boolean = dialog?.isShowing == true
}
