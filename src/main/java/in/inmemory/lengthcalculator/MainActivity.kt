/*
 * Runs the converter's screens and the data files behind them. onCreate merges a backup file when
 * the app is opened with a data URI, wires the buttons and slider, and builds category cards from
 * conversion_data.csv, with favourites from favourite_state.csv placed first.
 * setupConversionListeners gives each row's EditText a ConversionWatcher, and all of them share
 * one formula map; the global AppState.watchersEnabled flag is turned off while code rewrites
 * fields so that writes do not cascade. saveData writes rows to userSaveData.csv,
 * loadUserSaveButtons reads them back as buttons sorted newest first, and the slider and favourite
 * states live in small comma-separated files that are rewritten whole on each change.
 */
package `in`.inmemory.lengthcalculator

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.google.android.material.slider.Slider
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import ui.AppState
import garnerel.ui.EntryButtonClickListener
import ui.NavigationClickListener
import ui.SaveClickListener
import ui.SaveEntryLongClickListener
import ui.ShareBackupClickListener
import ui.SliderChangeListener
import garnerel.ui.UnitItemClickListener
import ui.UnitItemLongClickListener
import ui.UpdateLineWriter
import ui.VersionClickListener

class MainActivity : AppCompatActivity() {
    companion object {
        const val INITIAL_INDEX = 0
    }
    // This function saves the input value of each edit text, along with its associated label, as a CSV entry in userSaveData.csv.
    fun saveData(activity: MainActivity, layout: LinearLayout) {
        // saveData appends to or rewrites this file, and loadUserSaveButtons and the backup import
        // in onCreate read the same name.
        val fileName = "userSaveData.csv"
        val file = File(activity.filesDir, fileName)
        val values = StringBuilder()

        var doneMessage: String

        // Holds "success", "no data" or "fail"; the toast text and the button reload below branch
        // on it.
        var status = "success"

        try {

            // This pattern must match DateOrderComparator's exactly, because the timestamp written
            // as an entry's last field is what loadUserSaveButtons later parses to sort entries.
            val df: java.text.DateFormat =
                SimpleDateFormat("dd-MMM-yyyy hh:mm:ss.SSS a", Locale.getDefault())
            val datetime = df.format(Date())


            for (i in 0 until layout.childCount) {
                val row = layout.getChildAt(i) as LinearLayout
                val label = row.getChildAt(0) as TextView
                val editText = row.getChildAt(1) as EditText

                // A trailing "." or ":" is stripped, so a label "Inch." is stored as "Inch".
                val labelText = label.text.toString().trim().removeSuffix(".").removeSuffix(":")
                val editTextValue = editText.text.toString().trim() // Get EditText value

                // Add only label-value pairs where EditText is not empty
                if (labelText.isNotEmpty() && editTextValue.isNotEmpty()) {
                    // Newlines in a value become spaces so the entry stays on one line; each pair
                    // ends with a comma, and the last one is cut off below.
                    values.append("$labelText: ${editTextValue.replace("\n", " ")},")
                }
            }

            // Nothing is written when no row had both a label and a value, and the saved-entry
            // buttons are not reloaded.
            if (values.isEmpty()) {
                status = "no data"
            } else {
                // Convert StringBuilder to String and remove the last comma
                values.setLength(values.length - 1)
                // For example, category "Length" with pairs "Meter: 1" and "Inch: 39.37" gives the
                // line "Length,Meter: 1,Inch: 39.37,<timestamp>".
                val newEntry = "${AppState.currentUnit},$values,$datetime\n"
                // The button label picks the mode: "Add" appends, "Update" rewrites the file
                // through UpdateLineWriter, and any other label counts as a failure.
                val btnText = AppState.btnSave.text

                status = when (btnText) {
                    "Add" -> {
                        file.appendText(newEntry)
                        "success"
                    }

                    "Update" -> {
                        // Update streams every existing line through UpdateLineWriter into a temp
                        // file, then swaps that file in by renaming it over the original.
                        val tempFile = File(activity.filesDir, "userSaveData_temp.csv")
                        file.bufferedReader().use { reader ->
                            tempFile.bufferedWriter().use { writer ->
                                val lineWriter = UpdateLineWriter(writer, newEntry)
                                reader.forEachLine(lineWriter)

                                // If the writer never emitted the new entry (its written flag is
                                // still false), the entry is added at the end so the update is not
                                // lost.
                                if (!lineWriter.written) {
                                    writer.write(newEntry)
                                }
                            }
                        }
                        // The result of the rename alone decides whether the update counts as a
                        // success.
                        if (tempFile.renameTo(file)) {
                            "success"
                        } else {
                            "fail"
                        }
                    }

                    else -> {
                        "fail"
                    }
                }

            }

        } catch (e: Exception) {
            // Any I/O or cast error ends up here, so a failed write still shows a toast instead of
            // crashing.
            e.printStackTrace()
            status = "fail"
        }

        doneMessage = when (status) {
            "fail" -> "Failed to save data."
            "success" -> {
                // The entry list is rebuilt and the keyboard hidden only after a successful write.
                activity.loadUserSaveButtons(activity, AppState.currentUnit)
                activity.hideKeyboard()
                "Saved successfully."
            }

            else -> "No data to save."
        }

        Toast.makeText(activity, doneMessage, Toast.LENGTH_SHORT).show()

        try {
            // Watchers are off while the fields are reset, so clearing one row does not trigger
            // conversions into the other rows.
            AppState.watchersEnabled = false
            for (i in 0 until layout.childCount) {
                val row = layout.getChildAt(i) as LinearLayout
                val label = row.getChildAt(0) as TextView
                val editText = row.getChildAt(1) as EditText

                // Reset the fields: labels ending with "." get "1", all others are cleared
                if (label.text.contains(".")) {
                    AppState.watchersEnabled = false
                    editText.setText("1")

                } else {

                    editText.setText("")
                }

            }
            AppState.watchersEnabled = true
        } catch (e: Exception) {
        }
        // Setting the label back to "Add" makes the next save append.
        AppState.btnSave.text = "Add"
    }

    /**
     * Formats a computed result using AppState.decimalPlaces. It uses scientific notation only
     * when Double.toString shows more than 10 fraction digits and decimalPlaces is also above 10;
     * otherwise it uses fixed-point with trailing zeros removed. With 4 places, "2.5" becomes
     * "2.5000" and is trimmed to "2.5", and "3.0" ends as "3". A non-numeric value throws;
     * ConversionWatcher calls this inside its try block.
     */
    fun formatValue(value: String): String {
        val number = value.toDouble()
        // Takes the digits after the point in Double.toString; for "NaN" or "Infinity", which have
        // no point, the whole string is used.
        var decimal =
            number.toString().indexOf('.').takeIf { it != -1 }?.let { number.toString().substring(it + 1) }
                ?: number.toString()
        if (decimal.length > 10 && AppState.decimalPlaces > 10)
            return "%.${AppState.decimalPlaces}e".format(number) // Scientific notation
        else {
            var unit =
                "%.${AppState.decimalPlaces}f".format(number) // Fixed-point notation

            // This is a string comparison; for non-negative counts it is false only for "0", where
            // trimming would wrongly turn "100" into "1". The trim also removes ',' because the
            // default locale may use a comma as the decimal separator.
            if ("${AppState.decimalPlaces}" > "0")
                unit = unit.trimEnd('0').trimEnd('.', ',') // Remove trailing zeros and the decimal separator

            return unit
        }


    }

    //Below function saves the slider value of an item to app storage
        fun saveSliderState(itemName: String, value: Float) {
                try {
                    val file = File(filesDir, "checkbox_state.csv")
                    val lines = mutableListOf<String>()

                    if (file.exists()) {
                        lines.addAll(file.readLines()) // Read all lines at once
                    }
                    val newLine = "slider,$itemName,$value"
                    var found = false

                    for (i in lines.indices) {
                        // The comma after the name keeps "Len" from matching a line for "Length".
                        if (lines[i].startsWith("slider,$itemName,")) {
                            lines[i] = newLine
                            found = true
                        }
                    }

                    if (!found) {
                        lines.add(newLine) // Add only if not found
                    }

                    file.writeText(lines.joinToString("\n")) // Write back efficiently
                }

                catch (e: Exception) {
                    e.printStackTrace()
                }
        }

    //Below function performs the conversion and displays the result in each label of the edit text of major category selected.
    fun setupConversionListeners(
        layout: LinearLayout,
        currentUnit:String,
        unitLabelMap:Map<String,String>
    ) {
        // Maps "<category>_<from>" to a map of "<category>_<to>" to a formula, so a watcher looks
        // up its own row key first and then each target row key.
        val conversionMap = mutableMapOf<String, MutableMap<String, String>>() // A mutable map to store conversion values.
        val csvfile = try {
            // The asset is read again on every setup; if reading or parsing fails, a toast is
            // shown and no watchers are attached.
            assets.open("conversion_data.csv").bufferedReader().use { it.readLines() }
        } catch (e: Exception) {
            Toast.makeText(this, "Error: ${e.message}", Toast.LENGTH_LONG).show()
            return
        }
        // Parse CSV and store conversion values in the map for the current major category.
        try {
            csvfile.forEach { line ->
                val str = line.split(",")
                // Only rows with exactly six fields are used, with fields 3, 4 and 5 read as from,
                // to and formula. For example, "Length,a,b,1,2,VALUE*100" gives
                // conversionMap["Length_1"]["Length_2"] = "VALUE*100".
                if (str.size == 6 && str[0] == currentUnit) { // Process only the selected major category.
                    val key = "${currentUnit}_${str[3]}" // Combine major category and "From" with an underscore.
                    val subKey = "${currentUnit}_${str[4]}"// Combine major category and "To" with an underscore.
                    val value = str[5] // The conversion formula.
                    // A later row with the same from/to pair overwrites the earlier formula.
                    if (!conversionMap.containsKey(key)) conversionMap[key] = mutableMapOf() // Initializing the nest mutable map with the key
                    conversionMap[key]?.put(
                        subKey,
                        value
                    ) // Putting the initialized nest mutable map with values of subKey.
                }
            }
        } catch (e: Exception) {
            Toast.makeText(this, "Error: ${e.message}", Toast.LENGTH_LONG).show()
            return
        }

        // Add TextWatchers to extract the value of each edit text and call convert().
        try {
            val textWatchers = mutableMapOf<EditText, TextWatcher>()
            for (i in 0 until layout.childCount) {
                val row = layout.getChildAt(i) as LinearLayout
                val label = row.getChildAt(0) as TextView
                val editText = row.getChildAt(1) as EditText

                if (!label.text.contains(":")) { // Skipping label with ":" because it is the label for major category and it contains no edit text.
                    // Every watcher shares the same conversionMap and layout, so typing in any row
                    // recomputes every other row.
                    val textWatcher = ConversionWatcher(
                        editText,
                        currentUnit,
                        conversionMap,
                        layout,
                        unitLabelMap,
                        this
                    )
                    editText.addTextChangedListener(textWatcher)
                    textWatchers[editText] = textWatcher
                }
            }
        } catch (e: Exception) {
            Toast.makeText(this, "Error: ${e.message}", Toast.LENGTH_LONG).show()
            return
        }


    }




    // THIS IS THE MAIN FUNCTION OF THE APP :
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // A data URI means the app was opened with a backup file, which is merged before the UI is
        // built.
        val navigationURI = intent?.data

        if (navigationURI != null) {

            try {
                val inputStream = contentResolver.openInputStream(navigationURI)
                val lines = inputStream?.bufferedReader()?.use { it.readLines() } ?: emptyList()
                // Backup layout: a marker line, then userSaveData lines, then an empty line, then
                // favourite lines; a file without the marker first is rejected.
                val doneMessage = if (lines.isNotEmpty() && lines[0] == "UNIT_CONVERTER_APP_FULL_BACKUP") {
                    val userSaveData = mutableListOf<String>()
                    val favouriteData = mutableListOf<String>()
                    var isUserSaveDataSection = true

                    // Append data after sentinel to a single list
                    lines.drop(1).forEach { line ->
                        if (line.isEmpty()) {
                            // The first empty line switches to the favourites section for good;
                            // every empty line is skipped.
                            isUserSaveDataSection = false
                        } else if (isUserSaveDataSection) {
                            userSaveData.add(line)
                        } else {
                            favouriteData.add(line)
                        }
                    }

                    // Define files
                    val userSaveDataFile = File(filesDir, "userSaveData.csv")
                    val favouriteStateFile = File(filesDir, "favourite_state.csv")

                    // Create files if they don't exist
                    if (!userSaveDataFile.exists()) userSaveDataFile.createNewFile()
                    if (!favouriteStateFile.exists()) favouriteStateFile.createNewFile()

                    /// Read existing files and merge into LinkedHashSet to remove duplicates
                    val uniqueUserSaveData = userSaveDataFile.readLines().toCollection(LinkedHashSet())
                    val uniqueFavouriteData = favouriteStateFile.readLines().toCollection(LinkedHashSet())

                    // Add new data to sets
                    uniqueUserSaveData.addAll(userSaveData)
                    uniqueFavouriteData.addAll(favouriteData)

                    // Write back to files
                    userSaveDataFile.writeText(uniqueUserSaveData.joinToString("") { "$it\n" })
                    favouriteStateFile.writeText(uniqueFavouriteData.joinToString("\n"))

                    "Files imported and merged successfully"
                } else {
                    "Invalid backup file"
                }

                Toast.makeText(this, doneMessage, Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("ERROR", "Error: ${e.message}")
                Toast.makeText(this, "Error importing file ${e.message}", Toast.LENGTH_SHORT).show()

            }
        }
        val txtSliderValue = findViewById<TextView>(R.id.txtSliderValue)
        val slider = findViewById<Slider>(R.id.slider)
        val btnResets = findViewById<Button>(R.id.btnResets)
        val dynamicContainer = findViewById<LinearLayout>(R.id.dynamicContainer)
        // The save button is stored in AppState because saveData reads its Add/Update label and
        // resets it.
        AppState.btnSave = findViewById<Button>(R.id.btnSave)
        val btnDone = findViewById<Button>(R.id.btnDone)
        val txtVersion = findViewById<TextView>(R.id.txtVersion)
        val btnThumbUp = findViewById<ImageView>(R.id.imgThumbUp)
        val btnShareBackup = findViewById<ImageView>(R.id.imgShareBackup)
        txtVersion.setText("Version Number: 20.0")

        loadCards()  // Initial loading of the category cards.

        showScreen("HOME")
        // Back moves from UNIT_CHECKBOX to UNIT_ITEM to HOME; on HOME, or any other screen value,
        // it closes the task's activities.
        onBackPressedDispatcher.addCallback(
            this, // LifecycleOwner
            object : OnBackPressedCallback(true) { // Enabled by default
                override fun handleOnBackPressed() {
                    if ( AppState.currentScreen == "UNIT_ITEM") {
                        showScreen("HOME")
                    } else if (AppState.currentScreen == "UNIT_CHECKBOX") {
                        showScreen("UNIT_ITEM")
                    } else {
                        finishAffinity()
                    }
                }
            }
        )

        // The index argument picks the navigation target inside NavigationClickListener; 0 is used
        // here and 1 for the thumb-up image.
        btnDone.setOnClickListener(NavigationClickListener(this, 0))

        txtVersion.setOnClickListener(VersionClickListener.instance)

        btnThumbUp.setOnClickListener(NavigationClickListener(this, 1))

        btnShareBackup.setOnClickListener(ShareBackupClickListener(this, 0))

        AppState.btnSave.setOnClickListener(SaveClickListener(this, dynamicContainer))
        btnResets.setOnClickListener(UnitItemClickListener(dynamicContainer, this))

        // Set up slider listener
        val sliderListener = SliderChangeListener( txtSliderValue,this,btnResets)
        // The slider listener gets the Resets button and the value label so it can update them as
        // the slider moves.
        slider.addOnChangeListener(sliderListener)

    }
    /**
     * The menu is kept in AppState so showScreen can toggle its items. showScreen("HOME") in
     * onCreate may run before the menu exists, when its null-safe calls do nothing, which is why
     * the three items are also hidden here.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menubtns,menu)
        AppState.menu = menu
        menu.findItem(R.id.btnFavourite).isVisible = false
        menu.findItem(R.id.btnCheckbox).isVisible = false
        menu.findItem(R.id.btnHome).isVisible = false
        return true
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            R.id.btnCheckbox -> {
                hideKeyboard()
                showScreen("UNIT_CHECKBOX")
            }
            R.id.btnFavourite -> {
                hideKeyboard()
                // Flips the favourite flag, swaps the icon, saves the flag with setFavourite and
                // rebuilds the cards so the category moves into or out of the favourites group.
                AppState.isFavourite = !AppState.isFavourite
                if (AppState.isFavourite)
                    item.setIcon(R.drawable.ic_favourite)
                else
                    item.setIcon(R.drawable.ic_not_favourite)

                setFavourite(AppState.currentUnit,AppState.isFavourite)
                loadCards()
            }
            R.id.btnHome -> {
                hideKeyboard()
                showScreen("HOME")
            }
            else -> return super.onOptionsItemSelected(item)
        }

        return true
    }
    /**
     * Hides all three sections and then shows one; an unknown name leaves all three hidden and
     * currentScreen unchanged.
     */
    fun showScreen(screenName: String) {
        // Hide all screens
        findViewById<View>(R.id.llMenuButtons).visibility = View.GONE
        findViewById<View>(R.id.llUnitItems).visibility = View.GONE
        findViewById<View>(R.id.llUnitItemsCheckBoxSection).visibility = View.GONE

        // Show only the required screen
        when (screenName) {
            "UNIT_ITEM" -> {
                findViewById<View>(R.id.llUnitItems).visibility = View.VISIBLE
                AppState.menu?.findItem(R.id.btnHome)?.isVisible = true
                AppState.menu?.findItem(R.id.btnCheckbox)?.isVisible = true
                AppState.menu?.findItem(R.id.btnFavourite)?.isVisible = true
                AppState.currentScreen = "UNIT_ITEM"
            }

            "UNIT_CHECKBOX" -> {
                findViewById<View>(R.id.llUnitItemsCheckBoxSection).visibility = View.VISIBLE
                AppState.menu?.findItem(R.id.btnHome)?.isVisible = false
                AppState.menu?.findItem(R.id.btnCheckbox)?.isVisible = false
                AppState.menu?.findItem(R.id.btnFavourite)?.isVisible = false

                AppState.currentScreen = "UNIT_CHECKBOX"
            }

            "HOME" ->
            {
                hideKeyboard()
                findViewById<View>(R.id.llMenuButtons).visibility = View.VISIBLE
                AppState.menu?.findItem(R.id.btnHome)?.isVisible = false
                AppState.menu?.findItem(R.id.btnCheckbox)?.isVisible = false
                AppState.menu?.findItem(R.id.btnFavourite)?.isVisible = false

                supportActionBar?.title = "Unit - Converter"
                AppState.currentScreen = "HOME"
            }
        }
    }
    /**
     * Converts 4dp to pixels, truncating the result; at density 1.5 this gives 6.
     */
    fun getMarginPx(): Int {
        val marginDp = 4
        val scale = resources.displayMetrics.density
        return (marginDp * scale).toInt()
    }

    //The below function fetches the major categories from the assets folder conversion_data.csv and creates a card for each, favourites first.
    fun loadCards() {
        val gridLayout = findViewById<GridLayout>(R.id.gridLayout)

        val unitList = mutableSetOf<String>()
        // Holds (name, flag) pairs in file order; setFavourite inserts new favourites at the top,
        // so the most recent favourite gets the first card.
        val favouriteState =  mutableListOf<Pair<String, Boolean>>()

        // Reading favourite card data from app storage.
        val file = File(filesDir, "favourite_state.csv")
        if (file.exists()) {
            file.bufferedReader().use { reader ->
                reader.readLines().forEach { line ->
                    val parts = line.split(",")
                    // Lines that do not have exactly two fields are ignored; toBoolean is true
                    // only for "true", ignoring case.
                    if (parts.size == 2) {
                        val key = parts[0].trim()
                        val value = parts[1].trim().toBoolean()
                        favouriteState.add(Pair(key, value))
                    }
                }
            }
        }

        //Appending Major categories to unitList
        assets.open("conversion_data.csv").bufferedReader().use { reader ->
            for (line in reader.readLines().distinct()) {
                val parts = line.split(",")
                if (parts.isNotEmpty()) {
                    unitList.add(parts[0].trim())
                }
            }
        }

        // Favourites keep their file order and come first; the remaining names keep asset order,
        // minus those marked true.
        val favouriteNames = favouriteState.filter { it.second }.map { it.first }
        val remainingNames   = unitList.filter { name -> favouriteState.none { it.first == name && it.second } }

        val mergedNames = favouriteNames + remainingNames
        gridLayout.removeAllViews()
        mergedNames.forEach { unit ->
            if (unit.isBlank()) return@forEach
            val cardView = layoutInflater.inflate(R.layout.card_item, gridLayout, false) as CardView
            val textView = cardView.findViewById<TextView>(R.id.card_text)
            val imageView = cardView.findViewById<ImageView>(R.id.card_image)
            textView.text = unit
            // The icon name is built from the title: "Fuel Economy" becomes "ic_fueleconomy". A
            // resId of 0 means no such drawable exists, so the layout's default image is kept.
            val cleanedUnit = unit.replace(" ", "").replace("#", "")
            val formattedUnit = "ic_${cleanedUnit.lowercase(Locale.getDefault())}"
            val resId = resources.getIdentifier(formattedUnit, "drawable", packageName)
            if (resId != 0) {
                imageView.setImageResource(resId)
            }
            if (favouriteState.any { it.first == unit && it.second }) {
                textView.setTextColor(ContextCompat.getColor( this,R.color.favouriteMenuTexColor))
                textView.setBackgroundResource(R.color.favouriteMenuTextBackColor)
                textView.setTypeface(null, Typeface.BOLD)
                imageView.setBackgroundColor(ContextCompat.getColor( this,R.color.favouriteMenuImageBackColor))
                imageView.setColorFilter(
                    ContextCompat.getColor(
                         this,
                        R.color.favouriteMenuTexColor
                    ), PorterDuff.Mode.SRC_IN
                )
            }

            cardView.setOnClickListener(UnitItemClickListener(this,unit))
            cardView.setOnLongClickListener(UnitItemLongClickListener(this,unit))
            // A width of 0 with a column weight of 1f makes the columns split the grid width
            // equally.
            val gridParams = GridLayout.LayoutParams().apply {
                width = 0
                height = GridLayout.LayoutParams.WRAP_CONTENT
                columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f) // Auto-balance columns
                rowSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f) // Auto-balance rows
                setMargins(getMarginPx(), getMarginPx(), getMarginPx(), getMarginPx())
            }

            cardView.layoutParams = gridParams
            gridLayout.addView(cardView)
        }
        val searchView = findViewById<SearchView>(R.id.searchView)
        // The search listener is set again on every reload so it filters the freshly added cards.
        searchView.setOnQueryTextListener(SearchFilterListener(gridLayout))
    }

    //The below function fethces the user save data of selected major category and creates button for each row and displays them in llUserSaveDataListBtn.
    fun loadUserSaveButtons(context: Context, selectedOption: String) {
        val layout = findViewById<LinearLayout>(R.id.dynamicContainer)

        val savedEntriesLayout = findViewById<LinearLayout>(R.id.llUserSaveDataListBtn)
        // The list is cleared before the file check, so when no file exists the list is left
        // empty.
        savedEntriesLayout.removeAllViews() // Clears all existing buttons before reloading

        try {
            val file = File(context.filesDir, "userSaveData.csv")
            if (!file.exists()) return // No saved data, exit early

            val savedItems = mutableListOf<List<String>>()

            file.bufferedReader().use { reader ->
                val lines = reader.readLines()

                for (line in lines) {
                    // Splitting on commas puts the category in field 0, each "label: value" in its
                    // own field and the timestamp last.
                    val entry = line.split(",")

                    if (entry[0] == selectedOption) {
                        savedItems.add(entry) // Store valid entries
                    }
                }

            }
            if (savedItems.size>1)
                // Sorts newest first by the last field; DateOrderComparator throws if a timestamp
                // does not parse, and the catch below turns that into a toast.
                savedItems.sortWith(DateOrderComparator())
            // Create a button for each saved item
            for (item in savedItems) {
                // The category is dropped from the button text, for example "Meter: 1\nInch:
                // 39.37\n<timestamp>".
                val displayText = item.drop(1).joinToString("\n")
                val button = Button(context)
                val params = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                params.topMargin = 0

                button.layoutParams = params
                button.textSize = 14f
                button.setTextColor(Color.BLACK)
                button.isAllCaps = false
                button.text = displayText
                button.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                // Set background color
                val backgroundColor =
                    ContextCompat.getColor(context, R.color.User_Data_Button_Initial_Background)
                button.setBackgroundColor(backgroundColor)
                button.typeface = Typeface.MONOSPACE
                button.setSingleLine(false)
                val paddingInDp = 10
                val scale = context.resources.displayMetrics.density
                // Adding 0.5f before truncating rounds to the nearest pixel.
                val paddingInPx = (paddingInDp * scale + 0.5f).toInt()
                button.setPadding(paddingInPx, paddingInPx, paddingInPx, paddingInPx)

                // Click listener for saved button
                button.setOnClickListener(EntryButtonClickListener(context,button,savedEntriesLayout,this,file,item,layout))


                button.setOnLongClickListener(SaveEntryLongClickListener(button,context))

                // Add button to home screen
                savedEntriesLayout.addView(button)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure while reading, sorting or building the buttons leaves the list only
            // partly filled and shows a toast.
            Toast.makeText(context, "WOW Error: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Returns the flag from the first line whose first field equals the name. It returns false
     * when the file is missing, when no line matches, or when reading fails, which also shows a
     * toast.
     */
    fun isFavourite(name: String):Boolean{
        val file = File(filesDir,"favourite_state.csv")
        if (!file.exists()) return false
        return try{
            file.bufferedReader().use { reader->
                reader.readLines().forEach { line ->
                    val parts = line.split(",")
                    if (parts.size == 2 && parts[0] == name)
                        // Because forEach and use are inline, this return exits isFavourite
                        // itself, not just the lambda.
                        return parts[1].toBoolean()
                }

                false
            }
        }catch (e:Exception){
            Toast.makeText(this, "Error: ${e.message}",Toast.LENGTH_LONG).show()
            false
        }
    }
    /**
     * Removes every line for the name using PrefixMatcher, then inserts "name,true" at the top if
     * visible is true. Unfavouriting leaves no line at all, so this method writes only true flags.
     */
    fun setFavourite(name:String , visible:Boolean){
        try {
            val file = File(filesDir,"favourite_state.csv")
            val lines = mutableListOf<String>()
            if (file.exists())
                lines.addAll(file.readLines())

            lines.removeAll(PrefixMatcher(name))

            if (visible){
                lines.add(0,"$name,$visible")
            }

            file.writeText(lines.joinToString("\n"))

        }catch (e:Exception){
            e.printStackTrace()
        }

    }

    /**
     * Does nothing when no view has focus. Clearing focus also makes ConversionWatcher ignore
     * later changes to that field, because it only acts while its EditText is focused.
     */
    fun hideKeyboard() {
        val view = this.currentFocus // The currently focused view
        view?.let {
            it.clearFocus() // Clear focus from the focused view
            val imm = this.getSystemService(INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.hideSoftInputFromWindow(it.windowToken, 0) // Hide keyboard
        }
    }



}
