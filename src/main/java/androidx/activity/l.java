/*
 * A back-invoked callback that dispatches on a tag, where tag 0 runs the Runnable target and any
 * other tag calls W on the target.
 */
package androidx.activity;

public final class l implements android.window.OnBackInvokedCallback {

    public final int a;
    public final Object b;

    public l(int tag, Object target) {
        this.a = tag;
        this.b = target;
    }

    @Override
    public final void onBackInvoked() {
        switch (a) {
            case 0:
                ((Runnable) this.b).run();
                return;
            default:
                ((androidx.appcompat.app.g_2) this.b).W();
                return;
        }
    }
}
