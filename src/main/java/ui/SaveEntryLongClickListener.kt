/*
 * Only recolours the entry button, and that colour is the marker that later taps read.
 */
package ui

import android.content.Context
import android.view.View
import android.widget.Button
import androidx.core.content.ContextCompat
import `in`.inmemory.lengthcalculator.R

// Marks a saved entry for deletion; EntryButtonClickListener confirms and deletes on later taps.
class SaveEntryLongClickListener(private val button: Button, private val context: Context) :
    View.OnLongClickListener {
    override fun onLongClick(view: View): Boolean {
        button.setBackgroundColor(ContextCompat.getColor(context, R.color.User_Data_Button_Set_Delete_Background))
        // Returning true consumes the long press, so the same touch does not also fire a click.
        return true
    }
}
