package app.files;

import android.widget.Toast;

import com.alvaza.browser.CandyApplication;
import com.alvaza.browser.launcher3.Launcher;

import java.util.ArrayList;

public final class UiTask implements Runnable {

  /* 0: long toast, other: search the text (a tag of the search panel) with the current engine. */
  public final int mode;
  public final String text;

  public UiTask(String text, int mode) {
    this.mode = mode;
    this.text = text;
  }

  @Override
  public final void run() {
    // Mode 0 shows the text as a long toast using the application context. Any other mode uses the
    // text as the words to search.
    switch (mode) {
      case 0: {
        String msg = text;
        Toast.makeText(CandyApplication.appContext, msg, Toast.LENGTH_LONG).show();
        return;
      }
      default: {
        String key = text;
        ArrayList h = Launcher.loadSearchEngines(Launcher.searchEnginesKey);
        // lastResults is set before startSearch, so the recorded list is the one being applied.
        Launcher.lastResults = h;
        Launcher.startSearch(key, Launcher.currentSearchEngine, h);
      }
    }
  }
}
