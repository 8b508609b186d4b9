package app.bookmark.data;

import java.util.List;

/**
 * Download table access; DownloadDaoImpl runs it.
 */
public interface DownloadDao {
    List<Download> downloadsItems();
}
