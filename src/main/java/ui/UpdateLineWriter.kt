package ui

import java.io.Writer
import kotlin.jvm.internal.Ref

/**
 * Copies each line of userSaveData.csv to writer, but writes newEntry in place of the entry being
 * edited: the line of AppState.currentUnit whose other fields, one a line, are AppState.editingValue.
 */
class UpdateLineWriter(
    private val writer: Writer,
    private val newEntry: String,
    private val written: Ref.BooleanRef
) : (String) -> Unit {
    private val editedLine = "${AppState.currentUnit},${AppState.editingValue.replace("\n", ",")}"

    override fun invoke(line: String) {
        if (line == editedLine) {
            writer.write(newEntry)
            written.element = true
        } else {
            writer.write("$line\n")
        }
    }
}
