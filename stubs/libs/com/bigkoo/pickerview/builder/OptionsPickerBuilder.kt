// Stand-in for Android-PickerView (com.bigkoo.pickerview), not served by any registry: only the members this app calls.
package com.bigkoo.pickerview.builder

import android.content.Context
import com.bigkoo.pickerview.configure.PickerOptions
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView

class OptionsPickerBuilder(context: Context, listener: OnOptionsSelectListener) {
    private val options = PickerOptions(context).apply { optionsSelectListener = listener }

    /** Inflates [res] as the picker's layout; the wheels go into its `optionspicker` view (or below it). */
    fun setLayoutRes(res: Int, customListener: CustomListener): OptionsPickerBuilder {
        options.layoutRes = res
        options.customListener = customListener
        return this
    }

    fun setTitleText(text: String): OptionsPickerBuilder {
        options.textContentTitle = text
        return this
    }

    fun setTitleColor(color: Int): OptionsPickerBuilder {
        options.textColorTitle = color
        return this
    }

    fun setTitleSize(sizeSp: Int): OptionsPickerBuilder {
        options.textSizeTitle = sizeSp
        return this
    }

    fun setSubmitText(text: String): OptionsPickerBuilder {
        options.textContentConfirm = text
        return this
    }

    fun setSubmitColor(color: Int): OptionsPickerBuilder {
        options.textColorConfirm = color
        return this
    }

    fun setCancelText(text: String): OptionsPickerBuilder {
        options.textContentCancel = text
        return this
    }

    fun setCancelColor(color: Int): OptionsPickerBuilder {
        options.textColorCancel = color
        return this
    }

    /** Text size of the submit and cancel buttons. */
    fun setSubCalSize(sizeSp: Int): OptionsPickerBuilder {
        options.textSizeSubmitCancel = sizeSp
        return this
    }

    /** Text size of the wheel rows. */
    fun setContentTextSize(sizeSp: Int): OptionsPickerBuilder {
        options.textSizeContent = sizeSp
        return this
    }

    /** Index the first wheel starts on. */
    fun setSelectOptions(option1: Int): OptionsPickerBuilder {
        options.option1 = option1
        return this
    }

    fun setTextColorCenter(textColorCenter: Int): OptionsPickerBuilder {
        options.textColorCenter = textColorCenter
        return this
    }

    /** Whether a tap outside the picker closes it. */
    fun setOutSideCancelable(cancelable: Boolean): OptionsPickerBuilder {
        options.cancelable = cancelable
        return this
    }

    /** NumberPicker wheels draw all rows in one colour (see setTextColorCenter), so this has no effect. */
    fun setTextColorOut(textColorOut: Int): OptionsPickerBuilder = this

    /** NumberPicker wheels always show three rows, so this has no effect. */
    fun setItemVisibleCount(count: Int): OptionsPickerBuilder = this

    /** NumberPicker wheels keep their own row spacing, so this has no effect. */
    fun setLineSpacingMultiplier(lineSpacingMultiplier: Float): OptionsPickerBuilder = this

    /** NumberPicker wheels fade their outer rows by themselves, so this has no effect. */
    fun isAlphaGradient(isAlphaGradient: Boolean): OptionsPickerBuilder = this

    fun <T> build(): OptionsPickerView<T> = OptionsPickerView(options)

    /** For callers that give no item type. */
    @JvmName("buildUntyped")
    fun build(): OptionsPickerView<Any?> = OptionsPickerView(options)
}
