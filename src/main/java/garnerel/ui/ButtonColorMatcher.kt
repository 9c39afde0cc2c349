package garnerel.ui

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.Button

// Predicate used to find all saved-value buttons in the container that are
// currently in the "selected" colour (i.e. the buttons the user has tapped).
class ButtonColorMatcher(private val color: Int) {
    /**
     * Only Buttons count. A Button whose background is not a ColorDrawable throws
     * ClassCastException.
     */
    fun matches(view: View): Boolean {
        if (view is Button) {
            val bgColor = (view.background as ColorDrawable).color
            if (bgColor == color) return true
        }
        return false
    }
}
