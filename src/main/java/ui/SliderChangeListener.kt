/*
 * Reacts to every slider change, whether from the user or from code, since fromUser is not
 * checked.
 */
package ui

import android.widget.Button
import android.widget.TextView
import com.google.android.material.slider.Slider
import `in`.inmemory.lengthcalculator.MainActivity

/**
 * Sets the decimal places of converted values, stores them for the open category, and resets the
 * fields so none keeps the old precision.
 */
class SliderChangeListener(
    private val txtSliderValue: TextView,
    private val activity: MainActivity,
    private val btnResets: Button
) : Slider.OnChangeListener {
    override fun onValueChange(slider: Slider, value: Float, fromUser: Boolean) {
        // toInt truncates, so 2.0 gives 2.
        AppState.decimalPlaces = value.toInt()
        txtSliderValue.text = "Decimal places: ${AppState.decimalPlaces}"
        // AppState.currentUnit must already name the open category, or the value is stored under
        // the wrong one.
        activity.saveSliderState(AppState.currentUnit, value)
        // The reset runs after decimalPlaces is updated, so values written afterwards use the new
        // precision.
        btnResets.performClick()
    }
}
