/*
 * Mutable record for a bookmark or folder. Most fields mirror the Bookmark table columns, while
 * the click listeners and summary exist only in memory. refreshCreateTime sets the text and
 * millisecond forms of the creation time together. getCreateTime prefers the text and falls back
 * to formatting the timestamp. toString renders id, title, website, folder path and flags for
 * logging.
 */
package app.bookmark.data;

import android.view.View;

import java.util.Date;

import app.files.DateFormats;
import app.files.StringUtils;
import app.text.StringFormatter;
import util.EditTextUtils;

public final class Bookmark {
    public String createTime;
    public long createTimestamp;
    public boolean isFolder;
    /**
     * Null until an insert assigns a row id.
     */
    public Long id = null;
    public String title = "";
    public String website = "";
    public View.OnClickListener clickListener;
    public int isTop = 0;
    public int isFolderTop = 0;
    public long sortIndex = 0;
    public String icon = "";
    public String summary = "";
    public long lastModified;
    /**
     * Slash-separated folder path. BookmarkSaveTask splits it to find the parent folder to touch
     * after an insert.
     */
    public String folderPath = "";
    public View.OnClickListener longClickListener;

    public final void refreshCreateTime() {
        // A single Date is read so that createTime and createTimestamp describe the same instant.
        Date time = new Date();
        this.createTime = DateFormats.formatDate(time);
        this.createTimestamp = time.getTime();
    }

    public final String getTrimmedTitle() {
        String title = this.title;
        if (StringUtils.isEmpty(title)) {
            title = "";
        }
        return title.trim();
    }

    public final String getCreateTime() {
        if (!StringUtils.isEmpty(this.createTime)) {
            return this.createTime;
        }
        long timestamp = this.createTimestamp;
        // A non-positive timestamp counts as unset. With an empty createTime and createTimestamp
        // 0, the result is "" rather than a formatted epoch date.
        return timestamp > 0 ? DateFormats.formatMillis(timestamp) : "";
    }

    @Override
    public final String toString() {
        StringBuilder builder = StringFormatter.createBuilder("Bookmark{id=");
        builder.append(this.id);
        builder.append(", title='");
        EditTextUtils.appendField(builder, this.title, '\'', ", website='");
        EditTextUtils.appendField(builder, this.website, '\'', ", folderPath='");
        EditTextUtils.appendField(builder, this.folderPath, '\'', ", isFolder='");
        builder.append(this.isFolder);
        builder.append('\'');
        builder.append(", isTop='");
        builder.append(this.isTop);
        builder.append('\'');
        builder.append(", isFolderTop='");
        builder.append(this.isFolderTop);
        builder.append('\'');
        builder.append('}');
        return builder.toString();
    }
}
