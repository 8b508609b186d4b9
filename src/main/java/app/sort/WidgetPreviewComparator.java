/*
 * Orders widget items with the current user's items before other profiles' items, then by
 * locale-aware title, then by smaller span area, then by smaller spanX.
 */
package app.sort;

import android.os.UserHandle;

import java.text.Collator;
import java.util.Comparator;

import app.launcher2.WidgetItem;

public final class WidgetPreviewComparator implements Comparator<WidgetItem> {
    public final Collator collator = Collator.getInstance();
    public final UserHandle myUser = android.os.Process.myUserHandle();

    @Override
    public final int compare(WidgetItem a, WidgetItem b) {
        boolean compare = myUser.equals(a.user);
        // compare2 is true when both items fall on the same side of the current-user test. If a is
        // the current user's and b is not, it is false and -1 is returned; the reverse case
        // returns 1.
        boolean compare2 = myUser.equals(b.user) ^ !compare;
        int i = -1;
        if (!compare2) {
            if (!compare) {
                i = 1;
            }
            return i;
        }
        int a2 = collator.compare(a.title, b.title);
        // With equal titles, 2x2 (area 4) sorts before 2x3 (area 6). A 4x1 and a 2x2 both have
        // area 4, so the one with spanX 2 comes first.
        if (a2 == 0) {
            int flatAreaA = a.spanY * a.spanX;
            int flatAreaB = b.spanY * b.spanX;
            a2 =
                    flatAreaA == flatAreaB
                            ? Integer.compare(a.spanX, b.spanX)
                            : Integer.compare(flatAreaA, flatAreaB);
        }
        return a2;
    }
}
