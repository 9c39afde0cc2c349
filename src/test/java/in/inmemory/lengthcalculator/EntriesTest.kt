/*
 * Covers the saved-entries list under a category: adding, listing newest first, summing the
 * selected entries into the rows, updating the single selected entry in place, deleting with a
 * long press and two taps, and Reset.
 */
package `in`.inmemory.lengthcalculator

import android.graphics.drawable.ColorDrawable
import android.widget.Button
import androidx.core.content.ContextCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class EntriesTest : AppTest() {
    /**
     * setBackgroundColor leaves a ColorDrawable, so the colour can be read back.
     */
    private fun colourOf(button: Button) = (button.background as ColorDrawable).color
    private fun colour(id: Int) = ContextCompat.getColor(activity, id)
    private fun saveMeter(value: String) {
        type("Meter", value)
        save()
        Thread.sleep(2) // saved entries are told apart by their millisecond time stamps
    }
    private fun openLengthWithEntries(vararg meters: String) {
        open("Length")
        meters.forEach { saveMeter(it) }
    }

    @Test
    fun addAppendsAnEntryAndListsItNewestFirst() {
        // An empty screen saves nothing and creates no file.
        open("Length")
        save()
        assertEquals("No data to save.", toast())
        assertFalse(file("userSaveData.csv").exists())
        saveMeter("2")
        assertEquals("Saved successfully.", toast())
        val line = file("userSaveData.csv").readLines().single()
        // The line holds the category, then one "label: value" field per row, then at least one
        // more field after Mile.
        assertTrue(line, line.startsWith("Length,Meter: 2,Foot: 6.5617,Inch: 78.7402,Mile: 0.0012,"))
        // Saving clears every field.
        assertEquals(listOf("", "", "", ""), listOf("Meter", "Foot", "Inch", "Mile").map { value(it) })
        saveMeter("3")
        assertEquals(listOf("Meter: 3", "Meter: 2"), entries().map { it.text.lines().first() })
    }

    /**
     * Selecting entries writes their per-row sum into the fields: 2 m and 3 m give 5 m and 16.4042
     * ft. With nothing selected, the fields are empty.
     */
    @Test
    fun selectedEntriesFillTheRowsWithTheirSum() {
        openLengthWithEntries("2", "3")
        entry("Meter: 2").performClick()
        assertEquals(colour(R.color.User_Data_Button_Select_Background), colourOf(entry("Meter: 2")))
        assertEquals("6.5617", value("Foot"))
        entry("Meter: 3").performClick()
        assertEquals("5", value("Meter"))
        assertEquals("16.4042", value("Foot"))
        entry("Meter: 2").performClick()
        entry("Meter: 3").performClick()
        assertEquals("", value("Meter"))
    }

    /**
     * Update rewrites the selected entry at its place in the file, which lists entries oldest
     * first while the screen lists them newest first.
     */
    @Test
    fun updateReplacesTheSingleSelectedEntryInPlace() {
        openLengthWithEntries("2", "3", "4")
        entry("Meter: 2").performClick()
        entry("Meter: 3").performClick()
        entry("Meter: 2").performClick() // only "Meter: 3" stays selected
        // The button reads Update only while exactly one entry is selected.
        assertEquals("Update", activity.findViewById<Button>(R.id.btnSave).text)
        saveMeter("7")
        val lines = file("userSaveData.csv").readLines()
        assertEquals(listOf("Meter: 2", "Meter: 7", "Meter: 4"), lines.map { it.split(",")[1] })
        // After the update the button is back to Add.
        assertEquals("Add", activity.findViewById<Button>(R.id.btnSave).text)
    }

    /**
     * Deleting takes three steps, each shown by the button's colour: a long press marks the entry,
     * a tap arms it, and a second tap removes it from both the list and the file.
     */
    @Test
    fun longPressTapTapDeletesTheEntry() {
        openLengthWithEntries("2", "3")
        entry("Meter: 2").performLongClick()
        assertEquals(colour(R.color.User_Data_Button_Set_Delete_Background), colourOf(entry("Meter: 2")))
        entry("Meter: 2").performClick()
        assertEquals(colour(R.color.User_Data_Button_Delete_Background), colourOf(entry("Meter: 2")))
        entry("Meter: 2").performClick()
        assertEquals("Entry deleted successfully.", toast())
        assertEquals(listOf("Meter: 3"), entries().map { it.text.lines().first() })
        assertEquals(listOf("Meter: 3"), file("userSaveData.csv").readLines().map { it.split(",")[1] })
    }

    /**
     * Reset empties the fields but puts Rooms back to its default of 1. It also returns the button
     * to Add and clears the entry's selection colour.
     */
    @Test
    fun resetClearsTheFieldsAndReloadsTheEntries() {
        open("Area")
        type("Length", "5")
        type("Width", "4")
        save()
        entry("Length: 5").performClick()
        assertEquals("20", value("Total Area -"))
        type("Rooms.", "3")
        activity.findViewById<Button>(R.id.btnResets).performClick()
        assertEquals(listOf("", "", "1", "", ""), listOf("Length", "Width", "Rooms.", "Total Area -", "Note:").map { value(it) })
        assertEquals("Add", activity.findViewById<Button>(R.id.btnSave).text)
        assertEquals(colour(R.color.User_Data_Button_Initial_Background), colourOf(entry("Length: 5")))
    }
}
