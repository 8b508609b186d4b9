/*
 * Statement behind updateFolderLastModified: slot 1 is the timestamp, and slots 2 and 3 pick
 * folder rows by folderPath and title.
 */
package app.bookmark.data;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class UpdateLastModifiedQuery extends SharedSQLiteStatement {
    public UpdateLastModifiedQuery(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public String createQuery() {
        return "UPDATE bookmark SET lastModified = ? WHERE isFolder = 1 AND folderPath = ? AND title = ?";
    }
}
