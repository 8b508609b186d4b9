/*
 * Acts on the save-format choice made in a selection popup and applies it to every listed tab. The
 * list holds Integer tab indices. Each index is resolved with Launcher.getTab, and tabs that are
 * missing or showing about:blank are skipped. The chosen string resource id selects the format:
 * PNG and MHT file paths come from launcher.pageSavePopup, and PDF goes through the Android print
 * framework.
 */
package app.launcher.callback;

import android.content.ActivityNotFoundException;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;

import app.activity.DownloadActivity;
import app.files.FileUtils;
import app.files.NetworkUtils;
import app.files.StringUtils;
import app.history.BrowserView;
import app.popup.anim.SelectListener;
import com.alvaza.browser.launcher3.Launcher;
import com.dahai.browser.R;

import java.util.List;

public final class PrintOrSaveSelectListener implements SelectListener {

    public final Launcher launcher;
    public final List urls;

    public PrintOrSaveSelectListener(Launcher launcher, List urls) {
        this.launcher = launcher;
        this.urls = urls;
    }

    @Override
    public void onSelect(int position, int stringId) {
        // The raw list is cast per element, so any entry that is not an Integer throws
        // ClassCastException. position is ignored; only stringId decides the action.
        for (Integer s : (List<Integer>) urls) {
            BrowserView tv = Launcher.getTab(s.intValue(), false);
            if (tv == null || NetworkUtils.isAboutBlank(tv.getUrl(), false)) continue;

            // An id that matches none of the three cases does nothing for that tab.
            switch (stringId) {
                case R.string.html_save_img: {
                    BrowserView view = tv;
                    // Shows the export notice before the tab is handed the PNG path.
                    DownloadActivity.showSnackBar(launcher.getString(R.string.pic_export));
                    view.setUserAgent(launcher.pageSavePopup.getFullFilePathForPNG());
                    break;
                }
                case R.string.html_save_mht: {
                    tv.isBlockedUrl(launcher.pageSavePopup.getFullFilePathForMHT());
                    break;
                }
                case R.string.html_save_pdf: {
                    try {
                        PrintManager manager = (PrintManager) launcher.getSystemService("print");
                        // The file name comes from the save popup's edit field, trimmed. A blank
                        // field falls back to FileUtils.generateDefaultName.
                        // uniqueDownloadFileName then turns the name into the path used as both
                        // job name and adapter argument.
                        String name = launcher.pageSavePopup.fileNameEdit.getText().toString().trim();
                        if (StringUtils.isEmpty(name)) {
                            name = FileUtils.generateDefaultName(null);
                        }
                        String path = FileUtils.uniqueDownloadFileName(name + "");
                        // Builder defaults are used, so no page size or margins are set here.
                        PrintAttributes attrs = new PrintAttributes.Builder().build();
                        PrintDocumentAdapter adapter = tv.createPrintAdapter(path);
                        manager.print(path, adapter, attrs);
                    } catch (ActivityNotFoundException e) {
                        DownloadActivity.showSnackBar(Launcher.instance.getString(R.string.save_fail_tip));
                    }
                    break;
                }
            }
        }
    }
}
