package app.bookmark.data;

import a1.g_2;
import a1.j_2;

/**
 * Slots 1, 4, 5 and 6 hold the old path; slots 2 and 3 hold the new one.
 */
public final class UpdateFolderPathPrefixQuery extends j_2 {
    public UpdateFolderPathPrefixQuery(g_2 roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public String b() {
        return "UPDATE bookmark SET folderPath = CASE WHEN folderPath = ? THEN ? ELSE ? || SUBSTR(folderPath, LENGTH(?) + 1) END WHERE folderPath = ? OR folderPath LIKE ? || '/%'";
    }
}
