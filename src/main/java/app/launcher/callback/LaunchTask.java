/*
 * Runnable with two unrelated jobs picked by kind. Kind 0 is the callback ThumbnailTask gives to
 * NetworkUtils.loadBitmap: it forwards the shortcut arguments to a DialogTask on the main thread,
 * which then calls Launcher.addShortcut. Kind 1 hands three lists and a text to
 * Live2dMainActivity.onModelsLoaded on whatever thread runs this task.
 */
package app.launcher.callback;

import androidx.fragment.app.FragmentActivity;

import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.live2d.Live2dMainActivity;

import java.io.Serializable;
import java.util.ArrayList;

import app.files.ThreadUtils;
import search.LoadRequest;

public final class LaunchTask implements Runnable {

    /** 任务类型：0=Launcher 1=Live2dMainActivity */
    public final int kind;

    public final FragmentActivity activity;

    /** Integer / ArrayList */
    public final Serializable indexOrList;

    public final String text;

    /** LoadRequest / ArrayList */
    public final Object requestOrList;

    /** Integer / ArrayList */
    public final Serializable typeOrList;

    /**
     * Kind 1: the first, second and third lists go to indexOrList, typeOrList and requestOrList,
     * and are passed back to onModelsLoaded in that same order.
     */
    public LaunchTask(final Live2dMainActivity activity, final ArrayList firstList, final ArrayList secondList, final String text, final ArrayList thirdList) {
        this.kind = 1;
        this.activity = activity;
        this.indexOrList = firstList;
        this.typeOrList = secondList;
        this.text = text;
        this.requestOrList = thirdList;
    }

    public LaunchTask(final Launcher launcher, final Integer index, final String text, final LoadRequest request, final Integer type) {
        this.kind = 0;
        this.activity = launcher;
        this.indexOrList = index;
        this.text = text;
        this.requestOrList = request;
        this.typeOrList = type;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                final Launcher launcher = (Launcher) this.activity;
                final Integer index = (Integer) this.indexOrList;
                final String text = this.text;
                final LoadRequest request = (LoadRequest) this.requestOrList;
                final Integer type = (Integer) this.typeOrList;
                // This only re-packs the arguments. The shortcut is added later, when the main
                // thread runs the DialogTask.
                ThreadUtils.runOnMainThread(new DialogTask(launcher, index, text, request, type));
                return;
            }
            default: {
                Live2dMainActivity.onModelsLoaded((Live2dMainActivity) this.activity, (ArrayList) this.indexOrList, (ArrayList) this.typeOrList, this.text, (ArrayList) this.requestOrList);
                return;
            }
        }
    }
}
