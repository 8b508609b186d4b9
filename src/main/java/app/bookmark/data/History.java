/*
 * A browsing history entry with click and touch listeners. id, title, website, createTime,
 * createTimestamp, isTop and closeType are the columns that the History adapters and
 * HistoryDaoImpl read and write.
 */
package app.bookmark.data;

import android.util.LruCache;
import android.view.View;

import androidx.room.Entity;

@Entity
public final class History {
    public Long id;

    public String title = "";

    public String website = "";

    // 按网址缓存id，避免每次查询id
    public static LruCache<String, Long> idCache = new LruCache<>(16);
    /**
     * findExcludingIds only returns rows with closeType 1.
     */
    public int closeType = 0;

    public long createTimestamp;

    public int isTop = 0;  // No=0 or Yes=1

    public View.OnClickListener clickListener;
    public View.OnTouchListener touchListener;


    /**
     * Has no default, so it stays null until set and is stored as NULL in that case.
     */
    public String createTime;




    @Override
    public final String toString() {
        return "History{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", website='" + website + '\'' +
                ", closeType=" + closeType +
                '}';
    }
}
