/*
 * A TaskRunner whose apply returns the ContentPayload it receives, unchanged.
 */
package app.ui.window;

public final class IdentityTransformer implements TaskRunner {
    public IdentityTransformer() {
    }

    @Override
    public final ContentPayload apply(ContentPayload boxStore) {
        return boxStore;
    }
}
