/*
 * Moves folder rows to another parent: slot 1 is the new folderPath, and slots 2 and 3 are the
 * current folderPath and title. Rows stored under the folder are not touched.
 */
package app.bookmark.data;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class UpdateFolderPathQuery extends SharedSQLiteStatement {
    public UpdateFolderPathQuery(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public String createQuery() {
        return "UPDATE bookmark SET folderPath = ? WHERE isFolder = 1 AND folderPath = ? AND title = ?";
    }
}
