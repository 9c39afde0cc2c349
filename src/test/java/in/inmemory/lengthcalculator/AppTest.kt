/*
 * Base class for the Robolectric tests. Each test gets a freshly launched MainActivity, and the
 * helpers find views by the ids and child positions the screens build, so they fail with
 * NoSuchElementException or ClassCastException when a layout differs. Files written in one launch
 * stay in the app's files folder for the rest of the test, which lets a test relaunch and check
 * what was restored.
 */
package `in`.inmemory.lengthcalculator

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.view.menu.MenuBuilder
import androidx.core.view.children
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import ui.AppState
import java.io.File

/** Starts MainActivity under Robolectric and finds what its screens show. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var activity: MainActivity
    lateinit var menu: MenuBuilder

    @Before
    fun start() {
        // A new process: AppState as the app starts.
        AppState.checkboxStates.clear()
        // 4 is AppState's starting value, and some tests change it.
        AppState.decimalPlaces = 4
        activity = launch()
    }

    fun launch(intent: Intent? = null): MainActivity {
        // An intent is passed only when a test opens the app with a file.
        val controller = if (intent == null) Robolectric.buildActivity(MainActivity::class.java)
        else Robolectric.buildActivity(MainActivity::class.java, intent)
        // setup() drives the activity through create, start and resume, so its screens are built
        // before the test looks at them.
        val started = controller.setup().get()
        menu = MenuBuilder(started)
        // The test holds this MenuBuilder so that select() can find items by id in it. Each launch
        // makes a new one.
        started.onCreateOptionsMenu(menu)
        // The caller must assign the result to activity itself, since file() and the view helpers
        // read that field.
        return started
    }

    fun file(name: String) = File(activity.filesDir, name)
    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()
    /**
     * Passes a menu item to onOptionsItemSelected, as a tap on it would.
     */
    fun select(itemId: Int) = activity.onOptionsItemSelected(menu.findItem(itemId))

    fun cards() = activity.findViewById<GridLayout>(R.id.gridLayout).children.toList()
    fun cardText(card: View) = card.findViewById<TextView>(R.id.card_text).text.toString()
    /**
     * first throws if no card has that text.
     */
    fun card(name: String) = cards().first { cardText(it) == name }
    fun open(category: String) = card(category).performClick()

    /**
     * Each row is a LinearLayout whose child 0 is the label and child 1 the input field.
     */
    fun rows() = activity.findViewById<LinearLayout>(R.id.dynamicContainer).children.map { it as LinearLayout }.toList()
    fun row(label: String) = rows().first { (it.getChildAt(0) as TextView).text == label }
    fun field(label: String) = row(label).getChildAt(1) as EditText
    fun value(label: String) = field(label).text.toString()
    /**
     * Focus comes first so the field is focused when its text changes, as it is when a user types.
     */
    fun type(label: String, text: String) = field(label).run { requestFocus(); setText(text) }

    fun checkbox(group: String) = activity.findViewById<LinearLayout>(R.id.llUnitItemsCheckBox)
        .children.map { it as CheckBox }.first { it.text == group }
    fun entries() = activity.findViewById<LinearLayout>(R.id.llUserSaveDataListBtn).children.map { it as Button }.toList()
    /**
     * Matches by contains and takes the first match, which is the newest because the list shows
     * newest first.
     */
    fun entry(text: String) = entries().first { it.text.contains(text) }
    fun save() = activity.findViewById<Button>(R.id.btnSave).performClick()
}
