/*
 * Base class for popup callbacks. Each method receives the BasePopupView it concerns, and every
 * body is empty; onBackPressed returns false. A subclass overrides only the hooks it needs, and
 * the rest stay no-ops.
 */
package app.popup.anim;

import com.alvaza.browser.common.popup.core.BasePopupView;

public class PopupListener {
  public void onCreated(BasePopupView popupView) {

  }

  public void onShow(BasePopupView popupView) {

  }

  public void onDismiss(BasePopupView popupView) {

  }

  public void beforeShow(BasePopupView popupView) {

  }

  public void beforeDismiss(BasePopupView popupView) {

  }

  public void onDrag(BasePopupView popupView, int value, float percent, boolean upOrLeft) {

  }

  public boolean onBackPressed(BasePopupView popupView) {
    return false;
  }

  public void onKeyBoardStateChanged(BasePopupView popupView, int height) {

  }

  public void onClickOutside(BasePopupView popupView) {

  }
}
