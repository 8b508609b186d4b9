package com.alvaza.browser.live2d;

import java.io.File;

/**
 *  Implements the logic for various operations using the importModelFile, moveModelFile and saveModelFile methods.
 * It uses a switch and three different methods to handle the tasks.
 */
public final class FileTextCallbackAction implements Runnable {


    public final int mode;
    public final Live2dMainActivity activity;
    public final String text;
    public final File file;
    public final Runnable callback;
    public final int index;


    /**
     * index and mode are adjacent ints, so swapping them still compiles. Mode 0 imports, 1 moves
     * and any other value saves, with text, file, callback and index forwarded in the same order.
     */
    public FileTextCallbackAction(Live2dMainActivity activity, String text, File file, Runnable callback, int index, int mode) {

        this.mode = mode;
        this.activity = activity;
        this.text = text;
        this.file = file;
        this.callback = callback;
        this.index = index;
    }


    @Override
    public final void run() {

        switch (mode) {
            case 0:
                Live2dMainActivity.importModelFile(activity, text, file, callback, index);
                break;
            case 1:
                Live2dMainActivity.moveModelFile(activity, text, file, callback, index);
                break;
            default:
                Live2dMainActivity.saveModelFile(activity, text, file, callback, index);
        }
    }

}
