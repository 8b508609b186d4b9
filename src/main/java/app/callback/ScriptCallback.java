/*
 * Callback interface with a start hook and a hook that receives a resource Uri.
 */
package app.callback;

import android.net.Uri;

public interface ScriptCallback {
    void onStart();

    void onUriReceived(Uri resourceUri);
}
