/*
 * Checks the attached list popup on a plain AppCompat activity. PopupConfig.PopupFactory builds it
 * against an anchor button; shown, it sits below the anchor with three rows. A click on a row's
 * text reports the position and id to the listener and dismisses the popup. idle() advances the
 * main looper by one second so that showing and dismissing complete before each assertion.
 */
package com.alvaza.browser.common.popup.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dahai.browser.R;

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
public class AttachListPopupViewTest {

    /** Built as the app builds its attached menus (PopupConfig.PopupFactory): attached to a view, string items. */
    @Test
    public void selectedItemReachesTheListenerAndDismisses() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup() so that the activity's AppCompat views inflate with it.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        AppCompatActivity activity = controller.setup().get();
        Button anchor = new Button(activity);
        activity.setContentView(anchor, new FrameLayout.LayoutParams(300, 100));
        // Filled by the listener lambda with position then id; -1 marks a listener that has not
        // been called.
        int[] selected = {-1, -1};

        PopupConfig.PopupFactory factory = new PopupConfig.PopupFactory(activity);
        factory.options.hasShadowBg = false;
        factory.options.targetView = anchor;
        // The items are plain strings; list_popup_adapter_text is the row layout that holds the
        // tv_text view clicked below.
        AttachListPopupView popup = factory.buildAttachListPopup(new Object[]{"Open", "Share", "Delete"}, null, -1,
                false, (pos, id) -> {
                    selected[0] = pos;
                    selected[1] = id;
                }, null, R.layout.list_popup_adapter_text);
        popup.show();
        idle();
        assertTrue(popup.isShow());
        // placed below its anchor
        assertTrue(popup.getPopupContentView().getTranslationY() >= anchor.getBottom());

        RecyclerView list = popup.findViewById(R.id.recyclerView);
        assertEquals(3, list.getAdapter().getItemCount());
        // not selectable: the row's text reports the click
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_text).performClick();
        idle();
        assertEquals(1, selected[0]);
        assertEquals(1, selected[1]);
        // The selection also closes the popup, with no separate dismiss call.
        assertFalse(popup.isShow());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
