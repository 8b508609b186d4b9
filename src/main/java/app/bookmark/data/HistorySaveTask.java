/*
 * Writes one history visit, inserting a row the first time a website is seen and updating it
 * afterwards. The website-to-id lookup goes through History.idCache: first a lock-free read, then
 * a second read under a lock on the cache, so that two tasks for the same website cannot both
 * insert. item supplies the website and receives the id, while record is the row that gets written
 * with a fresh timestamp.
 */
package app.bookmark.data;

import android.database.sqlite.SQLiteFullException;

import com.dahai.browser.R;

import java.util.Date;

import app.files.DateFormats;
import app.files.ToastUtils;
import app.storage.Database;

/**
 * 历史数据保存和更新的线程，只处理唯一性的保存，不牵涉业务逻辑
 */
public final class HistorySaveTask implements Runnable {
    public final History item;
    public final History record;

    public HistorySaveTask(History item, History record) {
        this.item = item;
        this.record = record;
    }

    @Override
    public final void run() {
        Long id;
        try {
            // 第一次查询
            id = History.idCache.get(item.website);
            // Cached ids of 0 or below are ignored, and item keeps whatever id it already had.
            item.id = (id != null && id > 0) ? id : item.id;

            // 减少锁，直到操作非业务数据库，对数据库才进行加锁
            History historyItem = record;
            // Both time fields come from one Date and are set before taking the lock, which keeps
            // the locked section short.
            Date date  = new  Date();
            historyItem.createTime = DateFormats.formatDate(date);
            historyItem.createTimestamp = date.getTime();
            if (item.id == null) {
                // 加锁避免多个id重复插入，保证插入的唯一性
                synchronized (History.idCache) {
                    // 第二次查询
                    id = History.idCache.get(item.website);
                    // Catches an insert made by another task between the first read and taking the
                    // lock. For example, two tasks for the same website both miss; the first
                    // inserts and caches id 12, and the second finds 12 here and updates.
                    item.id = (id != null && id > 0) ? id : item.id;
                    if (item.id == null) {
                        HistoryDao historyDao = DatabaseProvider.database.getHistoryDao();
                        HistoryDaoImpl dao = (HistoryDaoImpl) historyDao;
                        dao.db.assertNotMainThread();
                        dao.db.beginTransaction();
                        Long insertedId;
                        try {
                            long rowId = dao.insertAdapter.insertAndReturnId(historyItem);
                            dao.db.setTransactionSuccessful();
                            insertedId = rowId;
                        } finally {
                            dao.db.endTransaction();
                        }
                        item.id = insertedId;
                        // The id is put in the cache only after the commit, so a cached id always
                        // refers to a stored row.
                        History.idCache.put(item.website, item.id);
                    } else {
                        ((HistoryDaoImpl) DatabaseProvider.database.getHistoryDao()).update(historyItem);
                    }
                }
            } else {
                ((HistoryDaoImpl) DatabaseProvider.database.getHistoryDao()).update(historyItem);
            }
        } catch (SQLiteFullException e) {
            // A full disk sets the shared flag and shows a throttled toast. Any other exception is
            // printed and dropped, so run() never throws.
            Database.diskFull = true;
            // 磁盘已满，提示插入失败
            ToastUtils.showThrottledResourceToast(R.string.disk_full_tip);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
