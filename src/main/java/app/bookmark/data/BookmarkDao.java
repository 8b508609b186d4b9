package app.bookmark.data;

import java.util.List;

/**
 * Bookmark and folder queries of the Bookmark table; BookmarkDaoImpl runs them.
 */
public interface BookmarkDao {
    Long insertBookmark(Bookmark bookmark);

    void updateBookmark(Bookmark bookmark);

    void deleteFolder(String parentPath, String title, String path);

    void updateFolderPathPrefix(String oldPath, String newPath);

    void updateFolderLastModified(long lastModified, String parentPath, String title);

    List<Bookmark> getAllBookmarks();

    List<Bookmark> getFiles(int limit, int offset, String folderPath);

    List<Bookmark> searchFiles(String text);

    List<Bookmark> getFolders(String folderPath);

    Bookmark findFolder(String parentPath, String title);

    List<String> searchFolderPaths(String text);

    List<String> getAllFolderPaths();

    List<Bookmark> getRootFolders();

    int countFolders(String folderPath);

    int countFiles(String folderPath);
}
