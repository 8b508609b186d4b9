package com.alvaza.browser.live2d;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import com.alvaza.browser.common.popup.core.BasePopupView;
import com.alvaza.browser.common.popup.impl.ConfirmPopupView;
import com.alvaza.browser.mmd.MmdManager;
import com.dahai.browser.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.activity.BaseActivity;
import app.files.DanceGroupStore;
import app.files.ThreadUtils;
import app.launcher.callback.LaunchTask;
import app.popup.PopupInfo;
import app.popup.anim.ConfirmListener;
import app.popup.anim.PopupListener;

/** Live2D screen: the current model full-screen on the activity's delegate, with the model, carousel and watermark popups. */
public class Live2dMainActivity extends BaseActivity {
    private static final int REQUEST_EXPORT_ZIP = 1;
    private static final int REQUEST_IMPORT_ZIP = 2;
    private static final int REQUEST_IMPORT_DIR = 3;
    /** Time a freshly switched model gets to load and settle before its frame is captured. */
    private static final long CAPTURE_DELAY_MS = 1200L;

    public static Live2dMainActivity instance;

    public GLSurfaceView glSurfaceView;
    public View canvasBorderView;
    public int activeModelType = LAppDelegate.MODEL_TYPE_MODEL3;
    public int thumbnailGenerationSeq;
    private LAppDelegate delegate;
    private TextView modelNameView;
    private TextView importingView;
    private String currentModel2DirName;
    private String currentMmdModelName;
    private String pendingExportDirName;
    private List<String> modelOrderCache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.live2d_main_activity);
        delegate = LAppDelegate.useActivityInstance();
        glSurfaceView = new GLSurfaceView(this);
        glSurfaceView.setEGLContextClientVersion(2);
        glSurfaceView.setRenderer(new GLRenderer(delegate));
        glSurfaceView.setOnTouchListener((v, e) -> {
            float x = e.getX(), y = e.getY();
            int action = e.getActionMasked();
            glSurfaceView.queueEvent(() -> {
                if (action == MotionEvent.ACTION_DOWN) delegate.onTouchBegan(x, y);
                else if (action == MotionEvent.ACTION_MOVE) delegate.onTouchMoved(x, y);
                else if (action == MotionEvent.ACTION_UP) delegate.onTouchEnd(x, y);
            });
            return true;
        });
        ((ViewGroup) findViewById(R.id.live2d_gl_container)).addView(glSurfaceView, 0);
        canvasBorderView = findViewById(R.id.live2d_canvas_border);
        modelNameView = findViewById(R.id.live2d_model_name);
        importingView = findViewById(R.id.live2d_importing_name);
        findViewById(R.id.live2d_btn_models).setOnClickListener(v -> openModelSelector());
        findViewById(R.id.live2d_btn_carousel).setOnClickListener(v -> openCarousel());
        findViewById(R.id.live2d_btn_watermark).setOnClickListener(v -> openWatermark());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The launcher may have made its own delegate current meanwhile.
        LAppDelegate.useActivityInstance();
        delegate.onStart(this);
        updateModelInfoUi(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        glSurfaceView.onResume();
        delegate.onResume();
    }

    @Override
    protected void onPause() {
        glSurfaceView.onPause();
        delegate.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        thumbnailGenerationSeq++;
        // The delegate's onStop tears it down and releases the activity instance, so it runs once, here.
        delegate.onStop();
        if (instance == this) instance = null;
        glSurfaceView = null;
        super.onDestroy();
    }

    public LAppLive2DManager getLive2DManager() {
        return delegate.getLive2DManager();
    }

    public String getCurrentModelDirName() {
        if (activeModelType == LAppDelegate.MODEL_TYPE_MMD) return currentMmdModelName;
        return activeModelType == LAppDelegate.MODEL_TYPE_MODEL2 ? currentModel2DirName : getLive2DManager().getCurrentModelDirName();
    }

    public void setActiveModelType(int type) {
        activeModelType = type;
    }

    /** 3 for a v3 model folder, 2 for another folder holding a model json, 0 otherwise. */
    public int resolveModelTypeForDirName(String dirName) {
        if (dirName == null || dirName.isEmpty() || !LAppLive2DManager.isModelDirExisting(dirName)) return 0;
        if (LAppLive2DManager.isV3ModelDir(dirName)) return LAppDelegate.MODEL_TYPE_MODEL3;
        return ModelZipImporter.containsAnyModelJson(LAppLive2DManager.getLive2dModelDir(dirName)) ? LAppDelegate.MODEL_TYPE_MODEL2 : 0;
    }

    public void switchToModelDirName(String dirName) {
        int type = resolveModelTypeForDirName(dirName);
        if (type == LAppDelegate.MODEL_TYPE_MODEL2) {
            switchToModel2DirName(dirName, null, true);
            return;
        }
        if (type != LAppDelegate.MODEL_TYPE_MODEL3 || glSurfaceView == null) return;
        setActiveModelType(LAppDelegate.MODEL_TYPE_MODEL3);
        glSurfaceView.queueEvent(() -> {
            getLive2DManager().changeSceneByDirName(dirName);
            restoreAndSyncFromGlThread(dirName);
        });
    }

    /** This screen draws v3 models only: a v2 model is remembered as current and named, not drawn. */
    public void switchToModel2DirName(String dirName, String settingJsonName, boolean persist) {
        setActiveModelType(LAppDelegate.MODEL_TYPE_MODEL2);
        currentModel2DirName = dirName;
        if (persist && settingJsonName != null) LAppDelegate.saveLastModel2SettingJsonNameToPrefs(dirName, settingJsonName);
        updateModelInfoUi(true);
    }

    public void restoreAndSyncFromGlThread(String dirName) {
        getLive2DManager().applyPersistedExpression(dirName);
        runOnUiThread(() -> updateModelInfoUi(true));
    }

    public void updateModelInfoUi(boolean animate) {
        if (modelNameView == null) return;
        String name = getCurrentModelDirName();
        modelNameView.setText(name != null ? name : "");
        if (canvasBorderView != null) canvasBorderView.invalidate();
    }

    /** The v2 texture button does not exist on this screen; only the labels are refreshed. */
    public void refreshClothesButtonForDirName(String dirName, boolean visible) {
        updateModelInfoUi(false);
    }

    public void queueApplyCanvasTransformOnActiveSurface() {
        if (glSurfaceView == null) return;
        String dirName = getCurrentModelDirName();
        glSurfaceView.queueEvent(() -> getLive2DManager().applyPersistedExpression(dirName));
    }

    public long nextRefreshCaptureDelayMs(String dirName) {
        return CAPTURE_DELAY_MS;
    }

    /** After the delay, captures the GL frame into the model's thumbnail file unless it exists, then runs done on the UI thread. */
    public void scheduleCaptureThumbnailIfMissing(String dirName, Runnable done, long delayMs) {
        File thumb = LAppLive2DManager.getModelThumbnailFile(dirName);
        if (thumb.exists() || glSurfaceView == null) {
            if (done != null) done.run();
            return;
        }
        glSurfaceView.postDelayed(() -> {
            if (glSurfaceView == null) return;
            int w = glSurfaceView.getWidth(), h = glSurfaceView.getHeight();
            delegate.requestFrameCapture(w, h, (cw, ch, argb) -> {
                Bitmap bitmap = Bitmap.createBitmap(argb, cw, ch, Bitmap.Config.ARGB_8888);
                try (OutputStream out = new FileOutputStream(thumb)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (Exception ignored) {
                }
                bitmap.recycle();
                if (done != null) runOnUiThread(done);
            });
        }, delayMs);
    }

    /** Shows each v3 model without a thumbnail in turn and captures it, until the popup's sequence number changes. */
    public void generateMissingThumbnailsForPopup(List items, String modelDirNameBeforePopup, Live2dModelSelectorPopupView popup) {
        ArrayList<String> missing = new ArrayList<>();
        for (Object o : items) {
            String dirName = ((Live2dModelSelectorPopupView.ModelItem) o).dirName;
            if (LAppLive2DManager.isV3ModelDir(dirName) && !LAppLive2DManager.getModelThumbnailFile(dirName).exists()) missing.add(dirName);
        }
        generateThumbnailAt(missing, 0, thumbnailGenerationSeq, popup);
    }

    private void generateThumbnailAt(List<String> dirNames, int index, int seq, Live2dModelSelectorPopupView popup) {
        if (seq != thumbnailGenerationSeq || index >= dirNames.size() || glSurfaceView == null) return;
        String dirName = dirNames.get(index);
        switchToModelDirName(dirName);
        scheduleCaptureThumbnailIfMissing(dirName, () -> {
            if (popup.isShow()) popup.notifyThumbnailFileUpdated(dirName);
            generateThumbnailAt(dirNames, index + 1, seq, popup);
        }, nextRefreshCaptureDelayMs(dirName));
    }

    public void deleteModelDirName(String dirName) {
        ArrayList<String> dirNames = new ArrayList<>();
        dirNames.add(dirName);
        deleteModelDirNames(dirNames);
    }

    public void deleteModelDirNames(ArrayList<String> dirNames) {
        String current = getCurrentModelDirName();
        for (String dirName : dirNames) {
            ModelZipImporter.deleteFileTree(LAppLive2DManager.getLive2dModelDir(dirName));
            LAppDelegate.removePrefsForModelDirName(dirName);
        }
        invalidateQuickSwitchModelOrderCache();
        if (glSurfaceView == null) return;
        glSurfaceView.queueEvent(() -> {
            LAppLive2DManager manager = getLive2DManager();
            manager.setUpModel();
            if (dirNames.contains(current) && manager.getModelDirCount() > 0) manager.changeScene(0);
            runOnUiThread(() -> updateModelInfoUi(true));
        });
    }

    /** A null target asks for one first; the model folder is then written to it as a zip. */
    public void exportModelDirNameAsZip(Uri target, String dirName) {
        if (target == null) {
            pendingExportDirName = dirName;
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE)
                .setType("application/zip").putExtra(Intent.EXTRA_TITLE, dirName + ".zip");
            startActivityForResult(intent, REQUEST_EXPORT_ZIP);
            return;
        }
        File dir = LAppLive2DManager.getLive2dModelDir(dirName);
        ThreadUtils.runInBackground(() -> {
            try (ZipOutputStream zip = new ZipOutputStream(getContentResolver().openOutputStream(target))) {
                zipTree(zip, dir, dirName + "/");
                toastOnUi(getString(R.string.live2d_export_done, dirName));
            } catch (Exception e) {
                toastOnUi(String.valueOf(e.getMessage()));
            }
        });
    }

    private static void zipTree(ZipOutputStream zip, File file, String name) throws Exception {
        File[] children = file.listFiles();
        if (children == null) {
            zip.putNextEntry(new ZipEntry(name));
            try (InputStream in = new FileInputStream(file)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) zip.write(buf, 0, n);
            }
            zip.closeEntry();
            return;
        }
        for (File child : children) zipTree(zip, child, name + child.getName() + (child.isDirectory() ? "/" : ""));
    }

    public void invalidateQuickSwitchModelOrderCache() {
        modelOrderCache = null;
    }

    public String guessDirNameFromUrl(String url) {
        String path = Uri.parse(url).getLastPathSegment();
        if (path == null) return "";
        if (path.toLowerCase().endsWith(".zip")) path = path.substring(0, path.length() - 4);
        return ModelZipImporter.sanitizeDirName(path);
    }

    public List<ModelZipImporter.ImportedModel> importFromUrl(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = conn.getInputStream()) {
            return importZip(in, ModelZipImporter.SOURCE_URL, url);
        } finally {
            conn.disconnect();
        }
    }

    private List<ModelZipImporter.ImportedModel> importZip(InputStream in, int sourceType, String sourceUrl) {
        return ModelZipImporter.importZip(in, sourceType, sourceUrl, null, "", topDir -> onModelTopDir(this, topDir),
            (dir, topDir, type, srcUrl) -> buildImportedModel(this, dir, topDir, type, srcUrl));
    }

    public void postImportSuccess(List imported) {
        runOnUiThread(() -> {
            toast(getString(R.string.live2d_import_done, imported == null ? 0 : imported.size()));
            invalidateQuickSwitchModelOrderCache();
            if (glSurfaceView == null) return;
            glSurfaceView.queueEvent(() -> getLive2DManager().setUpModel());
            if (imported != null && !imported.isEmpty()) {
                switchToModelDirName(((ModelZipImporter.ImportedModel) imported.get(0)).dirName);
            }
        });
    }

    public void postImportFailure(Exception e) {
        toastOnUi(getString(R.string.live2d_import_failed, String.valueOf(e.getMessage())));
    }

    public void showImportingModelName(String name) {
        runOnUiThread(() -> {
            importingView.setText(name);
            importingView.setVisibility(name == null || name.isEmpty() ? View.GONE : View.VISIBLE);
        });
    }

    public void hideImportingModelName() {
        runOnUiThread(() -> importingView.setVisibility(View.GONE));
    }

    private void toast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    private void toastOnUi(String text) {
        runOnUiThread(() -> toast(text));
    }

    /** The model folders, v3 from the manager, then other model folders of the live2d root as v2. */
    private ArrayList<Live2dModelSelectorPopupView.ModelItem> buildModelItems() {
        ArrayList<Live2dModelSelectorPopupView.ModelItem> items = new ArrayList<>();
        LAppLive2DManager manager = getLive2DManager();
        HashSet<String> seen = new HashSet<>();
        for (int i = 0; i < manager.getModelDirCount(); i++) {
            String dirName = manager.getModelDirName(i);
            if (dirName != null && seen.add(dirName)) items.add(modelItem(dirName, "V3+"));
        }
        File[] dirs = LAppLive2DManager.getLive2dDir().listFiles(File::isDirectory);
        if (dirs != null) {
            for (File dir : dirs) {
                if (seen.add(dir.getName()) && resolveModelTypeForDirName(dir.getName()) == LAppDelegate.MODEL_TYPE_MODEL2) {
                    items.add(modelItem(dir.getName(), "V2"));
                }
            }
        }
        return items;
    }

    private static Live2dModelSelectorPopupView.ModelItem modelItem(String dirName, String label) {
        File thumb = LAppLive2DManager.getModelThumbnailFile(dirName);
        return new Live2dModelSelectorPopupView.ModelItem(dirName, dirName, label, thumb.exists() ? thumb.getAbsolutePath() : null, null);
    }

    private void openModelSelector() {
        String before = getCurrentModelDirName();
        ThreadUtils.runInBackground(() -> {
            ArrayList<Live2dModelSelectorPopupView.ModelItem> items = buildModelItems();
            List<String> order = modelOrderCache;
            if (order == null) modelOrderCache = order = LAppDelegate.getModelOrderFromPrefs();
            ThreadUtils.runOnMainThread(new LaunchTask(this, items, new ArrayList<>(LAppDelegate.getPinnedModelSetFromPrefs()), before, new ArrayList<>(order)));
        });
    }

    /** Shows the selector popup with the loaded items, ordered as saved (unlisted ones last, in scan order). */
    public static void onModelsLoaded(Live2dMainActivity act, ArrayList items, ArrayList pinned, String selectedDirName, ArrayList order) {
        if (act.isFinishing()) return;
        ArrayList<Live2dModelSelectorPopupView.ModelItem> models = new ArrayList<>(items);
        Collections.sort(models, (a, b) -> Integer.compare(orderIndex(order, a.dirName), orderIndex(order, b.dirName)));
        Live2dModelSelectorPopupView popup = new Live2dModelSelectorPopupView(act);
        String[] pendingSelectedDirName = {null};
        popup.setModels(models).setSelectedDirName(selectedDirName).setPinnedDirNames(new HashSet<String>(pinned))
            .setSpanCount(LAppDelegate.getModelSelectorSpanCountFromPrefs())
            .setOnModelManageListener(new ModelManageListener(act, popup))
            .setOnModelSelectListener(item -> {
                pendingSelectedDirName[0] = item.dirName;
                popup.dismiss();
            })
            .setOnModelImportListener(act.new ImportListener());
        show(popup, new PopupShowListener(act, models, selectedDirName, popup, pendingSelectedDirName));
    }

    private static int orderIndex(List order, String dirName) {
        int i = order.indexOf(dirName);
        return i < 0 ? Integer.MAX_VALUE : i;
    }

    private static void show(BasePopupView popup, PopupListener listener) {
        PopupInfo info = new PopupInfo();
        info.animator = listener;
        popup.popupInfo = info;
        popup.show();
    }

    private void openCarousel() {
        ThreadUtils.runInBackground(() -> {
            ArrayList<Live2dModelSelectorPopupView.ModelItem> items = buildModelItems();
            runOnUiThread(() -> {
                Live2dCarouselPopupView popup = new Live2dCarouselPopupView(this);
                popup.setModels(items).setOnModelManageListener(new ModelManageListener(this, null));
                show(popup, null);
            });
        });
    }

    private void openWatermark() {
        String dirName = getCurrentModelDirName();
        LAppModel model = activeModelType == LAppDelegate.MODEL_TYPE_MODEL3 ? getLive2DManager().getModel(0) : null;
        if (model == null || dirName == null) return;
        Set<String> saved = LAppDelegate.getWatermarkExpressionNamesFromPrefs(dirName);
        Set<String> keyword = model.getKeywordWatermarkExpressionNames();
        show(new Live2dWatermarkPopupView(this, model.getExpressionNames(), saved != null ? saved : keyword, keyword,
            model.getCurrentExpressionName(), LAppDelegate.isWatermarkRemovalEnabledFromPrefs(dirName),
            new WatermarkConfirmListener(this, dirName)), null);
    }

    private void openUrlImport() {
        ConfirmPopupView popup = new ConfirmPopupView(this, 0);
        popup.setTitleContent(getString(R.string.live2d_import_url_title), "", "https://");
        popup.confirmListener = new UrlImportConfirm(this, popup);
        show(popup, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri = data != null ? data.getData() : null;
        if (resultCode != RESULT_OK || uri == null) return;
        if (requestCode == REQUEST_EXPORT_ZIP && pendingExportDirName != null) {
            exportModelDirNameAsZip(uri, pendingExportDirName);
            pendingExportDirName = null;
        } else if (requestCode == REQUEST_IMPORT_ZIP) {
            ThreadUtils.runInBackground(() -> {
                try (InputStream in = getContentResolver().openInputStream(uri)) {
                    postImportSuccess(importZip(in, ModelZipImporter.SOURCE_ZIP, null));
                } catch (Exception e) {
                    postImportFailure(e);
                } finally {
                    hideImportingModelName();
                }
            });
        } else if (requestCode == REQUEST_IMPORT_DIR) {
            DocumentFile tree = DocumentFile.fromTreeUri(this, uri);
            ThreadUtils.runInBackground(() -> {
                try {
                    String dirName = ModelZipImporter.sanitizeDirName(String.valueOf(tree.getName()));
                    File dest = LAppLive2DManager.getLive2dModelDir(dirName);
                    copyTree(tree, dest);
                    ArrayList<ModelZipImporter.ImportedModel> imported = new ArrayList<>();
                    ModelZipImporter.ImportedModel model = buildImportedModel(this, dest, dirName, ModelZipImporter.SOURCE_DIR, null);
                    if (model != null) imported.add(model);
                    postImportSuccess(imported);
                } catch (Exception e) {
                    postImportFailure(e);
                }
            });
        }
    }

    private void copyTree(DocumentFile src, File dest) throws Exception {
        dest.mkdirs();
        for (DocumentFile f : src.listFiles()) {
            File target = new File(dest, String.valueOf(f.getName()));
            if (f.isDirectory()) {
                copyTree(f, target);
                continue;
            }
            try (InputStream in = getContentResolver().openInputStream(f.getUri()); OutputStream out = new FileOutputStream(target)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            }
        }
    }

    /** The model folder below modelDir (depth 6) as an imported v3 or v2 model, or null when it holds none. */
    public static ModelZipImporter.ImportedModel buildImportedModel(Live2dMainActivity act, File modelDir, String topDir, int sourceType, String sourceUrl) {
        File found = LAppLive2DManager.findModelDir(modelDir, 6);
        String[] names = found != null ? found.list() : null;
        if (names == null) return null;
        String v2Json = null;
        for (String name : names) {
            String lower = name.toLowerCase();
            if (lower.endsWith(".model3.json")) {
                return new ModelZipImporter.ImportedModel(topDir, LAppDelegate.MODEL_TYPE_MODEL3, sourceType, sourceUrl, name, found.getAbsolutePath(), "");
            }
            if (lower.endsWith(".model.json")) v2Json = name;
        }
        return v2Json == null ? null
            : new ModelZipImporter.ImportedModel(topDir, LAppDelegate.MODEL_TYPE_MODEL2, sourceType, sourceUrl, v2Json, found.getAbsolutePath(), "");
    }

    public static void onModelTopDir(Live2dMainActivity act, String topDir) {
        act.showImportingModelName(topDir);
    }

    /** Reloads the model list of the open screen and shows its current model again. */
    public static void refreshModel() {
        Live2dMainActivity act = instance;
        if (act == null || act.glSurfaceView == null) return;
        act.runOnUiThread(() -> {
            if (act.glSurfaceView == null) return;
            String dirName = act.getCurrentModelDirName();
            act.glSurfaceView.queueEvent(() -> {
                act.getLive2DManager().setUpModel();
                if (dirName != null) act.getLive2DManager().changeSceneByDirName(dirName);
            });
            act.updateModelInfoUi(false);
        });
    }

    public static void onWatermarkConfirmed(Live2dMainActivity act, String dirName, boolean autoDetect, Set names) {
        LAppDelegate.saveWatermarkRemovalToPrefs(dirName, autoDetect);
        LAppDelegate.saveWatermarkExpressionNamesToPrefs(dirName, names);
        if (act.glSurfaceView != null) act.glSurfaceView.queueEvent(() -> act.getLive2DManager().applyPersistedExpression(dirName));
    }

    /** An MMD model picked in the MMD picker becomes current; this screen names it, it has no MMD view to draw it. */
    public static void onModelPicked(Live2dMainActivity act, int index, MmdManager.ModelEntry entry) {
        act.currentMmdModelName = entry.name;
        act.setActiveModelType(LAppDelegate.MODEL_TYPE_MMD);
        act.updateModelInfoUi(true);
    }

    /** The MMD loader reports that its model is loaded; the labels follow. */
    public static void onModelCallback(Live2dMainActivity act, boolean isCurrent) {
        if (isCurrent) act.updateModelInfoUi(true);
    }

    public static void onDanceStopped(Live2dMainActivity act) {
        act.updateModelInfoUi(false);
    }

    /** Dance groups in the order the dance popup lists them: selected first, then pinned, then the rest. */
    public static int compareGroups(DanceGroupStore.DanceItem a, DanceGroupStore.DanceItem b) {
        return Integer.compare(groupRank(a), groupRank(b));
    }

    private static int groupRank(DanceGroupStore.DanceItem item) {
        return item.selected ? 0 : item.pinned ? 1 : 2;
    }

    private class ImportListener implements Live2dModelSelectorPopupView.OnModelImportListener {
        @Override
        public void onImportFromZip() {
            startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("application/zip"), REQUEST_IMPORT_ZIP);
        }

        @Override
        public void onImportFromUrl() {
            openUrlImport();
        }

        @Override
        public void onImportFromDirectory() {
            startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUEST_IMPORT_DIR);
        }
    }

    static final class UrlImportConfirm implements ConfirmListener {
        public final Live2dMainActivity mainActivity;
        public final ConfirmPopupView popup;

        public UrlImportConfirm(Live2dMainActivity mainActivity, ConfirmPopupView popup) {
            this.mainActivity = mainActivity;
            this.popup = popup;
        }

        @Override
        public void onConfirm() {
            String input = popup.getInputText();
            if (input == null) {
                return;
            }
            String url = input.trim();
            if (url.isEmpty()) {
                return;
            }

            Context context = mainActivity;
            Toast.makeText(context, context.getString(R.string.bookmark_importing), Toast.LENGTH_SHORT).show();
            // The guessed name is shown before the import starts and is hidden in finally, so it
            // clears on both success and failure.
            mainActivity.showImportingModelName(mainActivity.guessDirNameFromUrl(url));
            ThreadUtils.runInBackground(() -> {
                try {
                    List imported = mainActivity.importFromUrl(url);
                    mainActivity.postImportSuccess(imported);
                } catch (Exception e) {
                    mainActivity.postImportFailure(e);
                } finally {
                    mainActivity.hideImportingModelName();
                }
            });
        }
    }

    static final class ModelManageListener implements Live2dModelSelectorPopupView.OnModelManageListener {
        public final Live2dMainActivity mainActivity;
        public final Live2dModelSelectorPopupView popup;

        public ModelManageListener(Live2dMainActivity mainActivity, Live2dModelSelectorPopupView popup) {
            this.mainActivity = mainActivity;
            this.popup = popup;
        }

        @Override
        public void onDeleteConfirmed(Live2dModelSelectorPopupView.ModelItem item) {
            mainActivity.deleteModelDirName(item.dirName);
        }

        @Override
        public void onBatchDeleteConfirmed(List<Live2dModelSelectorPopupView.ModelItem> items) {
            ArrayList<String> dirNames = new ArrayList<>();
            for (Live2dModelSelectorPopupView.ModelItem item : items) {
                // Null items and null or empty dir names are dropped, so the delete call only receives
                // usable names.
                if (item != null && item.dirName != null && !item.dirName.isEmpty()) {
                    dirNames.add(item.dirName);
                }
            }
            mainActivity.deleteModelDirNames(dirNames);
        }

        @Override
        public void onExportRequested(Live2dModelSelectorPopupView.ModelItem item) {
            mainActivity.exportModelDirNameAsZip(null, item.dirName);
        }

        @Override
        public void onRefreshRequested(Live2dModelSelectorPopupView.ModelItem item) {
            final String dirName = item.dirName;
            if (dirName == null || dirName.isEmpty()) {
                return;
            }

            // The old thumbnail is deleted first so the IfMissing capture below sees it as missing and
            // takes a new one.
            File thumb = LAppLive2DManager.getModelThumbnailFile(dirName);
            if (thumb.exists()) {
                //noinspection ResultOfMethodCallIgnored
                thumb.delete();
            }

            final int refreshTargetType = mainActivity.resolveModelTypeForDirName(dirName);
            // A dir name the Live2D manager can find by index is handled as type 3, whatever type was
            // resolved for it.
            final int refreshTargetType2 = refreshTargetType != 3
                && mainActivity.getLive2DManager().getModelIndexByDirName(dirName) >= 0
                ? 3
                : refreshTargetType;
            // Type 2: switch to that model, capture after the delay, then switch back if a different,
            // non-empty model was current before.
            if (refreshTargetType2 == 2) {
                final String currentDirName = mainActivity.getCurrentModelDirName();
                mainActivity.switchToModel2DirName(dirName, null, false);
                long captureDelayMs = mainActivity.nextRefreshCaptureDelayMs(dirName);
                mainActivity.scheduleCaptureThumbnailIfMissing(dirName, () -> {
                    if (popup != null && popup.isShow()) {
                        popup.notifyThumbnailFileUpdated(dirName);
                    }
                    // 截图完成后切回刷新前的模型
                    if (currentDirName != null && !currentDirName.isEmpty() && !currentDirName.equals(dirName)) {
                        mainActivity.switchToModelDirName(currentDirName);
                    }
                }, captureDelayMs);
                return;
            }
            // Other types are not captured here. The popup is only notified, after the thumbnail was
            // deleted above.
            if (refreshTargetType2 != 3) {
                if (popup != null && popup.isShow()) {
                    popup.notifyThumbnailFileUpdated(dirName);
                }
                return;
            }

            // The type and model are saved before setActiveModelType(3) overwrites them, so the
            // callback can restore them.
            final int prevType = mainActivity.activeModelType;
            final String prevModelDirName = mainActivity.getCurrentModelDirName();
            // Without a GL surface nothing can be rendered, so no capture is scheduled and the popup
            // is just notified.
            if (mainActivity.glSurfaceView == null) {
                if (popup != null && popup.isShow()) {
                    popup.notifyThumbnailFileUpdated(dirName);
                }
                return;
            }

            mainActivity.setActiveModelType(3);
            // The scene change runs on the GL thread. The UI update is posted through the view rather
            // than run inline.
            mainActivity.glSurfaceView.queueEvent(() -> {
                int index = mainActivity.getLive2DManager().getModelIndexByDirName(dirName);
                if (index >= 0) {
                    mainActivity.getLive2DManager().changeScene(index);
                    mainActivity.restoreAndSyncFromGlThread(dirName);
                }
            });
            mainActivity.glSurfaceView.post(() -> mainActivity.updateModelInfoUi(true));
            long captureDelayMs = mainActivity.nextRefreshCaptureDelayMs(dirName);
            mainActivity.scheduleCaptureThumbnailIfMissing(dirName, () -> {
                if (popup != null && popup.isShow()) {
                    popup.notifyThumbnailFileUpdated(dirName);
                }
                // The surface may be gone by the time the capture finishes. In that case nothing is
                // restored.
                if (mainActivity.glSurfaceView == null) {
                    return;
                }
                if (prevType == 2) {
                    // 刷新前是 2D 模型：恢复 2D 显示及相关 UI
                    mainActivity.setActiveModelType(2);
                    mainActivity.updateModelInfoUi(true);
                    if (prevModelDirName != null && !prevModelDirName.isEmpty()) {
                        mainActivity.refreshClothesButtonForDirName(prevModelDirName, true);
                    }
                    if (mainActivity.canvasBorderView != null) {
                        mainActivity.canvasBorderView.invalidate();
                    }
                    mainActivity.queueApplyCanvasTransformOnActiveSurface();
                    return;
                }
                // Only a different, non-empty previous model is switched back to, again on the GL
                // thread.
                if (prevModelDirName != null && !prevModelDirName.isEmpty() && !prevModelDirName.equals(dirName)) {
                    mainActivity.glSurfaceView.queueEvent(() -> {
                        int oldIndex = mainActivity.getLive2DManager().getModelIndexByDirName(prevModelDirName);
                        if (oldIndex >= 0) {
                            mainActivity.getLive2DManager().changeScene(oldIndex);
                            mainActivity.restoreAndSyncFromGlThread(prevModelDirName);
                        }
                    });
                    mainActivity.glSurfaceView.post(() -> mainActivity.updateModelInfoUi(true));
                }
            }, captureDelayMs);
        }

        @Override
        public void onPinnedChanged(Set<String> pinnedDirNames) {
            LAppDelegate.savePinnedModelSetToPrefs(pinnedDirNames);
        }

        @Override
        public void onOrderChanged(List<Live2dModelSelectorPopupView.ModelItem> orderedItems) {
            ArrayList<String> dirNames = new ArrayList<>();
            for (Live2dModelSelectorPopupView.ModelItem item : orderedItems) {
                dirNames.add(item.dirName);
            }
            LAppDelegate.saveModelOrderToPrefs(dirNames);
            mainActivity.invalidateQuickSwitchModelOrderCache();
        }
    }

    static final class PopupShowListener extends PopupListener {
        public final Live2dMainActivity mainActivity;
        public final List items;
        public final String modelDirNameBeforePopup;
        public final Live2dModelSelectorPopupView popup;
        public final String[] pendingSelectedDirName;

        public PopupShowListener(Live2dMainActivity mainActivity, List items, String modelDirNameBeforePopup, Live2dModelSelectorPopupView popup, String[] pendingSelectedDirName) {
            this.mainActivity = mainActivity;
            this.items = items;
            this.modelDirNameBeforePopup = modelDirNameBeforePopup;
            this.popup = popup;
            this.pendingSelectedDirName = pendingSelectedDirName;
        }

        @Override
        public void onShow(BasePopupView popupView) {
            // 延迟 200ms 后再为菜单生成缺失的缩略图
            ThreadUtils.runOnMainThreadDelayed(() -> mainActivity.generateMissingThumbnailsForPopup(items, modelDirNameBeforePopup, popup), 200L);
        }

        @Override
        public void beforeDismiss(BasePopupView popupView) {
            // dismiss 开始时就让缩略图生成任务中止
            mainActivity.thumbnailGenerationSeq++;
        }

        @Override
        public void onDismiss(BasePopupView popupView) {
            // 菜单关闭，缩略图生成任务中止
            mainActivity.thumbnailGenerationSeq++;

            // The pending selection is read and cleared, so it is applied only once.
            final String selectedDirName = pendingSelectedDirName[0];
            pendingSelectedDirName[0] = null;
            if (selectedDirName != null && !selectedDirName.isEmpty()) {
                ThreadUtils.runOnMainThread(() -> mainActivity.switchToModelDirName(selectedDirName));
            } else if (modelDirNameBeforePopup != null && !modelDirNameBeforePopup.isEmpty()) {
                ThreadUtils.runOnMainThread(() -> mainActivity.switchToModelDirName(modelDirNameBeforePopup));
            }
        }
    }
}
