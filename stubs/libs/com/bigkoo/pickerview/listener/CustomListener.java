// Stand-in for Android-PickerView (com.bigkoo.pickerview), not served by any registry: only the members this app calls.
package com.bigkoo.pickerview.listener;

import android.view.View;

/** Called once with the inflated custom layout, to bind its own views. */
public interface CustomListener {
    void customLayout(View v);
}
