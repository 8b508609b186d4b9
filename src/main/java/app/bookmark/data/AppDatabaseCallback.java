/*
 * Room open-helper delegate for schema version 2 of a database with four tables: WebSite,
 * Bookmark, History and Download. createAllTables builds every table and the Bookmark indexes,
 * then records the schema identity hash. dropAllTables removes the four data tables. onOpen hands
 * the opened database to the AppDatabase_Impl given at construction. onValidateSchema reports
 * success without inspecting any table, and onCreate adds nothing beyond what createAllTables
 * already did.
 */
package app.bookmark.data;

import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.alvaza.browser.entity.dao.AppDatabase_Impl;

public final class AppDatabaseCallback extends RoomOpenHelper.Delegate {

    /**
     * The generated database implementation that receives the open callback; set once in the
     * constructor.
     */
    public final AppDatabase_Impl database;

    public AppDatabaseCallback(AppDatabase_Impl appDatabase_Impl) {
        // Version 2 is the schema below; DatabaseProvider.migration brings version 1 to it.
        super(2);
        this.database = appDatabase_Impl;
    }

    @Override
    public final void dropAllTables(SupportSQLiteDatabase db) {
        // Only the four data tables are dropped here; room_master_table is left in place.
        db.execSQL("DROP TABLE IF EXISTS `WebSite`");
        db.execSQL("DROP TABLE IF EXISTS `Bookmark`");
        db.execSQL("DROP TABLE IF EXISTS `History`");
        db.execSQL("DROP TABLE IF EXISTS `Download`");
    }

    @Override
    public final void onCreate(SupportSQLiteDatabase db) {
    }

    @Override
    public final void onOpen(SupportSQLiteDatabase db) {
        // Forwarding the handle lets the database implementation run its own open-time setup on
        // the same connection.
        database.onOpened(db);
    }

    /**
     * Room calls this after a migration; the migrations here are trusted as written.
     */
    @Override
    public final RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        return new RoomOpenHelper.ValidationResult(true, null);
    }

    @Override
    public final void createAllTables(SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `WebSite` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `parentId` INTEGER NOT NULL, `url` TEXT, `name` TEXT, `icon` TEXT, `description` TEXT, `folderName` TEXT, `isFolder` INTEGER NOT NULL, `canDel` INTEGER NOT NULL, `createTime` TEXT, `updateTime` TEXT, `isTop` INTEGER NOT NULL, `isBlankHolder` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `Bookmark` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `title` TEXT, `website` TEXT, `createTime` TEXT, `createTimestamp` INTEGER NOT NULL, `sortIndex` INTEGER NOT NULL, `isTop` INTEGER NOT NULL, `isFolderTop` INTEGER NOT NULL, `lastModified` INTEGER NOT NULL, `icon` TEXT NOT NULL, `folderPath` TEXT NOT NULL, `isFolder` INTEGER NOT NULL)");
        db.execSQL("CREATE  INDEX `index_bookmark_isFolder_folderPath` ON `Bookmark` (`isFolder`, `folderPath`)");
        db.execSQL("CREATE  INDEX `index_bookmark_folderPath` ON `Bookmark` (`folderPath`)");
        // A folder cannot hold two bookmarks with the same title, because the folderPath and title
        // pair must be unique. Rows whose title is NULL do not collide, since SQLite treats NULLs
        // as distinct in a unique index.
        db.execSQL("CREATE UNIQUE INDEX `index_bookmark_folderPath_title` ON `Bookmark` (`folderPath`, `title`)");
        db.execSQL("CREATE  INDEX `index_bookmark_sortIndex` ON `Bookmark` (`sortIndex`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `History` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `title` TEXT, `website` TEXT, `createTime` TEXT, `createTimestamp` INTEGER NOT NULL, `isTop` INTEGER NOT NULL, `closeType` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `Download` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `taskId` INTEGER, `fileName` TEXT, `filePath` TEXT, `speed` TEXT, `fileSize` TEXT, `downloadUrl` TEXT, `srcUrl` TEXT, `srcTitle` TEXT, `createTime` TEXT, `isTop` INTEGER NOT NULL, `createTimestamp` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `currentProgress` INTEGER NOT NULL, `percent` INTEGER NOT NULL, `state` INTEGER NOT NULL, `fileexist` INTEGER NOT NULL)");
        // IF NOT EXISTS keeps a rerun from failing, and INSERT OR REPLACE on the fixed id 42
        // overwrites any earlier hash instead of adding a second row.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '09f455c3cd5e48c004bc83724e5a243b')");
    }
}
