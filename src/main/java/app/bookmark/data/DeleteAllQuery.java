package app.bookmark.data;

import a1.g_2;
import a1.j_2;

/**
 * Removes every row, bookmarks and folders alike, in one statement.
 */
public final class DeleteAllQuery extends j_2 {
    public DeleteAllQuery(g_2 roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public String b() {
        return "DELETE FROM bookmark";
    }
}
