/*
 * Stateless click handler with one shared instance.
 */
package ui

import android.view.View
import android.widget.TextView
import android.widget.Toast

// Shows the tapped version text in a toast.
class VersionClickListener private constructor() : View.OnClickListener {
    companion object {
        /**
         * The constructor is private, so this is the only instance.
         */
        val instance = VersionClickListener()
    }

    override fun onClick(view: View) {
        // Throws ClassCastException if attached to a view that is not a TextView.
        Toast.makeText(view.context, (view as TextView).text, Toast.LENGTH_SHORT).show()
    }
}
