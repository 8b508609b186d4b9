package app.bookmark.data;

import android.content.Context;

import app.files.ThreadUtils;
import app.launcher2.LauncherActionTask;

import com.alvaza.browser.CandyApplication;
import com.alvaza.browser.entity.dao.AppDatabase;

/**
 * Holds the single AppDatabase for the process and the migration handed to its builder.
 */
public final class DatabaseProvider {
    /**
     * The save and delete tasks read this field directly, so getDatabase must have run first or
     * they throw NullPointerException.
     */
    public static AppDatabase database;
    public static final b1.a_2 migration = new b1.a_2() {
        @Override
        public final void a(f1.a_2 database) {
            // 1️⃣ 加字段（一定是 ADD COLUMN）
            database.a("ALTER TABLE bookmark ADD COLUMN lastModified INTEGER NOT NULL DEFAULT 0");
            // SQLite accepts ADD COLUMN with NOT NULL only when a non-null default is given, so
            // every new column carries DEFAULT.
            database.a("ALTER TABLE bookmark ADD COLUMN icon TEXT NOT NULL DEFAULT ''");
            database.a("ALTER TABLE bookmark ADD COLUMN isFolderTop INTEGER NOT NULL DEFAULT 0");
            database.a("ALTER TABLE bookmark ADD COLUMN folderPath TEXT NOT NULL DEFAULT ''");
            database.a("ALTER TABLE bookmark ADD COLUMN isFolder INTEGER NOT NULL DEFAULT 0");
    
            database.a("UPDATE bookmark SET folderPath = '' WHERE folderPath IS NULL");
            database.a("CREATE INDEX IF NOT EXISTS index_bookmark_isFolder_folderPath ON bookmark(isFolder, folderPath)");
            database.a("CREATE INDEX IF NOT EXISTS index_bookmark_folderPath ON bookmark(folderPath)");
            // Right after this column is added every row holds 0, so the update below copies
            // createTimestamp into all old rows and keeps their creation order (timestamps 5 and 9
            // give sortIndex 5 and 9).
            database.a("ALTER TABLE bookmark ADD COLUMN sortIndex INTEGER NOT NULL DEFAULT 0");

            // ✅ 2️⃣ 初始化旧数据
            database.a("UPDATE bookmark SET sortIndex = createTimestamp WHERE sortIndex = 0");

            // ✅ 3️⃣ 补索引
            database.a("CREATE INDEX IF NOT EXISTS index_bookmark_sortIndex ON bookmark(sortIndex)");
            // Creating the unique index fails while duplicate (folderPath, title) pairs exist, so
            // they are removed first, keeping the smallest id in each group.
            database.a("DELETE FROM bookmark WHERE id NOT IN (SELECT MIN(id) FROM bookmark GROUP BY folderPath, title)");
            database.a("CREATE UNIQUE INDEX IF NOT EXISTS index_bookmark_folderPath_title ON bookmark(folderPath, title)");
        }
    };

    /**
     * Builds the database once, under a lock on AppDatabase.class. Only the call that builds it
     * starts task in the background; later calls never run it.
     */
    public static AppDatabase getDatabase(LauncherActionTask task) {
        if (database == null) {
            synchronized (AppDatabase.class) {
                if (database == null) {
                    Context context = CandyApplication.instance.getApplicationContext();
                    a1.g_2.a_2 builder = new a1.g_2.a_2<>(context);

                    // 处理Android 11的问题
                    if (android.os.Build.VERSION.SDK_INT == 30) {
                        // The literal must contain the manufacturer string, not the other way
                        // round.
                        if ("TIGERS/TIS001_S4".contains(android.os.Build.MANUFACTURER)) {
                            builder.h = a1.g_2.c.TRUNCATE;
                        }
                    }
                    builder.g = true;
                    builder.a(migration);           // 版本升级覆盖
                    builder.i = true;
                    database = (AppDatabase) builder.b();

                    ThreadUtils.runInBackground(task);

                }
            }
        }
        return database;
    }

}
