package `in`.inmemory.lengthcalculator

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import ui.AppState
import net.objecthunter.exp4j.ExpressionBuilder

/**
 * Attached to each editable row. An edit in that row recomputes every other row that has a formula
 * for it in conversionMap.
 */
class ConversionWatcher(   private val editText: EditText,
                           private val currentUnit: String,
                           private val conversionMap: MutableMap<String, MutableMap<String, String>>,
                           private val layout: LinearLayout,
                           private val unitLabelMap: Map<String, String>,
                           private val activity: MainActivity
) : TextWatcher {

    override fun beforeTextChanged(
        s: CharSequence,
        start: Int,
        count: Int,
        after: Int
    ) {
    }

    override fun onTextChanged(
        s: CharSequence,
        start: Int,
        before: Int,
        count: Int
    ) {
    }

    override fun afterTextChanged(s: Editable?) {
        // The flag lets programmatic setText calls skip this watcher. The focus check means only
        // the field being typed in drives conversions, so updated rows do not cascade.
        if (!AppState.watchersEnabled) return
        if (!editText.isFocused) return
        // The tag must equal the "From" column of conversion_data.csv.
        val fromEditTextIndex = editText.tag // Get the index of the edit text (From).
        val fromUnit = "${currentUnit}_${fromEditTextIndex}" // Combine major category and "From" with an underscore.
        // This is null for empty or non-numeric text, and then "VALUE" is replaced by "null".
        val fromEditTextVal = s.toString().toDoubleOrNull()
        conversionMap[fromUnit]?.let { toKeyConversionMap ->


            for (i in 0 until layout.childCount) {
                val row = layout.getChildAt(i) as LinearLayout
                val label = row.getChildAt(0) as TextView // Get the label TextView.
                val toEditText = row.getChildAt(1) as EditText // Get the EditText.

                // Find the corresponding key in the dynamic map
                // Filter the map to find keys where the value matches the label text
                val filteredMap = unitLabelMap.filter { it.value == label.text }
                // Extract the first matching key (or null if no match)
                val toEditTextIndex = filteredMap.keys.firstOrNull()

                val toUnit =
                    "${currentUnit}_$toEditTextIndex" // Combine major category and "To" with an underscore.
                if (fromUnit != toUnit) {
                    val formulaPattern =
                        toKeyConversionMap[toUnit] ?: continue // Retrieve the conversion formula.

                    // Replace all variablePattern with their corresponding values.
                    var updatedFormulaPattern = formulaPattern
                    //Creating a variable pattern for each fromKeyItems
                    for (j in 0 until layout.childCount) {
                        val fromRow = layout.getChildAt(j) as LinearLayout
                        val fromEditText = fromRow.getChildAt(1) as EditText
                        val fromKeyItems =
                            fromEditText.text.toString().toDoubleOrNull() ?: 0.0 // Value of From EditText
                        val fromEditTextIndexItems = fromEditText.tag?.toString() ?: "" // Value of From EditText index
                        updatedFormulaPattern = updatedFormulaPattern.replace(fromEditTextIndexItems, fromKeyItems.toString())
                    }
                    // "VALUE" stands for the edited field's own number.
                    val variablePattern = "VALUE"

                    updatedFormulaPattern = updatedFormulaPattern.replace(variablePattern, fromEditTextVal.toString())


                    // Calculate the converted value.
                    var displayValue: String
                    try {
                        val expressionEntry = ExpressionBuilder(updatedFormulaPattern)
                        displayValue = expressionEntry.build().evaluate().toString()
                        displayValue = activity.formatValue(displayValue)


                    } catch (e: Exception) {
                        // A zero result formats to "0", so only this exception path yields "0.0",
                        // which clears the target field.
                        displayValue = "0.0"

                    }


                    // Watchers are off so this setText does not re-enter conversion.
                    AppState.watchersEnabled = false
                    if (displayValue == "0.0") {
                        toEditText.setText("")
                    } else {
                        toEditText.setText(
                            displayValue
                        )
                    }
                    AppState.watchersEnabled = true
                }
            }
        }

    }
}
