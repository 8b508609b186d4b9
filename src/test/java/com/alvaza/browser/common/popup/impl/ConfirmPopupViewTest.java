/*
 * Checks the confirm popup that PopupConfig's factory builds on a themed AppCompat activity.
 * Confirm and cancel each run only their own listener and dismiss the popup. The back button
 * dismisses it only when dismissOnBackPressed was set, and in neither case finishes the activity.
 * show() sets the texts and wires listeners that count calls in fields, and idle() advances the
 * main looper one second so showing and dismissing complete.
 */
package com.alvaza.browser.common.popup.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dahai.browser.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import app.popup.style.PopupConfig;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConfirmPopupViewTest {
    AppCompatActivity activity;
    /**
     * Bumped by the listeners; JUnit creates a new test instance for each test, so both counters
     * start at zero every time.
     */
    int confirmed;
    int cancelled;

    @Before
    public void setUp() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup() so that the activity's AppCompat views inflate with it.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        activity = controller.setup().get();
    }

    /** Built as the app builds it (PopupConfig's factory), then shown. */
    ConfirmPopupView show(boolean dismissOnBack) {
        PopupConfig.PopupFactory factory = new PopupConfig.PopupFactory(activity);
        factory.options.dismissOnBackPressed = dismissOnBack;
        // The popup is built with a title and 0, and its content, button text and listeners are
        // then set by assigning fields directly before show().
        ConfirmPopupView popup = factory.buildConfirmPopup("Delete", 0);
        popup.setTitleContent("Delete", "Delete the file?", null);
        popup.cancelText = null;
        popup.confirmText = "Yes";
        popup.confirmListener = () -> confirmed++;
        popup.cancelListener = () -> cancelled++;
        popup.show();
        idle();
        return popup;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void confirmRunsItsListenerAndDismisses() {
        ConfirmPopupView popup = show(true);
        assertTrue(popup.isShow());
        // The content passed to setTitleContent ends up in tv_content, and confirmText ends up on
        // the confirm view.
        assertEquals("Delete the file?", ((TextView) popup.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("Yes", popup.getConfirmTextView().getText().toString());

        popup.getConfirmTextView().performClick();
        idle();
        assertEquals(1, confirmed);
        assertEquals(0, cancelled);
        assertFalse(popup.isShow());
        // Beyond no longer reporting isShow, the dismissed popup is detached from any parent view.
        assertNull(popup.getParent());
    }

    @Test
    public void cancelRunsItsListenerAndDismisses() {
        ConfirmPopupView popup = show(true);
        // The cancel view is still present and clickable even though cancelText was set to null.
        popup.findViewById(R.id.tv_cancel).performClick();
        idle();
        assertEquals(0, confirmed);
        assertEquals(1, cancelled);
        assertFalse(popup.isShow());
    }

    @Test
    public void backDismissesOnlyADismissablePopup() {
        ConfirmPopupView fixed = show(false);
        // With dismissOnBackPressed false, the back press neither closes the popup nor finishes
        // the activity.
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertTrue(fixed.isShow());
        assertFalse(activity.isFinishing());
        // Dismissed by hand so that the second popup is the only one showing when back is pressed
        // again.
        fixed.dismiss();
        idle();

        ConfirmPopupView popup = show(true);
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        // This time back closes the popup, and again the activity keeps running.
        assertFalse(popup.isShow());
        assertFalse(activity.isFinishing());
    }
}
