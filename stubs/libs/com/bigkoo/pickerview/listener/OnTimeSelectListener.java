// Stand-in for Android-PickerView (com.bigkoo.pickerview), not served by any registry: only the members this app calls.
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

/** Receives the picked date when the picker's data is returned (TimePickerView.returnData). */
public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
