package com.alvaza.browser.launcher3.allapps;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the apps page: one icon item per installed app (appCount of them), or the loading
 * text while none is loaded. searchResults stays null: the page has no search.
 */
public class AppsModel {
    public final ArrayList<AllAppsGridAdapter.AdapterItem> adapterItems = new ArrayList<>();
    public int appCount;
    public List searchResults;
}
