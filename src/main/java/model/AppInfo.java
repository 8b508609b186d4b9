package model;

import android.graphics.drawable.Drawable;

import iteminfo.AppInfoSet;

/**
 * An installed app on the panel's apps page: its title and launch intent, as a desktop app item
 * has them, and the icon its package gives.
 */
public class AppInfo extends AppInfoSet {
    public Drawable iconDrawable;
}
