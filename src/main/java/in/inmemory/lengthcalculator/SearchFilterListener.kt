/*
 * Filters the category cards as the search text changes. Each card whose title does not contain
 * the query, ignoring case, is hidden and given zero height; every card is shown again when the
 * query is null or empty. Each grid child is cast to CardView, matching what loadCards adds.
 */
package `in`.inmemory.lengthcalculator

import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.cardview.widget.CardView

class SearchFilterListener(private val gridLayout: GridLayout) : SearchView.OnQueryTextListener {

    override fun onQueryTextSubmit(query: String?): Boolean {
        return false // No action needed on submit
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        val childCount = gridLayout.childCount

        for (i in 0 until childCount) {
            val cardView = gridLayout.getChildAt(i) as CardView
            val textView = cardView.findViewById<TextView>(R.id.card_text)

            if (!newText.isNullOrEmpty() && !textView.text.contains(newText, ignoreCase = true)) {
                // Collapse the card
                cardView.visibility = View.GONE
                cardView.layoutParams.height = 0
            } else {
                cardView.visibility = View.VISIBLE
                cardView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT


            }
        }
        // Returning false leaves the SearchView's default handling of the change in place.
        return false
    }




}
