/*
 * Covers the home screen: the cards shown, search, the version toast, the rate link, and how Back
 * and the Home item return to it.
 */
package `in`.inmemory.lengthcalculator

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import ui.AppState

class HomeScreenTest : AppTest() {
    @Test
    fun startShowsOneCardPerCategory() {
        val names = cards().map { cardText(it) }
        val version = activity.findViewById<TextView>(R.id.txtVersion).text
        // What the home screen shows, printed for the README's start command.
        println("Title: ${activity.supportActionBar?.title}\nCards: $names\n$version")
        assertEquals(listOf("Length", "Mass", "Area"), names)
        assertEquals("Version Number: 20.0", version)
        assertEquals("Unit - Converter", activity.supportActionBar?.title)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.llMenuButtons).visibility)
        // On the home screen, none of the category menu items are shown.
        assertFalse(menu.findItem(R.id.btnHome).isVisible || menu.findItem(R.id.btnCheckbox).isVisible ||
            menu.findItem(R.id.btnFavourite).isVisible)
    }

    @Test
    fun searchHidesCardsThatDoNotMatchIgnoringCase() {
        val searchView = activity.findViewById<SearchView>(R.id.searchView)
        // Matching ignores case: "MA" matches Mass but neither Length nor Area.
        searchView.setQuery("MA", false)
        assertEquals(listOf("Mass"), cards().filter { it.visibility == View.VISIBLE }.map { cardText(it) })
        searchView.setQuery("", false)
        // An empty query shows every card again.
        assertEquals(3, cards().count { it.visibility == View.VISIBLE })
    }

    @Test
    fun versionTapShowsTheVersion() {
        activity.findViewById<TextView>(R.id.txtVersion).performClick()
        assertEquals("Version Number: 20.0", toast())
    }

    @Test
    fun rateOpensTheStorePage() {
        activity.findViewById<ImageView>(R.id.imgThumbUp).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The id is the app's package name.
        assertEquals("market://details?id=in.inmemory.lengthcalculator", intent.dataString)
    }

    /**
     * Back steps from the checkbox screen to the category and then to home. Back on the home
     * screen finishes the activity.
     */
    @Test
    fun backAndHomeStepTowardsTheHomeScreen() {
        open("Mass")
        select(R.id.btnHome)
        assertEquals("HOME", AppState.currentScreen)
        open("Mass")
        select(R.id.btnCheckbox)
        // The checkbox screen is open at this point.
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals("UNIT_ITEM", AppState.currentScreen)
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals("HOME", AppState.currentScreen)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.llMenuButtons).visibility)
        assertFalse(activity.isFinishing)
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
