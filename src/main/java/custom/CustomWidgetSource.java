package custom;

import android.content.ComponentName;
import android.os.UserHandle;

import compat.WidgetSource;

/**
 * A widget list entry of the app's own, which names itself.
 */
public abstract class CustomWidgetSource extends WidgetSource {
    public CustomWidgetSource(ComponentName component, UserHandle user) {
        super(component, user);
    }
}
