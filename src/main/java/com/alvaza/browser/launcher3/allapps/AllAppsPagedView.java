/*
 * All-apps paged view that adds no behaviour to PersonalWorkPagedView: both constructors pass
 * through with a default style of 0, and canScrollPage only returns the superclass result while
 * making the method final.
 */
package com.alvaza.browser.launcher3.allapps;

import android.content.Context;
import android.util.AttributeSet;

import com.android.launcher3.workprofile.PersonalWorkPagedView;

public class AllAppsPagedView extends PersonalWorkPagedView {

    public AllAppsPagedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AllAppsPagedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public final boolean canScrollPage(int first, int second) {
        return super.canScrollPage(first, second);
    }
}
