package garnerel.ui

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.view.children
import `in`.inmemory.lengthcalculator.MainActivity
import `in`.inmemory.lengthcalculator.R
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import ui.AppState.btnSave
import ui.AppState.editingValue
import ui.AppState.watchersEnabled

// Handles a click on a saved-entry button: cycles its selection/delete state, deletes the
// matching line from the file when the button is in the delete state, and fills the
// conversion fields from the currently selected buttons.
class EntryButtonClickListener(
    private val context: Context,
    private val button: Button,
    private val container: LinearLayout,
    private val activity: MainActivity,
    private val file: File,
    private val entry: List<String>,
    private val conversionRows: LinearLayout
) : View.OnClickListener {
    override fun onClick(view: View) {
        val selectBackColor = ContextCompat.getColor(context, R.color.User_Data_Button_Select_Background)
        val initialBackColor = ContextCompat.getColor(context, R.color.User_Data_Button_Initial_Background)
        // Toggle the selection state of the clicked button
        val bgColor = (button.background as ColorDrawable).color  // Button background color
        if (bgColor == initialBackColor)
            button.setBackgroundColor(selectBackColor)  // Select the button
        else if (bgColor == selectBackColor) {  // When one of the already clicked buttons is re-clicked
            button.setBackgroundColor(initialBackColor)  // Set the current button to its initial background colour.
        } else if (bgColor == ContextCompat.getColor(context, R.color.User_Data_Button_Delete_Background)) {
            // Save the data back to the file, deleting the matching line
            try {
                val updatedLines = ArrayList<String>()
                val inputStream = FileInputStream(file)
                BufferedReader(InputStreamReader(inputStream)).use { reader ->
                    for (line in reader.lineSequence()) {
                        // A line is dropped when its comma fields equal entry exactly, so every
                        // identical copy is removed.
                        if (line.split(",") != entry) updatedLines.add(line)  // Remove target line
                    }
                }
                inputStream.close()
                // Write all lines back to the file
                FileOutputStream(file).use { outputStream ->
                    OutputStreamWriter(outputStream).use { writer ->
                        updatedLines.forEach { writer.write("$it\n") }
                    }
                }
                // The button leaves the view only once its line is gone from the file.
                container.removeView(button)
                Toast.makeText(context, "Entry deleted successfully.", Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                e.printStackTrace()
                Toast.makeText(context, "Error: ${e.message}", Toast.LENGTH_LONG).show()
            }
        } else if (bgColor == ContextCompat.getColor(context, R.color.User_Data_Button_Set_Delete_Background))
            button.setBackgroundColor(ContextCompat.getColor(context, R.color.User_Data_Button_Delete_Background))
        else
            button.setBackgroundColor(selectBackColor)

        // Collect the buttons that are currently selected.
        val selectedButtons = container.children
            .filter { ButtonColorMatcher(selectBackColor).matches(it) }.toList()
        // Update mode needs exactly one selected button. None or several fall back to Add with
        // editingValue cleared.
        if (selectedButtons.size == 1) {
            btnSave.text = "Update"
            editingValue = (selectedButtons[0] as Button).text as String
        } else {
            btnSave.text = "Add"
            editingValue = ""
        }
        // Set the corresponding conversions text as well.
        if (selectedButtons.isEmpty()) {
            watchersEnabled = false
            conversionRows.children.forEach { row ->
                ((row as? LinearLayout)?.getChildAt(1) as? EditText)?.setText("")
            }
            watchersEnabled = true
        } else {
            conversionRows.children.forEach { row ->
                val textView = (row as? LinearLayout)?.getChildAt(0) as? TextView
                val editText = (row as? LinearLayout)?.getChildAt(1) as? EditText
                if (textView != null && editText != null) {
                    var sum = 0.0
                    val collection = StringBuilder()
                    // Button text is read as lines of "title: value". For each row whose label
                    // contains a title, numeric values from all selected buttons are summed and
                    // other values are joined by line separators. Example: "Length: 2" and
                    // "Length: 3.5" on two buttons give 5.5.
                    selectedButtons.forEach {
                        val selectedButton = it as Button
                        val stringValues = selectedButton.text.toString().split("\n")
                        stringValues.forEach {
                            if (it.contains(":")) {
                                val splitResult = it.split(":")
                                // Lines with more than one colon split into more than two parts
                                // and are ignored.
                                if (splitResult.size == 2) {
                                    val title = splitResult[0].trim()
                                    val value = splitResult[1].trim()
                                    if (textView.text.contains(title)) {
                                        val doubleValue = value.toDoubleOrNull()
                                        if (doubleValue != null)
                                            sum += doubleValue // Accumulate the sum
                                        else
                                            collection.append(if (collection.isNotEmpty()) System.lineSeparator() else "").append(
                                                value
                                            )
                                    }
                                }
                            }
                        }
                    }
                    watchersEnabled = false
                    // A non-zero sum wins over text values. A sum of exactly zero counts as no
                    // number, and a row with no match keeps its current value.
                    if (sum != 0.0) editText.setText(activity.formatValue(sum.toString()))
                    else if (collection.isNotEmpty())
                        editText.setText(collection.toString())
                    watchersEnabled = true
                }
            }
        }
    }
}
