/*
 * Statement behind updateFolderPathPrefix. The five plain placeholders are slots 1 to 5, and ?6 is
 * a sixth slot used twice, so six values are bound.
 */
package app.bookmark.data;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class UpdateFolderPathPrefixQuery extends SharedSQLiteStatement {
    public UpdateFolderPathPrefixQuery(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public String createQuery() {
        return "UPDATE bookmark SET folderPath = CASE WHEN folderPath = ? THEN ? ELSE ? || SUBSTR(folderPath, LENGTH(?) + 1) END WHERE folderPath = ? OR SUBSTR(folderPath, 1, LENGTH(?6) + 1) = ?6 || '/'";
    }
}
