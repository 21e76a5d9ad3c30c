// Stand-in for the wheel library of Android-PickerView (com.contrarywind), not served by any registry: only the members this app calls.
package com.contrarywind.interfaces;

/** An item of an options wheel that supplies its own text. */
public interface IPickerViewData {
    String getPickerViewText();
}
