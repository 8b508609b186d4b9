package app.files;

import android.widget.Toast;

import com.alvaza.browser.CandyApplication;
import com.alvaza.browser.launcher3.Launcher;

import java.util.ArrayList;

public final class UiTask implements Runnable {

  /* 0: long toast, other: rebuild the launcher list and apply it with the text. */
  public final int mode;
  public final String text;

  public UiTask(String text, int mode) {
    this.mode = mode;
    this.text = text;
  }

  @Override
  public final void run() {
    // Mode 0 shows the text as a long toast using the application context. Any other mode uses the
    // text as the key for applyList.
    switch (mode) {
      case 0: {
        String msg = text;
        Toast.makeText(CandyApplication.appContext, msg, Toast.LENGTH_LONG).show();
        return;
      }
      default: {
        String key = text;
        ArrayList h = Launcher.buildList(Launcher.listKind);
        // lastList is set before applyList, so the recorded list is the one being applied.
        Launcher.lastList = h;
        Launcher.applyList(key, Launcher.listTarget, h);
      }
    }
  }
}
