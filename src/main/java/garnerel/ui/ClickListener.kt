/*
 * Makes a whole conversion row a tap target for its input field.
 */
package garnerel.ui

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

/**
 * Mode 1, the only one: tapping a conversion row gives its field the focus and shows the keyboard.
 */
class ClickListener(private val inputField: EditText, private val mode: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        inputField.requestFocus()
        // The safe cast gives null when no input method service comes back. The field still gets
        // focus, but no keyboard is requested.
        val imm = inputField.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        // SHOW_IMPLICIT makes a non-forced request for the keyboard.
        imm?.showSoftInput(inputField, InputMethodManager.SHOW_IMPLICIT)
    }
}
