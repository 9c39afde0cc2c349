/*
 * Builds a backup text file in the cache folder and hands it to a share chooser through
 * FileProvider.
 */
package ui

import android.content.Intent
import android.view.View
import androidx.core.content.FileProvider
import `in`.inmemory.lengthcalculator.MainActivity
import java.io.File

/**
 * Mode 0, the only one: shares a full backup, the file that MainActivity imports when opened with
 * it. Its first line is the sentinel, then userSaveData.csv's lines, a blank line, and
 * favourite_state.csv's lines.
 */
class ShareBackupClickListener(private val activity: MainActivity, private val mode: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        // With neither data file present, the backup is just the sentinel followed by a newline.
        val lines = mutableListOf("UNIT_CONVERTER_APP_FULL_BACKUP")
        val userSaveData = File(activity.filesDir, "userSaveData.csv")
        if (userSaveData.exists()) lines.addAll(userSaveData.readLines())
        // The blank line separates entries from favourite lines, for example
        // "UNIT_CONVERTER_APP_FULL_BACKUP\nLength,Meter: 2,...\n\nMass,true".
        lines.add("")
        val favouriteState = File(activity.filesDir, "favourite_state.csv")
        if (favouriteState.exists()) lines.addAll(favouriteState.readLines())
        // The same cache file is overwritten on every tap.
        val backup = File(activity.cacheDir, "UnitConverterBackup.txt")
        backup.writeText(lines.joinToString("\n"))

        // The authority must match the provider declared for the app, and the cache file must lie
        // in a path that provider shares, or getUriForFile throws IllegalArgumentException.
        val uri = FileProvider.getUriForFile(activity, "${activity.packageName}.fileprovider", backup)
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_STREAM, uri)
            // Lets the receiving app read the content URI without any storage permission of its
            // own.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        activity.startActivity(Intent.createChooser(intent, "Share backup"))
    }
}
