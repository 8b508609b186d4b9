package androidx.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TableLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.w0_2;
import androidx.core.widget.ContentLoadingProgressBar;

import app.bookmark.data.Bookmark;
import app.bookmark.data.BookmarkDaoImpl;
import app.bookmark.data.DatabaseProvider;
import app.activity.DownloadActivity;
import app.files.AppHelper;
import app.files.FileUtils;
import app.files.StringUtils;
import app.history.FaviconTarget;
import app.launcher.overview.OverviewController;
import app.sort.SortController;
import app.wallpaper.CacheUpdateTask;
import app.wallpaper.Live2dWallpaperLayerView;
import app.wallpaper.Live2dWallpaperView;

import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.AppWidgetResizeFrame;
import com.android.launcher3.DeviceProfileHolder;
import com.android.launcher3.ExtendedEditText;
import com.android.launcher3.InvariantDeviceProfile;
import com.android.launcher3.LauncherRef;
import com.android.launcher3.pageindicators.WorkspacePageIndicator;
import com.android.launcher3.views.FloatingSurfaceView;
import com.android.launcher3.views.ScrimView2;
import com.android.launcher3.widget.WidgetsBottomSheet;
import com.alvaza.browser.CandyApplication;
import com.alvaza.browser.common.popup.core.BasePopupView;
import com.alvaza.browser.crop.CropActivity;
import com.alvaza.browser.entity.dao.AppDatabase;
import com.alvaza.browser.launcher3.CellLayout;
import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.launcher3.allapps.AllAppsContainerView;
import com.alvaza.browser.launcher3.folder.Folder;
import com.alvaza.browser.launcher3.folder.FolderIcon;
import com.alvaza.browser.launcher3.folder.FolderNameEditText;
import com.alvaza.browser.launcher3.folder.FolderPagedView;
import com.alvaza.browser.live2dv2.LAppLive2DManager;
import com.alvaza.browser.search.widget.SearchBoxLayout;
import com.dahai.browser.R;

import app.launcher.BaseLauncher;
import app.common.ContextHolder;
import app.holder.CloseableHolder;
import app.holder.ConstantHolder;

import app.folder.DragItem;
import app.folder.FolderNameInfo;
import app.folder.NoOpClickListener;
import app.folder.PageItemMapper;

import app.config.FeatureFlags;

import search.LoadRequest;

import app.listener.LauncherListener;
import app.content.ContentRefresher;

import app.completion.CompletionRunnable;

import app.launcher2.FilterPredicate;
import app.launcher2.ItemFilter;
import app.launcher2.MultiPredicate;
import app.launcher2.ValueMapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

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
        ((ComponentActivity) object).invalidateMenu();
        break;
      case 1:
        ((Toolbar) object).l();
        break;
      case 2:
        ((w0_2) object).a();
        throw null;
      case 3:
        ContentLoadingProgressBar progressBar = (ContentLoadingProgressBar) object;
        int i = ContentLoadingProgressBar.c;
        progressBar.setVisibility(8);
        break;
      case 4:
        AppWidgetResizeFrame frame = (AppWidgetResizeFrame) object;
        Rect rect = AppWidgetResizeFrame.sTmpRect;
        frame.getClass();
        Rect anchorRect = new Rect();
        ScrimView2 tipView = null;
        if (frame.anchorView.getGlobalVisibleRect(anchorRect)) {
          int margin_top = frame.launcher.getResources().getDimensionPixelSize(R.dimen.widget_reconfigure_tip_top_margin);
          ScrimView2 scrimView2 = new ScrimView2(frame.launcher, true);
          String text = frame.getContext().getString(R.string.reconfigurable_widget_education_tip);
          int targetX = anchorRect.left + (frame.anchorView.getWidth() / 2);
          tipView = scrimView2.showTip(targetX, anchorRect.top - margin_top, anchorRect.bottom + margin_top, text);
        }
        if (tipView != null) {
          frame.launcher.getClass();
          DownloadActivity.prefs.edit()
            .putBoolean("launcher.reconfigurable_widget_education_tip_seen", true)
            .apply();
        }
        break;
      case 5:
        ExtendedEditText editText = (ExtendedEditText) object;
        int n = ExtendedEditText.ID;
        if (editText.requestFocus()) {
          editText.getContext().getSystemService(InputMethodManager.class).showSoftInput(editText, 1);
        }
        editText.suppressFocus = false;
        break;
      case 6:
        ((CloseableHolder) object).close();
        break;
      case 7:
        LauncherListener launcherListener = (LauncherListener) object;
        Launcher launcher = launcherListener.launcher;
        if (launcher != null) {
          OverviewController overviewController = launcher.overview;
          if (overviewController.activeState != 0) {
            overviewController.activeState = 0;
            overviewController.refresh();
          }
          launcherListener.launcher.dragLayer.setOnDragListener(null);
        }
        break;
      case 8:
        WorkspacePageIndicator indicator = (WorkspacePageIndicator) object;
        if (indicator.pageState != 0) {
          indicator.pageState = 0;
          ObjectAnimator animator = ObjectAnimator.ofInt(indicator, WorkspacePageIndicator.INDICATOR_PROPERTY, 0);
          indicator.startAnimation(animator, 0);
        }
        break;
      case 9:
        FolderIcon folderIcon = (FolderIcon) object;
        FolderPagedView pagedView = folderIcon.getFolder().getContent();
        List<View> items = (List<View>) pagedView.adapterHolder.pageAdapter.items.stream()
          .map(new PageItemMapper(1, pagedView))
          .collect(Collectors.toList());
        for (View item : items) {
          item.setOnClickListener(new NoOpClickListener());
          item.callOnClick();
        }
        break;
      case 10:
        BaseLauncher baseLauncher = (BaseLauncher) object;
        int launcherId = BaseLauncher.id;
        baseLauncher.resetState();
        break;
      case 11:
        FloatingSurfaceView floatingSurfaceView = (FloatingSurfaceView) object;
        int surfaceFlags = FloatingSurfaceView.flags;
        floatingSurfaceView.recorder.beginRecording(1, 1);
        floatingSurfaceView.recorder.endRecording();
        floatingSurfaceView.launcher.dragLayer.removeView(floatingSurfaceView);
        break;
      case 12:
        SortController.applySort((SortController) object);
        break;
      case 13:
        WidgetsBottomSheet widgetsBottomSheet = (WidgetsBottomSheet) object;
        int defaultState = WidgetsBottomSheet.DEFAULT_STATE;
        if (widgetsBottomSheet.isEmptyPage()) {
          widgetsBottomSheet.removeOnLayoutChangeListener(widgetsBottomSheet.layoutListener);
          break;
        }
        View firstRowView = ((ViewGroup) ((TableLayout) widgetsBottomSheet.findViewById(R.id.widgets_table))
          .getChildAt(0)).getChildAt(0);
        View widgetView = widgetsBottomSheet.findWidgetView(firstRowView);
        if (widgetView != null) {
          widgetsBottomSheet.removeOnLayoutChangeListener(widgetsBottomSheet.layoutListener);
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
        ArrayList<String> cached = AppHelper.cachedActivities;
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
          currentLauncher.handleLoadRequest(loadTask);
        }
        break;
      case 19:
        AbstractFloatingView abstractFloatingView = (AbstractFloatingView) object;
        ConstantHolder<Launcher> launcherHolder = Launcher.launcherHolder;
        abstractFloatingView.close(true);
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
          AppHelper.showResourceToast(R.string.export_fail_tip);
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
            AppHelper.showResourceToast(R.string.bookmark_export_success_tip,
                Environment.DIRECTORY_DOWNLOADS + "/" + fullFileName);
            break;
          } else {
            AppHelper.showResourceToast(R.string.export_fail_tip);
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
            AppHelper.showResourceToast(R.string.bookmark_export_success_tip, fullPath);
            break;
          } else {
            AppHelper.showResourceToast(R.string.export_fail_tip);
            break;
          }
        }
      case 21:
        Folder folder = (Folder) object;
        Rect tmpRect = Folder.TMP_RECT;
        folder.getClass();
        if (FeatureFlags.INSTANCE.enabled) {
          FolderNameInfo info = folder.info.nameInfo;
          if (info != null && info.isValid()) {
            if (TextUtils.isEmpty(folder.nameEdit.getText())) {
              boolean needsDefault = false;
              FolderNameInfo folderNameInfo2 = folder.info.nameInfo;
              if ((folderNameInfo2.flags & 2) > 0) {
                CharSequence charSequence = folderNameInfo2.names[0];
                if (charSequence != null) {
                  needsDefault = true;
                }
              }
              if (needsDefault) {
                folder.nameEdit.setHint("");
                folder.nameEdit.setText(folder.info.nameInfo.names[0]);
                folder.nameEdit.selectAll();
              }
            }
            FolderNameEditText nameEdit = folder.nameEdit;
            boolean success = false;
            if (nameEdit.requestFocus()) {
              Context context = nameEdit.getContext();
              if (context.getSystemService(InputMethodManager.class).showSoftInput(nameEdit, 1)) {
                success = true;
              }
            }
            nameEdit.suppressFocus = !success;
            FolderNameEditText folderNameEditText = folder.nameEdit;
            CharSequence[] names = folder.info.nameInfo.names;
            List<CharSequence> nameList = (List<CharSequence>) Stream.of(names)
              .filter(new ItemFilter(2))
              .map(new ValueMapper(5))
              .filter(new FilterPredicate(5))
              .filter(new MultiPredicate(4, folder))
              .collect(Collectors.toList());
            folderNameEditText.getClass();
            int limit = Math.min(nameList.size(), 4);
            CompletionInfo[] completions = new CompletionInfo[limit];
            for (int i2 = 0; i2 < limit; ++i2) {
              completions[i2] = new CompletionInfo(i2, i2, (CharSequence) nameList.get(i2));
            }
            folderNameEditText.postDelayed(
                new CompletionRunnable(folderNameEditText, 15, completions),
                40L);
          }
        }
        folder.nameEdit.setHint("");
        folder.hintCleared = true;
        break;
      case 22:
        DragItem dragItem = (DragItem) object;
        CellLayout cellLayout = dragItem.cellLayout;
        if (cellLayout != null) {
          cellLayout.children.remove(dragItem);
        }
        dragItem.cellLayout = null;
        dragItem.reset();
        break;
      case 23:
        ContentRefresher.refresh((ContentRefresher) object);
        break;
      case 24:
        ((SearchBoxLayout) object).suggestWordPopup.dismiss();
        break;
      case 25:
        SearchBoxLayout.PopupDismissListener popupDismissListener = (SearchBoxLayout.PopupDismissListener) object;
        BasePopupView urlPopup = popupDismissListener.outer.suggestUrlPopup;
        if (urlPopup != null && urlPopup.isShow()) {
          popupDismissListener.outer.suggestUrlPopup.clearCanPassTouchArea();
          popupDismissListener.outer.suggestUrlPopup.addCanPassTouchArea(popupDismissListener.outer.suggestWordPopup);
        }
        break;
      case 26:
        LAppLive2DManager manager = (LAppLive2DManager) object;
        int defMode = Live2dWallpaperView.defaultMode;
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
      default:
        FaviconTarget faviconTarget = (FaviconTarget) object;
        String tag = FaviconTarget.TAG;
        faviconTarget.getClass();
        try {
          LauncherRef launcherRef = faviconTarget.launcherRef;
          if (launcherRef != null) {
            DeviceProfileHolder dph = launcherRef.deviceProfile;
            if (dph != null) {
              InvariantDeviceProfile profile = dph.profile;
              if (profile != null) {
                profile.applyTo(launcherRef);
              }
            }
          }
        } catch (Exception e) {
          e.getMessage();
        }
    }
  }
}
