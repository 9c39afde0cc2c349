/*
 * Holds process-wide mutable state. As a Kotlin object it outlives any one activity, which is why
 * the tests reset parts of it before each launch.
 */
package ui

import android.view.Menu
import android.widget.Button

/**
 * State shared by MainActivity and its listeners while the app runs.
 */
object AppState {
    // The category whose screen is open.
    var currentUnit = ""
    /**
     * Reading it before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var btnSave: Button
    // Off while the app itself sets field texts, so ConversionWatcher skips them.
    var watchersEnabled = true
    /**
     * Set from the slider. 4 is used until a category's saved value is applied.
     */
    var decimalPlaces = 4
    var menu: Menu? = null
    /**
     * Holds screen names such as "HOME" and "UNIT_ITEM".
     */
    var currentScreen = "HOME"
    var isFavourite = false
    // Text of the single selected saved-entry button, which an Update replaces.
    var editingValue = ""
    // Checkbox states keyed "unit|group".
    val checkboxStates = mutableMapOf<String, Boolean>()
}
