/*
 * Thin click handler that forwards Save button taps to MainActivity.
 */
package ui

import android.view.View
import android.widget.LinearLayout
import `in`.inmemory.lengthcalculator.MainActivity

// Saves the category's rows as an entry, added or updated as btnSave's text says.
class SaveClickListener(private val activity: MainActivity, private val dynamicContainer: LinearLayout) :
    View.OnClickListener {
    override fun onClick(view: View) {
        // The activity is also passed as the context, together with the container whose rows are
        // saved.
        activity.saveData(activity, dynamicContainer)
    }
}
