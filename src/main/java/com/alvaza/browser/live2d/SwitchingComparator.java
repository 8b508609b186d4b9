/*
 * Lets one Comparator class serve two sorts. Mode 0 orders LAppModel motion references through the
 * bound model, and any other mode orders selector model items through the bound activity. The sign
 * of the result comes straight from the called method.
 */
package com.alvaza.browser.live2d;

import java.util.Comparator;

public final class SwitchingComparator implements Comparator {
    public final int mode;
    public final Object target;

    public SwitchingComparator(int i, Object target) {
        this.mode = i;
        this.target = target;
    }

    @Override
    public final int compare(Object arg1, Object arg2) {
        // The target and both arguments are cast per branch, so a list of the wrong element type
        // throws ClassCastException during the sort.
        switch (this.mode) {
            case 0:
                return LAppModel.compareMotionRefs((LAppModel) this.target, (LAppModel.MotionRef) arg1, (LAppModel.MotionRef) arg2);
            default:
                return Live2dMainActivity.compareModelItems((Live2dMainActivity) this.target, (Live2dModelSelectorPopupView.ModelItem) arg1, (Live2dModelSelectorPopupView.ModelItem) arg2);
        }
    }
}
