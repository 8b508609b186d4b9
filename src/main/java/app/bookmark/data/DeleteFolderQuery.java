package app.bookmark.data;

import a1.g_2;
import a1.j_2;

/**
 * Slots 1 and 2 select the folder row; slots 3 and 4 select its contents at any depth.
 */
public final class DeleteFolderQuery extends j_2 {
    public DeleteFolderQuery(g_2 roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public String b() {
        return "DELETE FROM bookmark WHERE (isFolder = 1 AND folderPath = ? AND title = ?) OR folderPath = ? OR folderPath LIKE ? || '/%'";
    }
}
