/*
 * Acts as the per-line callback for reading checkbox_state.csv when a category opens, putting
 * group visibility flags into the shared map and setting the slider's decimal places, while lines
 * of other categories pass through untouched.
 */
package garnerel.ui

import com.google.android.material.slider.Slider
import `in`.inmemory.lengthcalculator.MainActivity
import `in`.inmemory.lengthcalculator.R
import ui.AppState.checkboxStates

/**
 * Reads checkbox_state.csv line by line for one unit: "unit,group,checked" lines go into
 * checkboxStates, and the line "slider,unit,value" that MainActivity.saveSliderState writes sets
 * the slider.
 */
class CheckboxStateLoader(private val unit: String, private val activity: MainActivity) : (String) -> Unit {
    override fun invoke(line: String) {
        val parts = line.split(",")
        // Blank lines and lines without exactly three comma-separated fields are ignored.
        if (parts.size != 3) return
        if (parts[0] == "slider" && parts[1] == unit)
            // For unit "Length", the line "slider,Length,2.0" sets the slider to 2.0. A third
            // field that is not a number throws NumberFormatException.
            activity.findViewById<Slider>(R.id.slider).value = parts[2].toFloat()
        else if (parts[0] == unit)
            // "Length,Foot,false" stores false under "Length|Foot". toBoolean gives true only for
            // "true", ignoring case.
            checkboxStates["$unit|${parts[1]}"] = parts[2].toBoolean()
    }
}
