/*
 * Setup work for the launcher, selected by the mode code. Mode 1 prepares Live2D models, mode 2
 * connects the drag controller to the workspace, and mode 3 tidies the script database and
 * installs default user scripts when the translate script is absent. Mode 1 ends by posting
 * LauncherInitTask to the main thread, so that follow-up runs only after the model step.
 */
package app.launcher.callback;

import android.os.Build;

import app.constants.ConstantHolder;
import app.files.FileUtils;
import app.files.StringUtils;
import app.files.ThreadUtils;
import app.script.ScriptInfo;
import scriptstore.ScriptDatabase;
import app.sellador.SelladorPrefs;
import browser.trial.UserStatus;
import com.alvaza.browser.CandyApplication;
import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.live2d.LAppDelegate;
import com.alvaza.browser.live2d.LAppLive2DManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 启动器各类任务的 Runnable 包装器
 * 两个字段：mode（任务类型编码）和 launcher（目标 Launcher 实例）
 * switch 按 mode 分发，不同 case 执行不同任务
 */
public final class LauncherTaskRunner implements Runnable {
    public final int mode;
    public final Launcher launcher;

    public LauncherTaskRunner(Launcher launcher, int i) {
        this.mode = i;
        this.launcher = launcher;
    }

    /**
     * Dispatches on mode: 1, 2 and 3 each have a case; any other value does nothing.
     */
    @Override
    public final void run() {
        // Stays true only when the labelled block below is left through break findModel, which
        // happens when a usable model folder is found.
        boolean hasModel = true;
        switch (this.mode) {
            case 1: {
                Launcher launcher2 = this.launcher;
                ConstantHolder<Launcher> holder = Launcher.instanceHolder;
                launcher2.getClass();
                try {
                    File live2dDir = LAppLive2DManager.getLive2dDir();
                    File checkDir = new File(live2dDir, "tmp");
                    if (checkDir.exists()) {
                        FileUtils.deleteRecursively(checkDir);
                    }
                    // Recreated after the delete, so tmp exists and is empty when the model scan
                    // starts; any failure here is swallowed and the scan still runs.
                    checkDir.mkdirs();
                } catch (Throwable th) {
                    // 重建临时目录失败时忽略
                }
                File assetsDir = LAppLive2DManager.getLive2dDir();
                // 只要存在一个有效的模型目录就跳过内置模型的解压
                findModel:
                {
                    // A null or missing live2d directory, or one whose listFiles is null or empty,
                    // falls straight through to hasModel = false.
                    if (assetsDir != null && assetsDir.exists()) {
                        File[] resDirs = assetsDir.listFiles();
                        if (resDirs != null && resDirs.length != 0) {
                            for (File file : resDirs) {
                                if (file != null && file.isDirectory()) {
                                    String folderName = file.getName();
                                    // tmp is skipped because it was just emptied above. Blank
                                    // names are skipped too, and only folders that hold a
                                    // model json count.
                                    if (!StringUtils.isEmpty(folderName) && !"tmp".equals(folderName) && LAppLive2DManager.isModelDirExisting(folderName)) {
                                        break findModel;
                                    }
                                }
                            }
                        }
                    }
                    // Reached only when no folder qualified. For example, a directory holding just
                    // tmp and a folder without a model json ends here, so the three bundled zips
                    // are extracted before initLive2d. A directory with one folder that passes
                    // isModelDirExisting skips extraction.
                    hasModel = false;
                }
                if (hasModel) {
                    launcher2.initLive2d();
                } else {
                    launcher2.extractModelAsset("Hiyori.zip");
                    launcher2.extractModelAsset("chiaki_kitty.zip");
                    launcher2.extractModelAsset("hqxy11110.zip");
                    launcher2.initLive2d();
                }
                // Posted whichever branch ran; LauncherInitTask receives code 6.
                ThreadUtils.runOnMainThread(new LauncherInitTask(launcher2, 6));
                // When UserStatus.isActive is false, the multi-person setting is saved as false on
                // every run of this mode.
                if (!UserStatus.isActive()) {
                    LAppDelegate.saveMultiPersonEnabledToPrefs(false);
                }
                return;
            }
            case 2: {
                Launcher launcher3 = this.launcher;
                // The controller is attached to the drag layer first, then handed to
                // workspace.setup.
                launcher3.dragController.attach(launcher3.dragLayer);
                launcher3.workspace.setup(launcher3.dragController);
                return;
            }
            case 3: {
                Launcher launcher4 = this.launcher;
                ConstantHolder<Launcher> holder = Launcher.instanceHolder;
                launcher4.getClass();
                ScriptDatabase database = Launcher.scriptDatabase;
                if (database != null) {
                    // Scripts under these two paths are removed on every run, before the lookup
                    // for the translate script.
                    database.removeByPath("/438656/");
                    Launcher.scriptDatabase.removeByPath("/497009/");
                    Launcher.scriptDatabase.getScripts();
                    Iterator<ScriptInfo> it = Launcher.scriptDatabase.getScripts().iterator();
                    // Becomes true when any installed script matches "immersivetranslate". The
                    // defaults below are installed only when no script matches.
                    boolean hasTranslateScript = false;
                    while (it.hasNext()) {
                        if (it.next().matches("immersivetranslate")) {
                            hasTranslateScript = true;
                            break;
                        }
                    }
                    if (!hasTranslateScript) {
                        // Blocks until UserStatus initialisation completes, before anything is
                        // installed.
                        UserStatus.awaitInit();
                        ArrayList<String> newList = new ArrayList<>();
                        // The translate script URL is added only on API 28 (P) and above, so older
                        // devices get just the second script.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            newList.add("https://download.immersivetranslate.com/immersive-translate.user.js");
                        }
                        newList.add("https://scripts.example/scripts/openuserjs/script-author.example__SLASH__%E8%A7%A3%E9%99%A4%E7%BD%91%E7%AB%99%E4%B8%8D%E5%85%81%E8%AE%B8%E5%A4%8D%E5%88%B6%E7%9A%84%E9%99%90%E5%88%B6%EF%BC%88%E4%BC%98%E5%8C%96%E7%89%88%EF%BC%89%F0%9F%94%A5%F0%9F%94%A5%F0%9F%94%A5/0/1781614636795771217/0/install.user.js");
                        Iterator<String> it2 = newList.iterator();
                        while (it2.hasNext()) {
                            String urlStr = it2.next();
                            // The translate script is installed disabled and every other URL is
                            // installed enabled, all with false and null as the remaining
                            // arguments.
                            if (urlStr.contains("immersivetranslate")) {
                                ScriptInfo scriptInfo = ScriptInfo.fromUrl(urlStr);
                                scriptInfo.enabled = false;
                                launcher4.installScript(scriptInfo, false, null);
                            } else {
                                ScriptInfo scriptInfo2 = ScriptInfo.fromUrl(urlStr);
                                scriptInfo2.enabled = true;
                                launcher4.installScript(scriptInfo2, false, null);
                            }
                        }
                        // The "sellador" preferences are created lazily with mode 0 (MODE_PRIVATE).
                        if (SelladorPrefs.prefs == null) {
                            SelladorPrefs.prefs = CandyApplication.instance.getSharedPreferences("sellador", 0);
                        }
                        // Both the static flag and the stored preference are set, so the running
                        // process and later launches see the feature enabled.
                        SelladorPrefs.enabled = Boolean.TRUE;
                        SelladorPrefs.prefs.edit().putBoolean("sellador_enabled", true).apply();
                    }
                    return;
                }
                return;
            }
        }
    }

}
