/*
 * Holds one static CallbackOwner.Callback reference, shared by all users of this class.
 */
package app.thread;

import app.core.CallbackOwner;

public abstract class CallbackHolder {

    public static CallbackOwner.Callback callback;

}
