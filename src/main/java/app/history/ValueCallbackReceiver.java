/*
 * Ignores the received value and calls the owner's onValueReceived, so the callback only signals
 * arrival.
 */
package app.history;

import android.webkit.ValueCallback;

public final class ValueCallbackReceiver implements ValueCallback {

    public final FaviconTarget owner;

    public ValueCallbackReceiver(FaviconTarget task) {
        owner = task;
    }

    @Override
    public final void onReceiveValue(Object obj) {
        owner.onValueReceived();
    }

}
