package app.bookmark.data;

import a1.g_2;
import a1.j_2;

/**
 * Updates only folder rows, found by parent path and title.
 */
public final class UpdateLastModifiedQuery extends j_2 {
    public UpdateLastModifiedQuery(g_2 roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public String b() {
        return "UPDATE bookmark SET lastModified = ? WHERE isFolder = 1 AND folderPath = ? AND title = ?";
    }
}
