package com.android.launcher3;

import android.view.View;

import com.alvaza.browser.launcher3.allapps.AllAppsGridAdapter;

/**
 * Click listener chosen by tag: 7 opens the market search of the apps page (AllAppsGridAdapter),
 * 9 passes the click on to the target view (a menu row's icon to its row).
 */
public final class e_2 implements View.OnClickListener {
    public final int tag;
    public final Object target;

    public e_2(int tag, Object target) {
        this.tag = tag;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        switch (tag) {
            case 7:
                // The apps page's market row: looks for the app in the market
                v.getContext().startActivity(((AllAppsGridAdapter) target).marketIntent);
                break;
            case 9:
                ((View) target).callOnClick();
                break;
            default:
                break;
        }
    }
}
