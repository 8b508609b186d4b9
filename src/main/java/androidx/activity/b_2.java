package androidx.activity;

import callbacks.ContextHolder;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.core.widget.ContentLoadingProgressBar;

import app.bookmark.data.Bookmark;
import app.bookmark.data.BookmarkDaoImpl;
import app.bookmark.data.DatabaseProvider;
import app.files.ToastUtils;
import app.files.FileUtils;
import app.files.StringUtils;
import app.wallpaper.CacheUpdateTask;
import app.wallpaper.Live2dWallpaperLayerView;

import com.android.launcher3.ExtendedEditText;
import com.android.launcher3.pageindicators.WorkspacePageIndicator;
import com.alvaza.browser.CandyApplication;
import com.alvaza.browser.common.popup.core.BasePopupView;
import com.alvaza.browser.crop.CropActivity;
import com.alvaza.browser.entity.dao.AppDatabase;
import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.launcher3.allapps.AllAppsContainerView;
import com.alvaza.browser.live2dv2.LAppLive2DManager;
import com.alvaza.browser.search.widget.SearchBoxLayout;
import com.dahai.browser.R;




import search.LoadRequest;




import java.io.File;
import java.util.ArrayList;
import java.util.List;

// Runs one of several deferred actions, chosen by the id, on the given target object.
public final class b_2 implements Runnable {
  public final int a;
  public final Object b;
  public b_2(int id, Object object) {
    this.a = id;
    this.b = object;
  }

  public final void run() {
    int id = this.a;
    Object object = this.b;
    switch(id) {
      case 0:
        ((ComponentActivity) object).invalidateOptionsMenu();
        break;
      case 3:
        ContentLoadingProgressBar progressBar = (ContentLoadingProgressBar) object;
        progressBar.setVisibility(8);
        break;
      case 5:
        ExtendedEditText editText = (ExtendedEditText) object;
        int n = ExtendedEditText.ID;
        if (editText.requestFocus()) {
          editText.getContext().getSystemService(InputMethodManager.class).showSoftInput(editText, 1);
        }
        editText.suppressFocus = false;
        break;
      case 8:
        WorkspacePageIndicator indicator = (WorkspacePageIndicator) object;
        if (indicator.pageState != 0) {
          indicator.pageState = 0;
          ObjectAnimator animator = ObjectAnimator.ofInt(indicator, WorkspacePageIndicator.INDICATOR_PROPERTY, 0);
          indicator.startAnimation(animator, 0);
        }
        break;
      case 14:
        Runnable runnable = (Runnable) object;
        if (runnable != null) {
          runnable.run();
        }
        break;
      case 15:
        String message = (String) object;
        ArrayList<String> cached = ToastUtils.cachedActivities;
        Toast.makeText(CandyApplication.appContext, message, 0).show();
        break;
      case 16:
        CropActivity cropActivity = (CropActivity) object;
        View ocrBtn = cropActivity.ocrButton;
        if (ocrBtn != null) {
          ocrBtn.setEnabled(true);
          cropActivity.ocrButton.setImageResource(R.drawable.ocr256);
          cropActivity.ocrButton.clearAnimation();
        }
        break;
      case 17:
        ((AnimatorSet) object).start();
        break;
      case 18:
        LoadRequest loadTask = (LoadRequest) object;
        Launcher currentLauncher = Launcher.instance;
        if (currentLauncher != null) {
          currentLauncher.openUrl(loadTask);
        }
        break;
      case 20:
        AllAppsContainerView allAppsContainerView = (AllAppsContainerView) object;
        boolean debug = AllAppsContainerView.DEBUG;
        allAppsContainerView.getClass();
        AppDatabase database = DatabaseProvider.database;
        List<Bookmark> bookmarks;
        if (database == null) {
          bookmarks = new ArrayList<>();
        } else {
          bookmarks = ((BookmarkDaoImpl) database.getAppInfoDao()).getAllBookmarks();
        }
        if (n_2.F(bookmarks)) {
          ToastUtils.showResourceToast(R.string.export_fail_tip);
          break;
        }
        AllAppsContainerView.BookmarkTree tree = new AllAppsContainerView.BookmarkTree("");
        for (Bookmark bookmark : bookmarks) {
          if (bookmark.isFolder) {
            String folderPath = bookmark.folderPath;
            AllAppsContainerView.BookmarkTree folderNode = tree;
            for (String segment : AllAppsContainerView.splitPath(folderPath)) {
              AllAppsContainerView.BookmarkTree childFolder = folderNode.children.get(segment);
              if (childFolder == null) {
                childFolder = new AllAppsContainerView.BookmarkTree(segment);
                folderNode.children.put(segment, childFolder);
              }
              folderNode = childFolder;
            }
            String folderName;
            if (StringUtils.isEmpty(bookmark.title)) {
              folderName = "";
            } else {
              folderName = bookmark.title;
            }
            if (!StringUtils.isEmpty(folderName)) {
              AllAppsContainerView.BookmarkTree folder = folderNode.children.get(folderName);
              if (folder == null) {
                folder = new AllAppsContainerView.BookmarkTree(folderName);
                folderNode.children.put(folderName, folder);
              }
              folder.bookmark = bookmark;
            }
          } else {
            String folderPath = bookmark.folderPath;
            AllAppsContainerView.BookmarkTree folderNode = tree;
            for (String segment : AllAppsContainerView.splitPath(folderPath)) {
              AllAppsContainerView.BookmarkTree childFolder = folderNode.children.get(segment);
              if (childFolder == null) {
                childFolder = new AllAppsContainerView.BookmarkTree(segment);
                folderNode.children.put(segment, childFolder);
              }
              folderNode = childFolder;
            }
            if (!bookmark.isFolder) {
              folderNode.items.add(bookmark);
            }
          }
        }
        StringBuilder html = new StringBuilder();
        html.append("<!DOCTYPE NETSCAPE-Bookmark-file-1>\n");
        html.append("<!-- This is an automatically generated file.\n");
        html.append("     It will be read and overwritten.\n");
        html.append("     DO NOT EDIT! -->\n");
        html.append("<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\n");
        html.append("<TITLE>Bookmarks</TITLE>\n");
        html.append("<H1>Bookmarks</H1>\n");
        html.append("<DL><p>\n");

        AllAppsContainerView.appendNodes(html, tree, 1);
        html.append("</DL><p>\n");

        String content = html.toString();
        String baseFileName = FileUtils.makeUniqueName("bookmarks");
        String fullFileName = baseFileName + ".html";

        if (Build.VERSION.SDK_INT >= 29) {
          Uri savedUri = FileUtils.saveToDownloads(
              allAppsContainerView.context,
              fullFileName,
              "text/html",
              null,
              new ContextHolder(12, content));
          if (savedUri != null) {
            ToastUtils.showResourceToast(R.string.bookmark_export_success_tip,
                Environment.DIRECTORY_DOWNLOADS + "/" + fullFileName);
            break;
          } else {
            ToastUtils.showResourceToast(R.string.export_fail_tip);
            break;
          }
        } else {
          String downloadDir = FileUtils.getDownloadDir();
          FileUtils.ensureDirectory(downloadDir);
          String fullPath = downloadDir + fullFileName;
          boolean success = FileUtils.writeTextFile(content, fullPath);
          if (success) {
            if (!StringUtils.isEmpty(fullPath)) {
              File file = new File(fullPath);
              if (file.exists()) {
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
                Launcher.instance.sendBroadcast(intent);
              }
            }
            ToastUtils.showResourceToast(R.string.bookmark_export_success_tip, fullPath);
            break;
          } else {
            ToastUtils.showResourceToast(R.string.export_fail_tip);
            break;
          }
        }
      case 24:
        ((SearchBoxLayout) object).suggestWordPopup.dismiss();
        break;
      case 25:
        SearchBoxLayout box = (SearchBoxLayout) object;
        BasePopupView urlPopup = box.suggestUrlPopup;
        if (urlPopup != null && urlPopup.isShow()) {
          box.suggestUrlPopup.clearCanPassTouchArea();
          box.suggestUrlPopup.addCanPassTouchArea(box.suggestWordPopup);
        }
        break;
      case 26:
        LAppLive2DManager manager = (LAppLive2DManager) object;
        if (manager != null) {
          try {
            manager.releaseModel();
          } catch (Throwable ignored) {
          }
        }
        break;
      case 27:
        Live2dWallpaperLayerView layerView = (Live2dWallpaperLayerView) object;
        if (layerView.started && layerView.glView != null) {
          long mmdTime = SystemClock.uptimeMillis();
          if (mmdTime < layerView.settleUntilMillis) {
            Log.i("MMDwatch", "[MMDwatch] deferredFullPreload RESKIP settle-left=" + (layerView.settleUntilMillis - mmdTime));
            layerView.scheduleSettle(layerView.settleUntilMillis - mmdTime);
          } else {
            int page = layerView.currentPage;
            int total = layerView.pageCount;
            layerView.settleUntilMillis = 0L;
            try {
              layerView.preloadMmdScreenModel(page, total);
            } catch (Throwable ignored) {
            }

            layerView.glView.queueEvent(new CacheUpdateTask(layerView, page, total, 2));
          }
        }
        break;
    }
  }
}
