/*
 * Delivers a posted activity result to the callback registered for its request code. run maps the
 * code to a key through reg.b, then looks up that key's entry in reg.f. The value goes to the
 * callback only when one exists; otherwise it is stored in reg.g.
 */
package androidx.activity;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultRegistry;

import app.results.ActivityResults;

public final class e_2 implements Runnable {
  public final ComponentActivity$b c;
  public final int a;
  public final ActivityResults.ResultValue b;

  public e_2(ComponentActivity$b registry, int requestCode, ActivityResults.ResultValue result) {
    this.c = registry;
    this.a = requestCode;
    this.b = result;
  }

  public final void run() {
    ActivityResultRegistry reg = this.c;
    int code = this.a;
    Object value = this.b.value;

    String key = reg.b.get(code);
    if (key != null) {
      ActivityResultRegistry.CallbackAndContract entry = reg.f.get(key);
      if (entry != null) {
        ActivityResultCallback callback = entry.a;
        if (callback != null) {
          // Removing the key first means a second result for the same key never reaches the
          // callback; if the key is absent from e, the value is dropped.
          if (reg.e.remove(key)) {
            callback.onActivityResult(value);
          }
          return;
        }
      }
      // No callback registered yet: keep the result until one is.
      reg.h.remove(key);
      reg.g.put(key, value);
    }
  }
}
