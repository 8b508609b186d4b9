package v1;

import com.alvaza.browser.search.view.SearchSuggestWordAttachPopupView;

import java.util.List;

/**
 * Deferred list updates, chosen by kind. Kind 3: shows the words as the tags of a search box's
 * word popup, then runs the callback.
 */
public final class ListUpdateTask implements Runnable {
    public final Object target;
    public final List list;
    public final Runnable callback;
    public final int kind;

    public ListUpdateTask(Object target, List list, Runnable callback, int kind) {
        this.target = target;
        this.list = list;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 3:
                SearchSuggestWordAttachPopupView popup = (SearchSuggestWordAttachPopupView) target;
                popup.tagLayout.setTags(list);
                if (callback != null) {
                    callback.run();
                }
                break;
            default:
                break;
        }
    }
}
