/*
 * Checks the navigation bar of the started app. openUrl leaves the page in tab 1, and setCanGoBack
 * on the shadow decides which way back goes.
 */
package app.launcher.callback;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.alvaza.browser.AppStart;
import com.alvaza.browser.launcher3.Launcher;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BackButtonClickListenerTest {
    @Rule
    public final AppStart app = new AppStart();

    /** The navigation bar: back goes back in the page, then to the tab before; forward to the tab after. */
    @Test
    public void backAndForwardButtonsMoveThroughPagesThenTabs() {
        Launcher launcher = app.start();
        launcher.openUrl("https://a.example/");
        WebView tab = (WebView) Launcher.getCurrentTab();
        shadowOf(tab).setCanGoBack(true);

        launcher.goBackButton.performClick();
        assertEquals(1, shadowOf(tab).getGoBackInvocations());
        // Back went inside the page: goBack was called once and the tab index stayed at 1.
        assertEquals(1, Launcher.currentIndex);

        shadowOf(tab).setCanGoBack(false);
        launcher.goBackButton.performClick();
        // With no page history left, back moves to the previous tab, index 0.
        assertEquals(0, Launcher.currentIndex);
        launcher.goForwardButton.performClick();
        assertEquals(1, Launcher.currentIndex);
    }
}
