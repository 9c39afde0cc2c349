/*
 * Covers favourites and the full backup: toggling by menu item or long press, the card order and
 * style that follow, the shared backup's exact text, and importing a backup by launching the app
 * with a VIEW intent on a file.
 */
package `in`.inmemory.lengthcalculator

import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File

class FavouriteBackupTest : AppTest() {
    // FileProvider keeps the paths of the first test's app folder for the JVM's life; each test has its own.
    @Before
    fun forgetFileProviderPaths() {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }

    private fun names() = cards().map { cardText(it) }
    /**
     * Reads the resource id that the menu item's icon was made from.
     */
    private fun favouriteIcon() = shadowOf(menu.findItem(R.id.btnFavourite).icon).createdFromResId
    /**
     * The authority is the package name plus ".fileprovider", as ShareBackupClickListener builds
     * it.
     */
    private fun uriOf(file: File) = FileProvider.getUriForFile(activity, "in.inmemory.lengthcalculator.fileprovider", file)
    /**
     * Returns the single saved line so that backups can be compared with it.
     */
    private fun saveLengthEntry(): String {
        open("Length")
        type("Meter", "2")
        save()
        select(R.id.btnHome)
        return file("userSaveData.csv").readLines().single()
    }

    @Test
    fun favouriteMenuItemTogglesTheCategory() {
        open("Mass")
        select(R.id.btnFavourite)
        assertEquals(R.drawable.ic_favourite, favouriteIcon())
        // The favourite file holds one "unit,true" line for each favourite.
        assertEquals("Mass,true", file("favourite_state.csv").readText())
        select(R.id.btnHome)
        // Favourites come first, and the other cards keep their order.
        assertEquals(listOf("Mass", "Length", "Area"), names())
        val text = card("Mass").findViewById<TextView>(R.id.card_text)
        assertEquals(ContextCompat.getColor(activity, R.color.favouriteMenuTexColor), text.currentTextColor)
        assertEquals(Typeface.BOLD, text.typeface.style)
        open("Mass")
        select(R.id.btnFavourite)
        assertEquals(R.drawable.ic_not_favourite, favouriteIcon())
        // Turning the favourite off puts Mass back between Length and Area.
        assertEquals(listOf("Length", "Mass", "Area"), names())
    }

    @Test
    fun longPressOnACardTogglesItsCategory() {
        card("Area").performLongClick()
        assertEquals(listOf("Area", "Length", "Mass"), names())
        card("Area").performLongClick()
        assertEquals(listOf("Length", "Mass", "Area"), names())
    }

    /**
     * The shared text must be the sentinel, the entry line, a blank line, and then the favourite
     * line made by the long press.
     */
    @Test
    fun shareSendsTheFullBackup() {
        val line = saveLengthEntry()
        card("Mass").performLongClick()
        activity.findViewById<ImageView>(R.id.imgShareBackup).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        @Suppress("DEPRECATION")
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The content URI is read back through the resolver, as the receiving app would read it.
        val backup = activity.contentResolver.openInputStream(uri)!!.bufferedReader().readText()
        assertEquals("UNIT_CONVERTER_APP_FULL_BACKUP\n$line\n\nMass,true", backup)
    }

    /**
     * A backup line that is already present is not added twice, the new line is appended, and the
     * favourite from the backup moves Area to the front.
     */
    @Test
    fun importMergesABackupWithoutDuplicates() {
        val line = saveLengthEntry()
        val massLine = line.replace("Length,Meter: 2,", "Mass,Kilogram: 1,")
        val backup = File(activity.cacheDir, "backup.txt")
        backup.writeText("UNIT_CONVERTER_APP_FULL_BACKUP\n$line\n$massLine\n\nArea,true")
        activity = launch(Intent(Intent.ACTION_VIEW, uriOf(backup)))
        assertEquals("Files imported and merged successfully", toast())
        assertEquals(listOf(line, massLine), file("userSaveData.csv").readLines())
        assertEquals("Area", names().first())
        open("Length")
        type("Meter", "5")
        save()
        // Saving after the import appends to the merged file.
        assertEquals(3, file("userSaveData.csv").readLines().size)
    }

    /**
     * A file without the sentinel line changes neither data file.
     */
    @Test
    fun importRefusesAFileWithoutTheFirstLine() {
        val line = saveLengthEntry()
        val backup = File(activity.cacheDir, "backup.txt")
        backup.writeText("Mass,Kilogram: 1,x\n\nArea,true")
        activity = launch(Intent(Intent.ACTION_VIEW, uriOf(backup)))
        assertEquals("Invalid backup file", toast())
        assertEquals(listOf(line), file("userSaveData.csv").readLines())
        assertTrue(!file("favourite_state.csv").exists())
    }
}
