/*
 * Serves as the per-line callback while userSaveData.csv is copied during an update.
 */
package ui

import java.io.Writer

/**
 * Copies each line of userSaveData.csv to writer, but writes newEntry in place of the entry being
 * edited: the line of AppState.currentUnit whose other fields, one a line, are AppState.editingValue.
 */
class UpdateLineWriter(
    private val writer: Writer,
    private val newEntry: String
) : (String) -> Unit {
    // Set once newEntry has been written in place of the edited entry.
    var written = false
    /**
     * Computed once at construction, so currentUnit and editingValue must be set before the writer
     * is made. "Length" and "Meter: 3\nFoot: 9.8425" give "Length,Meter: 3,Foot: 9.8425".
     */
    private val editedLine = "${AppState.currentUnit},${AppState.editingValue.replace("\n", ",")}"

    override fun invoke(line: String) {
        // Only an exact whole-line match is replaced, and every identical line would be replaced.
        if (line == editedLine) {
            // No newline is appended to newEntry, unlike the copied lines.
            writer.write(newEntry)
            written = true
        } else {
            writer.write("$line\n")
        }
    }
}
