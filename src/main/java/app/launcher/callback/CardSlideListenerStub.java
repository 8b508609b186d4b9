/*
 * Card switch listener with an empty body, so it overrides none of the interface's methods.
 */
package app.launcher.callback;

import com.alvaza.browser.cardslide.CardSlidePanel;

public final class CardSlideListenerStub implements CardSlidePanel.CardSwitchListener {
}
