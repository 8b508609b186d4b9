package utils;

import android.content.ComponentName;
import android.os.UserHandle;

import java.util.Objects;

/**
 * A key of a component and the user it belongs to; two keys are equal when both parts are.
 */
public class ComponentUserKey {
    public final ComponentName componentName;
    public final UserHandle user;

    public ComponentUserKey(ComponentName componentName, UserHandle user) {
        this.componentName = componentName;
        this.user = user;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ComponentUserKey)) return false;
        ComponentUserKey other = (ComponentUserKey) o;
        return Objects.equals(componentName, other.componentName) && Objects.equals(user, other.user);
    }

    @Override
    public int hashCode() {
        return Objects.hash(componentName, user);
    }
}
