/*
 * Renames folder rows: slot 1 is the new title, and slots 2 and 3 are their folderPath and current
 * title. No other row is changed.
 */
package app.bookmark.data;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class UpdateTitleQuery extends SharedSQLiteStatement {
    public UpdateTitleQuery(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public String createQuery() {
        return "UPDATE bookmark SET title = ? WHERE isFolder = 1 AND folderPath = ? AND title = ?";
    }
}
