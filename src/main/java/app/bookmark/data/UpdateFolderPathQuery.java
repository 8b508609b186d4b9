package app.bookmark.data;

import a1.g_2;
import a1.j_2;

/**
 * Moves only the folder row; rows inside keep their old folderPath.
 */
public final class UpdateFolderPathQuery extends j_2 {
    public UpdateFolderPathQuery(g_2 roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public String b() {
        return "UPDATE bookmark SET folderPath = ? WHERE isFolder = 1 AND folderPath = ? AND title = ?";
    }
}
