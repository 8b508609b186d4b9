package app.bookmark.data;

import a1.g_2;
import a1.j_2;

/**
 * Renames only the matching folder rows; rows inside keep their old folderPath.
 */
public final class UpdateTitleQuery extends j_2 {
    public UpdateTitleQuery(g_2 roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public String b() {
        return "UPDATE bookmark SET title = ? WHERE isFolder = 1 AND folderPath = ? AND title = ?";
    }
}
