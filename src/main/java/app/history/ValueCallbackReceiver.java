package app.history;

import android.webkit.ValueCallback;

public final class ValueCallbackReceiver implements ValueCallback {

    public final ErrorTask owner;

    public ValueCallbackReceiver(ErrorTask task) {
        owner = task;
    }

    @Override
    public final void onReceiveValue(Object obj) {
        // The received value is ignored; only the callback's arrival matters.
        owner.onValueReceived();
    }

}
