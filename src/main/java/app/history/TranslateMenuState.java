/*
 * Holds the values fixed when the translate menu opens: the FaviconTarget, the selected text,
 * flags for the Youdao, Eudic and Kingsoft apps, the menu id and label arrays, and two indexes.
 * DictSelectListener and IcibaSelectListener read the text and flags, and PopupDismissListener
 * reads the browser. The arrays are kept as passed, not copied.
 */
package app.history;

import app.popup.anim.IconClickCallback;

public final class TranslateMenuState implements IconClickCallback {
    public final FaviconTarget browser;
    public final Integer[] menuIds;
    public final int defaultIndex;
    public final String text;
    public final boolean hasYoudao;

    public final boolean hasEudic;
    public final Integer[] labels;

    public final int selected;
    public final boolean hasKingsoft;

    public TranslateMenuState(FaviconTarget browser, Integer[] menuIds, int defaultIndex, String text, boolean hasYoudao, boolean hasEudic, Integer[] labels, int selected, boolean hasKingsoft) {
        this.browser = browser;
        this.menuIds = menuIds;
        this.defaultIndex = defaultIndex;
        this.text = text;
        this.hasYoudao = hasYoudao;
        this.hasEudic  = hasEudic;
        this.labels    = labels;
        this.selected  = selected;
        this.hasKingsoft = hasKingsoft;
    }
}
