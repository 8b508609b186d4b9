package com.alvaza.browser.live2d;

import java.io.File;

/**
 *  Implements the logic for various operations using the unpackModelFile and copyModelFile methods.
 * It uses a switch and two different methods to handle the tasks.
 */
public final class FileTextCallbackTask implements Runnable {


    public final int mode;
    public final Live2dMainActivity activity;
    public final String text;
    public final File file;
    public final Runnable callback;
    public final int index;


    /**
     * index and mode are adjacent ints, so swapping them still compiles. Mode 0 unpacks and any
     * other value copies, with the other values passed to either method in the same order.
     */
    public FileTextCallbackTask(Live2dMainActivity activity, String text, File file, Runnable callback, int index, int mode) {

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
                Live2dMainActivity.unpackModelFile(activity, text, file, callback, index);
                break;
            default:
                Live2dMainActivity.copyModelFile(activity, text, file, callback, index);
        }
    }

}
