package garnerel.ui

import android.content.res.ColorStateList
import android.graphics.Typeface
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import `in`.inmemory.lengthcalculator.MainActivity
import `in`.inmemory.lengthcalculator.R
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import ui.AppState.btnSave
import ui.AppState.checkboxStates
import ui.AppState.currentUnit
import ui.AppState.isFavourite
import ui.AppState.menu
import ui.AppState.watchersEnabled

/**
 * Click listener with two modes. [mode] selects which branch runs, [data] holds
 * the container of conversion rows (mode 0) or the unit name (mode 1), and
 * [activity] supplies the Android helpers each branch needs.
 */
class UnitItemClickListener private constructor(
    private val mode: Int,
    private val activity: MainActivity,
    private val data: Any
) : View.OnClickListener {

    // Mode 0: reset the save button to "Add", reset the conversion fields in the
    // container and reload the saved-value buttons of the current unit.
    constructor(data: LinearLayout, activity: MainActivity) : this(0, activity, data)

    // Mode 1: select the given unit and rebuild the conversion rows, the
    // checkbox states and the checkbox list for it.
    constructor(activity: MainActivity, data: String) : this(1, activity, data)

    override fun onClick(view: View) {
        when (mode) {
            0 -> {
                // Every child of the container must be a LinearLayout holding a TextView first and
                // an EditText second, as mode 1 builds them. Any other child throws
                // ClassCastException here.
                val container = data as LinearLayout
                btnSave.text = "Add"
                watchersEnabled = false
                for (i in 0 until container.childCount) {
                    val containerChild = container.getChildAt(i) as LinearLayout
                    val firstChild = containerChild.getChildAt(0) as TextView
                    val secondChild = containerChild.getChildAt(1) as EditText
                    // Labels containing a dot get the default value 1 and all others are cleared,
                    // the same rule used when the rows are built.
                    if (firstChild.text.contains(".")) {
                        watchersEnabled = false
                        secondChild.setText("1")
                    } else
                        secondChild.setText("")
                }
                watchersEnabled = true
                // Reloads for the global currentUnit, not for anything held in data.
                activity.loadUserSaveButtons(activity, currentUnit)
            }
            else -> {
                val buttonUnit = data as String
                activity.showScreen("UNIT_ITEM")
                currentUnit = buttonUnit
                activity.supportActionBar?.title = "$currentUnit Calculator"

                // Build a row with a label and an input field for each unit
                val conversionItemsContainer = activity.findViewById<LinearLayout>(R.id.dynamicContainer)
                // Removes the rows of the unit shown before, so reopening a unit does not stack
                // duplicate rows.
                conversionItemsContainer.removeAllViews()  // empty the dynamic container
                var maxLabelLength = 0
                // Keyed by unit name (column 4), with the display label (column 2) as value.
                // Insertion order is kept, so rows follow the file. A repeated unit name keeps its
                // first position but takes the later label.
                val unitLabelMap = mutableMapOf<String, String>()

                try {
                    val inputStream = activity.assets.open("conversion_data.csv")
                    BufferedReader(InputStreamReader(inputStream)).use { reader ->
                        reader.lineSequence().toList().forEach { line ->
                            val lineData = line.split(",")
                            // A matching line needs at least four fields. A shorter one throws,
                            // the catch below ends this pass, and setupConversionListeners is not
                            // reached.
                            if (lineData[0] == buttonUnit) {
                                val unitName = lineData[3]
                                val fullUnitDisplay = lineData[1]
                                unitLabelMap[unitName] = fullUnitDisplay
                                val labelLength = fullUnitDisplay.length
                                // Ends as the length of the longest display label, counting labels
                                // later overwritten in the map.
                                if (labelLength > maxLabelLength) maxLabelLength = labelLength
                            }
                        }
                    }
                    // This is one part of setting the width of the labels
                    val widthPixels: Int = activity.resources.displayMetrics.widthPixels
                    // This is the other part.
                    val labelWidthFraction = ((maxLabelLength + 3.5) * 2 / 100)
                    val padding = 20
                    val labelWidthNoPadding = (widthPixels * labelWidthFraction).toInt()
                    val labelWidth = labelWidthNoPadding + padding
                    unitLabelMap.forEach { (sourceUnit, fullText) ->
                        // Horizontal layout to hold the TextView & EditText dynamically
                        val dynamicLayout = LinearLayout(activity)
                        dynamicLayout.orientation = LinearLayout.HORIZONTAL
                        // Layout params to set LinearLayout width and margins
                        val layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,   // Width
                            LinearLayout.LayoutParams.WRAP_CONTENT    // Height
                        )
                        layoutParams.topMargin = 16
                        layoutParams.bottomMargin = 16
                        dynamicLayout.layoutParams = layoutParams

                        // Dynamically adding TextView and EditText to the horizontal LinearLayout
                        val inputUnitLabel = TextView(activity).apply {
                            text = fullText
                            this.layoutParams = LinearLayout.LayoutParams(labelWidth, LinearLayout.LayoutParams.WRAP_CONTENT)
                            textAlignment = View.TEXT_ALIGNMENT_VIEW_END
                            textSize = 18f
                            setTypeface(null, Typeface.BOLD)
                            // The same 20 px added to the label width is added to its right
                            // padding, so the end-aligned text stops short of the input field.
                            setPadding(paddingLeft, paddingTop, paddingRight + padding, paddingBottom)
                            setTextColor(ContextCompat.getColor(activity, R.color.colorPrimaryVariant_top))
                            gravity = Gravity.END
                        }
                        val inputField = EditText(activity).apply {
                            this.layoutParams = LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,   // Width
                                LinearLayout.LayoutParams.WRAP_CONTENT    // Height
                            ).apply {
                                weight = 2f
                            }
                            backgroundTintList = ColorStateList.valueOf(
                                ContextCompat.getColor(
                                    activity,
                                    R.color.colorPrimary
                                )
                            )
                            gravity = Gravity.START
                            // Labels with a colon take free, multi-line text. All others take
                            // unsigned decimal numbers.
                            inputType = if (inputUnitLabel.text.contains(":"))
                                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                            else InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                            if (inputUnitLabel.text.contains(":")) {
                                setSingleLine(false)
                            }
                            // Labels containing a hyphen produce a read-only field.
                            if (inputUnitLabel.text.contains("-")) {
                                this.isEnabled = false
                            }

                            if (inputUnitLabel.text.contains(".")) {
                                watchersEnabled = false
                                setText("1")
                                watchersEnabled = true
                            }

                            // The unit name from column 4 stays on the field as its tag, while the
                            // label shows only the display text.
                            this.tag = sourceUnit
                            this.textSize = 20f
                            onFocusChangeListener = EditTextFocusListener(this)
                        }
                        dynamicLayout.setOnClickListener(ClickListener(inputField, 1))

                        // Adding the label and the input field to the row
                        dynamicLayout.addView(inputUnitLabel)
                        dynamicLayout.addView(inputField)
                        // Adding the row to the container
                        conversionItemsContainer.addView(dynamicLayout)
                    }
                    // Reached only after every row exists and only when the whole file was read
                    // without error.
                    activity.setupConversionListeners(conversionItemsContainer, buttonUnit, unitLabelMap)
                    inputStream.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Set the state of checkboxes from the checkbox_state.csv file.
                try {
                    val checkboxStateFile = File(activity.filesDir, "checkbox_state.csv")
                    // A missing or empty state file leaves checkboxStates untouched. This read
                    // comes before the checkboxes below are created and read checkboxStates.
                    if (checkboxStateFile.exists() && checkboxStateFile.length() > 0) {
                        activity.openFileInput("checkbox_state.csv").use { inputStream ->
                            BufferedReader(InputStreamReader(inputStream))
                                .forEachLine(CheckboxStateLoader(buttonUnit, activity))
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Duplicate group names (column 3) collapse into one checkbox, in file order.
                val uniqueValues = mutableSetOf<String>()  // Set to store unique values
                val linearLayout: LinearLayout = activity.findViewById(R.id.llUnitItemsCheckBox)
                val groupLabels = mutableMapOf<String, MutableSet<String>>()

                try {
                    linearLayout.removeAllViews()
                    // The file is read a second time for the group column. A failure stops
                    // collecting, so only groups seen so far get a checkbox.
                    val inputStream = activity.assets.open("conversion_data.csv")
                    BufferedReader(InputStreamReader(inputStream)).use { reader ->
                        reader.lineSequence().toList().forEach { line ->
                            val lineData = line.split(",")
                            if (lineData[0] == buttonUnit) {
                                uniqueValues.add(lineData[2])  // Add Column 3 (checkbox name)
                                // Each group keeps the display labels of all its matching lines.
                                groupLabels.getOrPut(lineData[2]) { mutableSetOf() }.add(lineData[1])
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Create a CheckBox for each unique value and add it to the LinearLayout.
                val dynamicContainer: LinearLayout = activity.findViewById(R.id.dynamicContainer)

                uniqueValues.forEach { value ->
                    // Create a new CheckBox
                    val checkBox = CheckBox(activity).apply {
                        text = value
                        textSize = 18f
                        setTextColor(
                            ContextCompat.getColor(
                                activity,
                                R.color.colorPrimaryVariant_top
                            )
                        )  // Ensure readability
                        layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        ).apply {
                            setMargins(
                                0,
                                20,
                                0,
                                20
                            )  // Add spacing between CheckBoxes
                        }
                        // Keys have the form "unit|group". A group with no saved state starts
                        // checked.
                        isChecked = checkboxStates.getOrDefault("$buttonUnit|$value", true)
                    }
                    // Determine visibility based on the saved state
                    val correspondingContainers = mutableListOf<View>()
                    // Iterate through the dynamicContainer to find containers corresponding to this CheckBox (Type)
                    val correspondingContainerType: Set<String>? =
                        groupLabels[value]   // Save the corresponding Container Type to be used for comparison in the nested for loop below for identifying the containers for the particular Container Type.
                    for (j in 0 until dynamicContainer.childCount) {
                        val container = dynamicContainer.getChildAt(j)
                        if (container is LinearLayout) {
                            val label: TextView? =
                                container.getChildAt(0) as? TextView  // Get the TextView of the container
                            // Rows match by exact label text against the group's stored labels.
                            // Children that are not LinearLayouts, or lack a leading TextView, are
                            // skipped.
                            if (correspondingContainerType?.contains(label?.text.toString()) == true) {  // Compare the unit with the CheckBox type
                                correspondingContainers.add(container)  // Add corresponding containers for easy visibility/hide work.
                            }
                        }
                    }
                    // Set the visibility of the container whose Container Type corresponds to the unit.
                    val isChecked = checkBox.isChecked
                    // Applies the initial state to the matched rows before any listener is
                    // attached.
                    for (container in correspondingContainers) {
                        container.visibility = if (isChecked) View.VISIBLE else View.GONE
                    }
                    // Set a listener to dynamically handle check/uncheck actions
                    checkBox.setOnCheckedChangeListener(CheckedChangeListener(buttonUnit, value, correspondingContainers, activity))
                    // Add the CheckBox to the LinearLayout
                    linearLayout.addView(checkBox)
                }
                // Hide the menu buttons
                val menuButtonsLayout: LinearLayout = activity.findViewById(R.id.llMenuButtons)
                menuButtonsLayout.visibility = View.GONE
                isFavourite = activity.isFavourite(currentUnit)
                if (isFavourite)
                    // menu may be null, and then the icon is left as it is.
                    menu?.findItem(R.id.btnFavourite)?.setIcon(R.drawable.ic_favourite)
                else
                    menu?.findItem(R.id.btnFavourite)?.setIcon(R.drawable.ic_not_favourite)
                activity.loadUserSaveButtons(activity, buttonUnit)
            }
        }
    }
}
