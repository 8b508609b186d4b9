/*
 * Holds the app's single Room database and the one schema migration it registers. getDatabase
 * builds the database lazily under a lock, stores it in the volatile static field, and then hands
 * the caller's task to a background thread. The DAO helpers and tasks in this package read
 * DatabaseProvider.database directly, so getDatabase must have run before any of them.
 */
package app.bookmark.data;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.files.ThreadUtils;
import app.launcher2.LauncherActionTask;

import com.alvaza.browser.CandyApplication;
import com.alvaza.browser.entity.dao.AppDatabase;

public final class DatabaseProvider {
    /**
     * Written once inside getDatabase. It is volatile so that a thread which sees it non-null
     * outside the lock also sees the fully built instance.
     */
    public static volatile AppDatabase database;
    /**
     * Upgrades the bookmark table from schema 1 to 2 by adding columns and indexes, seeding
     * sortIndex and dropping duplicate rows.
     */
    public static final Migration migration = new Migration(1, 2) {
        @Override
        public final void migrate(SupportSQLiteDatabase database) {
            // 1️⃣ 加字段（一定是 ADD COLUMN）
            database.execSQL("ALTER TABLE bookmark ADD COLUMN lastModified INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE bookmark ADD COLUMN icon TEXT NOT NULL DEFAULT ''");
            database.execSQL("ALTER TABLE bookmark ADD COLUMN isFolderTop INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE bookmark ADD COLUMN folderPath TEXT NOT NULL DEFAULT ''");
            database.execSQL("ALTER TABLE bookmark ADD COLUMN isFolder INTEGER NOT NULL DEFAULT 0");
    
            database.execSQL("UPDATE bookmark SET folderPath = '' WHERE folderPath IS NULL");
            database.execSQL("CREATE INDEX IF NOT EXISTS index_bookmark_isFolder_folderPath ON bookmark(isFolder, folderPath)");
            database.execSQL("CREATE INDEX IF NOT EXISTS index_bookmark_folderPath ON bookmark(folderPath)");
            // Added with default 0, so the UPDATE that follows can tell untouched rows apart.
            // Every existing row then takes its createTimestamp as sortIndex, which keeps the old
            // creation order.
            database.execSQL("ALTER TABLE bookmark ADD COLUMN sortIndex INTEGER NOT NULL DEFAULT 0");

            // ✅ 2️⃣ 初始化旧数据
            database.execSQL("UPDATE bookmark SET sortIndex = createTimestamp WHERE sortIndex = 0");

            // ✅ 3️⃣ 补索引
            database.execSQL("CREATE INDEX IF NOT EXISTS index_bookmark_sortIndex ON bookmark(sortIndex)");
            // Keeps only the lowest id in each (folderPath, title) group; for example, rows 4, 7
            // and 9 with the same path and title leave only 4. This must run before the unique
            // index below, whose creation fails while duplicates remain.
            database.execSQL("DELETE FROM bookmark WHERE id NOT IN (SELECT MIN(id) FROM bookmark GROUP BY folderPath, title)");
            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_bookmark_folderPath_title ON bookmark(folderPath, title)");
        }
    };

    /**
     * Double-checked locking on AppDatabase.class. Only the call that finds the field null builds
     * the database and runs task; later calls return the stored instance and ignore their task.
     */
    public static AppDatabase getDatabase(LauncherActionTask task) {
        if (database == null) {
            synchronized (AppDatabase.class) {
                if (database == null) {
                    Context context = CandyApplication.instance.getApplicationContext();
                    RoomDatabase.Builder<AppDatabase> builder = Room.databaseBuilder(context, AppDatabase.class, "candy_browser.db");

                    // 处理Android 11的问题
                    if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.R) {
                        // True only on API level R, and only when the manufacturer name occurs as
                        // a substring of this fixed string. Those devices get TRUNCATE journaling
                        // instead of Room's default.
                        if ("TIGERS/TIS001_S4".contains(android.os.Build.MANUFACTURER)) {
                            builder.setJournalMode(RoomDatabase.JournalMode.TRUNCATE);
                        }
                    }
                    // With this set, Room's assertNotMainThread returns without error, so the DAO
                    // code in this package may also run on the main thread.
                    builder.allowMainThreadQueries();
                    builder.addMigrations(migration);           // 版本升级覆盖
                    // Table invalidation is shared with other instances of this database file,
                    // such as ones opened in other processes.
                    builder.enableMultiInstanceInvalidation();
                    database = builder.build();

                    // Runs after the field is assigned, so the task can already use
                    // DatabaseProvider.database. It is only queued, not awaited, before the method
                    // returns.
                    ThreadUtils.runInBackground(task);

                }
            }
        }
        return database;
    }

}
