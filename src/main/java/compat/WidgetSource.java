package compat;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.UserHandle;

/**
 * An entry of the widget list that is not an app widget (e.g. a shortcut-making activity): its
 * component, its user and its label.
 */
public abstract class WidgetSource {
    public final ComponentName component;
    public final UserHandle user;

    public WidgetSource(ComponentName component, UserHandle user) {
        this.component = component;
        this.user = user;
    }

    public abstract CharSequence getLabel(PackageManager pm);
}
