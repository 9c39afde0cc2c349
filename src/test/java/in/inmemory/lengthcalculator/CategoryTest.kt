/*
 * Drives a category's screen: opening it, converting as text is typed, rounding, formulas across
 * rows, hiding groups and per-category decimal places. It checks both the views and what survives
 * a relaunch.
 */
package `in`.inmemory.lengthcalculator

import android.text.InputType
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import com.google.android.material.slider.Slider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import ui.AppState

class CategoryTest : AppTest() {
    private fun labels() = rows().map { (it.getChildAt(0) as TextView).text.toString() }
    private fun slider() = activity.findViewById<Slider>(R.id.slider)

    /**
     * Reopening must rebuild the rows rather than add to them, so the count stays at 4.
     */
    @Test
    fun openShowsOneRowPerUnitAndACheckboxPerGroup() {
        open("Length")
        assertEquals("Length Calculator", activity.supportActionBar?.title)
        assertEquals(listOf("Meter", "Foot", "Inch", "Mile"), labels())
        val groups = activity.findViewById<LinearLayout>(R.id.llUnitItemsCheckBox).children.map { (it as CheckBox).text }
        assertEquals(listOf("Meter", "Foot", "Inch", "Mile"), groups.toList())
        select(R.id.btnHome)
        open("Length")
        assertEquals(4, rows().size)
    }

    @Test
    fun typingANumberConvertsEveryOtherRow() {
        open("Length")
        type("Meter", "1")
        // With 4 places, 1 m gives 3.2808 ft, 39.3701 in and 0.0006 mi.
        assertEquals(listOf("1", "3.2808", "39.3701", "0.0006"), rows().map { value((it.getChildAt(0) as TextView).text.toString()) })
        type("Foot", "abc")
        // Text that is not a number clears the other rows and stays in its own field.
        assertEquals(listOf("", "abc", "", ""), labels().map { value(it) })
    }

    /**
     * formatValue drops trailing zeros within the set places. At 12 places, 0.3333333333333333
     * comes out in scientific form while 0.25 does not.
     */
    @Test
    fun formatValueKeepsDecimalPlacesAndSwitchesToScientific() {
        AppState.decimalPlaces = 3
        assertEquals("2.5", activity.formatValue("2.5"))
        assertEquals("3", activity.formatValue("3.0"))
        AppState.decimalPlaces = 0
        assertEquals("30", activity.formatValue("30.0"))
        AppState.decimalPlaces = 12
        assertEquals("3.333333333333e-01", activity.formatValue("0.3333333333333333"))
        assertEquals("0.25", activity.formatValue("0.25"))
    }

    /**
     * In Area, Total Area is disabled and follows Length × Width × Rooms, with Rooms starting at
     * 1. The Note row takes text and has no part in the product.
     */
    @Test
    fun rowsOverSeveralValues() {
        open("Area")
        assertEquals("1", value("Rooms."))
        assertFalse(field("Total Area -").isEnabled)
        assertEquals(InputType.TYPE_CLASS_TEXT, field("Note:").inputType and InputType.TYPE_MASK_CLASS)
        type("Length", "5")
        type("Width", "4")
        // 5 × 4 × 1 = 20.
        assertEquals("20", value("Total Area -"))
        type("Rooms.", "3")
        // 5 × 4 × 3 = 60.
        assertEquals("60", value("Total Area -"))
        type("Note:", "hall")
        assertEquals("60", value("Total Area -"))
    }

    /**
     * Unchecking a group hides its rows at once, again on reopening from the in-memory map, and
     * after a relaunch from checkbox_state.csv alone.
     */
    @Test
    fun uncheckedGroupsStayHidden() {
        open("Length")
        select(R.id.btnCheckbox)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.llUnitItemsCheckBoxSection).visibility)
        checkbox("Foot").isChecked = false
        assertEquals(View.GONE, row("Foot").visibility)
        activity.findViewById<Button>(R.id.btnDone).performClick()
        assertEquals("UNIT_ITEM", AppState.currentScreen)
        select(R.id.btnHome)
        open("Length")
        assertEquals(View.GONE, row("Foot").visibility)
        // Clearing the map as a new process would, so only the file can restore the state.
        AppState.checkboxStates.clear()
        activity = launch()
        open("Length")
        assertEquals(View.GONE, row("Foot").visibility)
        assertFalse(checkbox("Foot").isChecked)
        assertTrue(checkbox("Inch").isChecked)
        assertEquals(View.VISIBLE, row("Inch").visibility)
        // A group holding several units hides all of them.
        select(R.id.btnHome)
        open("Mass")
        checkbox("Imperial").isChecked = false
        // In Mass, the first row stays visible and the three rows of the Imperial group are
        // hidden.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE, View.GONE), rows().map { it.visibility })
    }

    /**
     * Each category keeps its own decimal places. Opening one applies its value, and after a
     * relaunch the slider is restored from the file.
     */
    @Test
    fun decimalPlacesHoldPerCategory() {
        open("Length")
        slider().value = 2f
        assertEquals("Decimal places: 2", activity.findViewById<TextView>(R.id.txtSliderValue).text)
        type("Meter", "1")
        // 2 places round 3.2808 to 3.28.
        assertEquals("3.28", value("Foot"))
        select(R.id.btnHome)
        open("Mass")
        slider().value = 6f
        select(R.id.btnHome)
        open("Length")
        assertEquals(2, AppState.decimalPlaces)
        // Put back to the start value, so the 6 seen next can only come from checkbox_state.csv.
        AppState.decimalPlaces = 4
        activity = launch()
        open("Mass")
        assertEquals(6f, slider().value)
        type("Kilogram", "1")
        // 6 places give 2.204623 lb for 1 kg.
        assertEquals("2.204623", value("Pound"))
    }
}
