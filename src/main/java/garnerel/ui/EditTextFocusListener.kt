/*
 * Focus listener for conversion fields.
 */
package garnerel.ui

import android.view.View
import android.widget.EditText

// Selects a field's text when it gains focus, so typing replaces a converted value.
class EditTextFocusListener(private val editText: EditText) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        // Losing focus leaves the selection as it is. The listener acts on its own editText, not
        // on the view passed in.
        if (hasFocus) editText.selectAll()
    }
}
