/*
 * Handles a group checkbox toggle in two steps: it updates the visible rows and the in-memory map,
 * then rewrites the whole state file so the choice survives a restart.
 */
package garnerel.ui

import android.view.View
import android.widget.CompoundButton
import `in`.inmemory.lengthcalculator.MainActivity
import ui.AppState.checkboxStates
import java.io.File

/**
 * Shows or hides a group's rows and keeps its state in checkboxStates and, as the line
 * "unit,group,checked", in checkbox_state.csv, where CheckboxStateLoader reads it back.
 */
class CheckedChangeListener(
    private val unit: String,
    private val group: String,
    private val rows: List<View>,
    private val activity: MainActivity
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        rows.forEach { it.visibility = if (isChecked) View.VISIBLE else View.GONE }
        // Visibility and the map change before the file write, so a failed write still leaves this
        // session's state updated.
        checkboxStates["$unit|$group"] = isChecked
        try {
            val file = File(activity.filesDir, "checkbox_state.csv")
            val lines = if (file.exists()) file.readLines().toMutableList() else mutableListOf()
            val newLine = "$unit,$group,$isChecked"
            // Matching by the "unit,group," prefix replaces only the first line for that group.
            // For Length and Foot, "Length,Foot,true" becomes "Length,Foot,false".
            val index = lines.indexOfFirst { it.startsWith("$unit,$group,") }
            if (index >= 0) lines[index] = newLine else lines.add(newLine)
            // The file is rewritten in full with no trailing newline, and slider lines and other
            // categories' lines are kept as read.
            file.writeText(lines.joinToString("\n"))
        } catch (e: Exception) {
            // Read or write failures are only printed and never reach the user.
            e.printStackTrace()
        }
    }
}
