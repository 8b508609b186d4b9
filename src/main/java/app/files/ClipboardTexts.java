/*
 * Reads the text of the primary clip into a sorted set of trimmed strings. It returns an empty set
 * without touching the clipboard while UserStatus.isRecentlyChecked(600) holds.
 */
package app.files;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.alvaza.browser.CandyApplication;

import browser.trial.UserStatus;

import java.util.TreeSet;

public final class ClipboardTexts {
  
  /* Returns the trimmed, non-empty texts of up to 10 clipboard items. */
  public static TreeSet readClipboard() {
    TreeSet texts = new TreeSet();
    if (UserStatus.isRecentlyChecked(600)) {
      return texts;
    }
    ClipboardManager cm = (ClipboardManager) CandyApplication.appContext
        .getSystemService(Context.CLIPBOARD_SERVICE);
    if (cm != null && cm.hasPrimaryClip()) {
      ClipData primaryClip = cm.getPrimaryClip();
      if (primaryClip != null && primaryClip.getItemCount() >= 1) {
        // With 15 items, n is 10, so only indices 0 to 9 are read. The TreeSet drops duplicate
        // texts and keeps them in natural string order.
        int n = Math.min(10, primaryClip.getItemCount());
        for (int it = 0; it < n; it += 1) {
          ClipData.Item item = primaryClip.getItemAt(it);
          if (item != null) {
            CharSequence text = item.getText();
            if (!StringUtils.isEmpty(text)) {
              String value = text.toString().trim();
              // Checked again after trimming, because text made only of spaces passes the first
              // test but trims to empty.
              if (!StringUtils.isEmpty(value)) {
                texts.add(value);
              }
            }
          }
        }
      }
    }
    return texts;
  }
}
