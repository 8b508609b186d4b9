/*
 * Acts as a callback that takes a Boolean and calls c() on the stored OnBackPressedDispatcher
 * whenever BackPressedEnabledCheck.isEnabled() is true; the value passed in plays no part in that
 * choice.
 */
package androidx.activity;

import app.util.ConsumerCallback;
import checks.BackPressedEnabledCheck;

public final class j_2 implements ConsumerCallback {
    public final OnBackPressedDispatcher a;

    public j_2(OnBackPressedDispatcher onBackPressedDispatcher) {
        this.a = onBackPressedDispatcher;
    }

    @Override
    public final void accept(Object obj) {
        OnBackPressedDispatcher onBackPressedDispatcher = this.a;
        Boolean bool = (Boolean) obj;
        if (BackPressedEnabledCheck.isEnabled()) {
            onBackPressedDispatcher.c();
        }
    }
}
