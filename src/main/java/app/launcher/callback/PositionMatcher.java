/*
 * Matches workspace items by position: only a PositionedIconPackConfig whose position equals the
 * one given at construction matches, and the view argument is ignored.
 */
package app.launcher.callback;

import android.view.View;

import com.alvaza.browser.launcher3.Workspace;

import iconpack.IconPackConfig;
import iconpack.PositionedIconPackConfig;

public final class PositionMatcher implements Workspace.ItemMatcher {

    public final int position;

    public PositionMatcher(int position) {
        this.position = position;
    }

    @Override
    public final boolean matches(View view, IconPackConfig info) {
        return info instanceof PositionedIconPackConfig && ((PositionedIconPackConfig) info).position == position;
    }
}
