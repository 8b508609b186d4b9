/*
 * Statement behind deleteFolder. Plain placeholders take slots 1 to 3, and ?4 is a fourth slot
 * read twice, once for the prefix length and once for the prefix itself.
 */
package app.bookmark.data;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeleteFolderQuery extends SharedSQLiteStatement {
    public DeleteFolderQuery(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public String createQuery() {
        return "DELETE FROM bookmark WHERE (isFolder = 1 AND folderPath = ? AND title = ?) OR folderPath = ? OR substr(folderPath, 1, length(?4) + 1) = ?4 || '/'";
    }
}
