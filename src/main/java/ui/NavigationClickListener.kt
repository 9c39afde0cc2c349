/*
 * Click handler shared by the back arrow and the rate icon, which are told apart by mode.
 */
package ui

import android.content.Intent
import android.net.Uri
import android.view.View
import `in`.inmemory.lengthcalculator.MainActivity

/**
 * Mode 0 goes back to the category's screen; mode 1 opens the app's store page to rate it.
 */
class NavigationClickListener(private val activity: MainActivity, private val mode: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        if (mode == 0)
            activity.showScreen("UNIT_ITEM")
        else
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${activity.packageName}")))
    }
}
