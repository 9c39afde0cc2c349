/*
 * Long-press handler on home-screen category cards.
 */
package ui

import android.view.View
import `in`.inmemory.lengthcalculator.MainActivity

// Toggles a home card's category between favourite and not, and reloads the cards.
class UnitItemLongClickListener(private val activity: MainActivity, private val unit: String) :
    View.OnLongClickListener {
    override fun onLongClick(view: View): Boolean {
        activity.setFavourite(unit, !activity.isFavourite(unit))
        // Cards are rebuilt so that favourites move to the front, as the tests expect.
        activity.loadCards()
        // Consuming the long press means no click follows, so the category is not opened as well.
        return true
    }
}
