/*
 * Declares the bookmark and folder operations on the Bookmark table. A folder is addressed either
 * by its parent path plus its title, or by its own path string, and folder listings can be paged.
 */
package app.bookmark.data;

import java.util.ArrayList;

/**
 * Bookmark and folder queries of the Bookmark table; BookmarkDaoImpl runs them.
 */
public interface BookmarkDao {
    Long insertBookmark(Bookmark bookmark);

    void updateBookmark(Bookmark bookmark);

    void deleteFolder(String parentPath, String title, String path);

    void updateFolderPathPrefix(String oldPath, String newPath);

    void updateFolderLastModified(long lastModified, String parentPath, String title);

    ArrayList<Bookmark> getAllBookmarks();

    /**
     * The limit and offset page through the folder given by folderPath, for loading its bookmarks
     * in chunks.
     */
    ArrayList<Bookmark> getFiles(int limit, int offset, String folderPath);

    ArrayList<Bookmark> searchFiles(String text);

    ArrayList<Bookmark> getFolders(String folderPath);

    Bookmark findFolder(String parentPath, String title);

    ArrayList<String> searchFolderPaths(String text);

    ArrayList<String> getAllFolderPaths();

    ArrayList<Bookmark> getRootFolders();

    int countFolders(String folderPath);

    int countFiles(String folderPath);
}
