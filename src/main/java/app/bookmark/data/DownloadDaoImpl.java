package app.bookmark.data;

import com.alvaza.browser.entity.dao.AppDatabase;

/**
 * Holds one adapter or query per statement, all built on the same database object.
 */
public final class DownloadDaoImpl implements DownloadDao {
    public final a1.g_2 db;
    public final DownloadInsertAdapter insertAdapter;
    public final DownloadDeleteAdapter deleteAdapter;
    public final DownloadUpdateAdapter updateAdapter;
    public final DownloadDeleteAllQuery deleteAllQuery;

    public DownloadDaoImpl(AppDatabase database) {
        this.db = database;
        this.insertAdapter = new DownloadInsertAdapter(database);
        this.deleteAdapter = new DownloadDeleteAdapter(database);
        this.updateAdapter = new DownloadUpdateAdapter(database);
        this.deleteAllQuery = new DownloadDeleteAllQuery(database);
    }


    /**
     * Removes every download row. The statement from a() goes back to c() in finally, even when
     * q() throws.
     */
    public final void deleteAll() {
        this.db.b();
        f1.e_2 stmt = this.deleteAllQuery.a();
        this.db.c();

        try {
            stmt.q();
            this.db.g();
        } finally {
            this.db.f();
            this.deleteAllQuery.c(stmt);
        }

    }
}
