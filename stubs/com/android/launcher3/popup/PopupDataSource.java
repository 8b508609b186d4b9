// Stand-in for Launcher3's PopupDataProvider (AOSP launcher, not served): holds the widget picker's entries, one header per app.
package com.android.launcher3.popup;

import java.util.ArrayList;
import java.util.List;

public class PopupDataSource {
    public final List<Object> widgets = new ArrayList<>();
}
