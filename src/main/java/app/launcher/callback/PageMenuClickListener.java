/*
 * Builds and shows the overflow menu for the current tab, anchored to the launcher's more button.
 * onClick reads the tab's title, URL and toggle states and collects a list of string resource ids,
 * whose order is the display order. It hands that list to an AttachListPopupView. The anonymous
 * SelectListener switches on the chosen id. Each case either acts on the tab or on static Launcher
 * state, or opens a secondary popup that is stored in a Launcher field so the launcher can reach
 * it later. Tab state is read from static Launcher fields (tabs, currentIndex, instance); the
 * listener itself keeps only its Launcher reference.
 */
package app.launcher.callback;

import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.activity.DownloadActivity;
import app.activity.LayoutConfirmListener;
import app.constants.ConstantHolder;
import app.core.TaskRunner;
import app.files.ToastUtils;
import app.files.NetworkUtils;
import app.files.StringUtils;
import app.files.ThreadUtils;
import app.history.BrowserView;
import app.popup.PopupInfo;
import app.popup.anim.PopupAnimation;
import app.popup.anim.SelectListener;
import app.popup.style.PopupWindowHolder;
import app.script.ScriptInfo;
import app.translate.TranslateUtil;
import browser.trial.UserStatus;
import com.alvaza.browser.activity.UserActivity;
import com.alvaza.browser.adblock.whitelist.WhiteListAttachPopupView;
import com.alvaza.browser.common.popup.impl.AttachListPopupView;
import com.alvaza.browser.common.popup.impl.ConfirmPopupView;
import com.alvaza.browser.launcher3.Launcher;
import com.dahai.browser.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PageMenuClickListener implements View.OnClickListener {

    /**
     * Supplies the anchor view, the instance-level flags such as noPicMode, and the fields where
     * each built popup is stored.
     */
    public final Launcher launcher;

    public PageMenuClickListener(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public final void onClick(View v) {
        // Rejects an index outside the tab list before getCurrentTab is called. For example,
        // currentIndex -1 with no tabs, or 3 with three tabs, returns without showing a menu.
        if (Launcher.currentIndex < 0 || Launcher.currentIndex >= Launcher.tabs.size()) {
            return;
        }
        // Title and URL are captured once here. Several cases below (copy, share, picture
        // settings) use these captured values even if the page changes while the menu is open.
        // Other cases re-read the current tab.
        BrowserView tab = Launcher.getCurrentTab();
        String title = tab.getTitle();
        String url = tab.getUrl();
        // Each entry is a string resource id that serves both as the item label and as the switch
        // key in onSelect. Reordering items therefore changes only their position, not what they
        // do.
        List<Integer> items = new ArrayList<>();
        items.add(R.string.close_other);
        items.add(R.string.close_all);
        items.add(R.string.mute_all);
        launcher.prepareTranslate();
        // Translation is offered only when an applicable script is installed
        boolean hasTranslate = false;
        // With no script database, no scripts are scanned, so the translate item is left out.
        if (Launcher.scriptDatabase != null) {
            for (ScriptInfo script : Launcher.scriptDatabase.getScripts()) {
                if (TranslateUtil.isApplicable(script)) {
                    hasTranslate = true;
                    break;
                }
            }
        }
        if (hasTranslate) {
            items.add(R.string.run_translate);
        }
        items.add(R.string.add_to_favorite_tip);
        items.add(R.string.add_to_home_tip);
        items.add(R.string.add_to_phone_desktop_tip);
        items.add(R.string.ad_white_list);
        // Each toggle shows one label of a pair, chosen from the tab's state when the menu opens.
        // onSelect then handles the gesture labels in one shared case and the UA labels in
        // another.
        items.add(tab.isDesktopMode() ? R.string.exit_mark_ad_mode : R.string.mark_ad_element);
        items.add(tab.isSwipeEnabled() ? R.string.enable_gesture : R.string.disable_gesture);
        items.add(tab.isWebViewReady() ? R.string.disable_javascript : R.string.enable_javascript);
        items.add(tab.isAdBlocked() ? R.string.use_pc_ua : R.string.use_mobile_ua);
        items.add(tab.isDownloadPending() ? R.string.no_popup_open_app : R.string.can_popup_open_app);
        items.add(R.string.copy_tag);
        items.add(R.string.copy_title_website);
        items.add(R.string.copy_website);
        items.add(R.string.edit_url);
        // The site-level picture label depends on hasPicture(url). The page-level item is added
        // when noPicMode is on or hasPicture is true. For example, with noPicMode false and
        // hasPicture false, only no_pic_website appears.
        items.add(Launcher.hasPicture(url) ? R.string.has_pic_website : R.string.no_pic_website);
        if (launcher.noPicMode || Launcher.hasPicture(url)) {
            items.add(R.string.has_pic_page);
        }
        items.add(R.string.download_form_url);
        items.add(R.string.sniff_resources);
        items.add(R.string.share);
        items.add(R.string.save);
        // The list is copied into a boxed Integer array because that is the type the popup's items
        // field takes.
        Integer[] strings = new Integer[items.size()];
        items.toArray(strings);
        // host and launcher refer to the same object; the popup settings below anchor the menu to
        // its more button without a shadow background.
        Launcher host = launcher;
        PopupInfo popupInfo = new PopupInfo();
        popupInfo.hasShadowBg = false;
        popupInfo.targetView = host.moreButton;
        popupInfo.isTouchThrough = true;
        popupInfo.popupPosition = PopupAnimation.NoAnimation;
        // An empty icon array is passed alongside the items.
        int[] icons = new int[0];
        SelectListener selectListener = new SelectListener() {
            @Override
            public final void onSelect(int pos, int clickMenuResId) {
                // Dispatch uses the resource id, not pos, so an item's action does not depend on
                // which optional items were added before it.
                switch (clickMenuResId) {
                    case R.string.close_other:
                        // Both sides around the current tab are closed before onTabsClosed and the
                        // tab manager refresh run, so those two calls see the final tab list.
                        Launcher.closeLeftTabs();
                        Launcher.closeRightTabs();
                        Launcher.onTabsClosed();
                        Launcher.tabManager.refresh();
                        break;
                    case R.string.ad_white_list: {
                        // A blank page leaves the host empty, so the whitelist popup is opened
                        // with an empty string rather than a parsed host.
                        String pageUrl = "";
                        // A new whitelist popup is built on every selection and stored on the
                        // launcher before it is configured and shown.
                        launcher.whiteListPopup = buildWhiteListMenu();
                        if (!NetworkUtils.isAboutBlank(url, false)) {
                            pageUrl = Uri.parse(url).getHost();
                        }
                        launcher.whiteListPopup.setWhiteList(pageUrl);
                        launcher.whiteListPopup.show();
                        break;
                    }
                    case R.string.close_all:
                        // This only asks for confirmation. The tabs are processed later by
                        // CloseAllConfirmListener's background task, and only if the user
                        // confirms.
                        launcher.closeAllPopup = buildCloseAllPopup();
                        launcher.closeAllPopup.show();
                        break;
                    case R.string.mute_all:
                        Launcher.muteAllTabs();
                        break;
                    case R.string.run_translate: {
                        // Re-reads the current tab instead of using the captured one. The
                        // translate task is posted to the main thread only when the tab's
                        // translate URL is not blank.
                        BrowserView tab = Launcher.getCurrentTab();
                        if (!NetworkUtils.isAboutBlank(tab.getTransUrl(), false)) {
                            ThreadUtils.runOnMainThread(new TranslateTask(tab, 1));
                        }
                        break;
                    }
                    case R.string.has_pic_website:
                        // Calls setPicEnabled with false for the URL captured when the menu
                        // opened.
                        Launcher.setPicEnabled(url, false);
                        break;
                    case R.string.has_pic_page:
                        tab.setNoPic(false);
                        break;
                    case R.string.no_pic_website:
                        // Opens an editor prefilled with the page host; nothing happens on a blank
                        // page.
                        buildNoPicPageMenu(launcher);
                        break;
                    case R.string.download_form_url: {
                        // The current URL is copied into the tab's download URL first. If it is
                        // empty, no download starts; otherwise startDownload receives the tab, a
                        // null second argument and that URL.
                        tab.setDownloadUrl(tab.getUrl());
                        Launcher current = Launcher.instance;
                        if (StringUtils.isEmpty(tab.getDownloadUrl())) {
                            break;
                        }
                        current.startDownload(tab, null, tab.getDownloadUrl());
                        break;
                    }
                    case R.string.add_to_favorite_tip: {
                        // The current tab is re-read here. Blank URLs or empty titles produce no
                        // popup, and both values are trimmed before they fill the bookmark form.
                        Launcher current = Launcher.instance;
                        String currentTitle = Launcher.getCurrentTab().getTitle();
                        String currentUrl = Launcher.getCurrentTab().getUrl();
                        if (!NetworkUtils.isAboutBlank(currentUrl, false) && !StringUtils.isEmpty(currentTitle)) {
                            String title = currentTitle.trim();
                            String url = currentUrl.trim();
                            View rootView = LayoutInflater.from(Launcher.instance).inflate(R.layout.edit_bookmark_pop_window, null);
                            Launcher.instance.fillBookmarkForm(rootView, title, url, true);
                            TextView addToHomeView = rootView.findViewById(R.id.add_home_quick_button);
                            // The add-to-home button is hidden so this form offers only the
                            // bookmark action.
                            addToHomeView.setVisibility(View.GONE);
                            Launcher owner = Launcher.instance;
                            PopupWindowHolder.PopupWindowBuilder builder = new PopupWindowHolder.PopupWindowBuilder(owner);
                            builder.setContentView(rootView);
                            PopupWindowHolder popup = builder.build();
                            // The popup is shown against the toolbar with a vertical offset of
                            // popupMarginDp converted to pixels. It is kept in addBookmarkPopup so
                            // the launcher can reach it later.
                            popup.show(current.toolbarLayout, DownloadActivity.dp2px(Launcher.popupMarginDp));
                            owner.addBookmarkPopup = popup;
                        }
                        break;
                    }
                    case R.string.add_to_home_tip: {
                        Launcher current = Launcher.instance;
                        String currentTitle2 = Launcher.getCurrentTab().getTitle();
                        String currentUrl2 = Launcher.getCurrentTab().getUrl();
                        if (!NetworkUtils.isAboutBlank(currentUrl2, false) && !StringUtils.isEmpty(currentTitle2)) {
                            String title = currentTitle2.trim();
                            String url = currentUrl2.trim();
                            // True when getEmptyCell returns a cell. If a cell exists, or the user
                            // is not inactive, the code skips the prompt and goes on to the
                            // home-screen form.
                            boolean emptyCellStatus = current.getEmptyCell() != null;
                            // No free cell left on the home screen: show the membership prompt instead
                            if (!emptyCellStatus && UserStatus.isInactive()) {
                                String message = Launcher.context.getString(R.string.screen_vip_pay_tip);
                                String buttonText = Launcher.context.getString(R.string.open_member);
                                LayoutConfirmListener confirmListener = new LayoutConfirmListener(new OpenUserActivityClickListener(), Launcher.newTabNavBar);
                                // Button text is cut to 15 characters and the message to 30; for
                                // example, a 20-character button text keeps its first 15. Both are
                                // only cut when non-empty.
                                if (StringUtils.isNotEmpty(buttonText) && buttonText.length() > 15) {
                                    buttonText = buttonText.substring(0, 15);
                                }
                                if (StringUtils.isNotEmpty(message) && message.length() > 30) {
                                    message = message.substring(0, 30);
                                }
                                PopupInfo popupInfo = new PopupInfo();
                                popupInfo.isTouchThrough = true;
                                popupInfo.hasShadowBg = false;
                                ConfirmPopupView confirmPopup = new ConfirmPopupView(current, 0);
                                // The shortened button text is passed as the title argument. The
                                // cancel side is hidden, so the only action is the confirm
                                // listener that opens the user screen.
                                confirmPopup.setTitleContent(buttonText, message, null);
                                confirmPopup.cancelText = null;
                                confirmPopup.confirmText = null;
                                confirmPopup.cancelListener = null;
                                confirmPopup.confirmListener = confirmListener;
                                confirmPopup.hideCancel = true;
                                confirmPopup.popupInfo = popupInfo;
                                confirmPopup.show();
                                // Returning here ends onSelect just as break would, since nothing
                                // follows the switch.
                                return;
                            }
                            View rootView = LayoutInflater.from(Launcher.instance).inflate(R.layout.edit_bookmark_pop_window, null);
                            // The title goes through replaceLimited with a space as the target and
                            // an empty string as the replacement, before it fills the form.
                            title = StringUtils.replaceLimited(-1, title, " ", "");
                            Launcher.instance.fillBookmarkForm(rootView, title, url, false);
                            TextView addBookmarkView = rootView.findViewById(R.id.add_bookmark_button);
                            // Hiding the bookmark button leaves the add-to-home action as this
                            // form's purpose.
                            addBookmarkView.setVisibility(View.GONE);
                            Launcher owner = Launcher.instance;
                            PopupWindowHolder.PopupWindowBuilder builder = new PopupWindowHolder.PopupWindowBuilder(owner);
                            builder.setContentView(rootView);
                            PopupWindowHolder popup = builder.build();
                            popup.show(current.toolbarLayout, DownloadActivity.dp2px(Launcher.popupMarginDp));
                            owner.addBookmarkPopup = popup;
                        }
                        break;
                    }
                    case R.string.add_to_phone_desktop_tip: {
                        Launcher current = Launcher.instance;
                        BrowserView currentTab = Launcher.getCurrentTab();
                        // Unlike the two cases above, this one checks the tab for null and does
                        // not require a non-empty title.
                        if (currentTab == null) {
                            break;
                        }
                        String title = currentTab.getTitle();
                        String url = currentTab.getUrl();
                        if (!NetworkUtils.isAboutBlank(url, false)) {
                            View rootView = LayoutInflater.from(Launcher.instance).inflate(R.layout.edit_bookmark_pop_window, null);
                            // The title is passed through the same space replacement as in the
                            // add-to-home case.
                            title = StringUtils.replaceLimited(-1, title, " ", "");
                            Launcher.instance.fillBookmarkForm(rootView, title, url, false);
                            // Four bookmark and home-screen controls are hidden and the
                            // phone-desktop button is shown, so the shared layout serves only this
                            // action.
                            View addBookmarkView = rootView.findViewById(R.id.add_bookmark_button);
                            addBookmarkView.setVisibility(View.GONE);
                            View bookmarkCheckboxLayoutView = rootView.findViewById(R.id.bookmark_checkbox_layout);
                            bookmarkCheckboxLayoutView.setVisibility(View.GONE);
                            View bookmarkAddToLayoutView = rootView.findViewById(R.id.bookmark_addto_layout);
                            bookmarkAddToLayoutView.setVisibility(View.GONE);
                            View addHomeQuickButtonView = rootView.findViewById(R.id.add_home_quick_button);
                            addHomeQuickButtonView.setVisibility(View.GONE);
                            View addToPhoneDesktopButtonView = rootView.findViewById(R.id.add_to_phone_desktop_button);
                            addToPhoneDesktopButtonView.setVisibility(View.VISIBLE);
                            Launcher owner = Launcher.instance;
                            PopupWindowHolder.PopupWindowBuilder builder = new PopupWindowHolder.PopupWindowBuilder(owner);
                            builder.setContentView(rootView);
                            PopupWindowHolder popup = builder.build();
                            popup.show(current.toolbarLayout, DownloadActivity.dp2px(Launcher.popupMarginDp));
                            owner.addBookmarkPopup = popup;
                        }
                        break;
                    }
                    case R.string.mark_ad_manage:
                        // The menu is dismissed before the mark-ad manager is shown.
                        launcher.attachPopup.dismiss();
                        launcher.showMarkAdManage(launcher);
                        break;
                    case R.string.mark_ad_element: {
                        // The menu is dismissed first so it does not cover the page the user is
                        // about to touch.
                        launcher.attachPopup.dismiss();
                        BrowserView tab2 = Launcher.getCurrentTab();
                        if (tab2 == null) {
                            break;
                        }
                        tab2.setMarkAdMode(true);
                        Toast.makeText(launcher, R.string.mark_ad_tip, Toast.LENGTH_SHORT).show();
                        // The guard flag stops a second injection from adding a second set of
                        // listeners. Capture-phase touch listeners highlight the touched element.
                        // Holding 350 ms passes its selector and rounded centre to showMarkMenu. A
                        // release before that passes the selector to confirmMark. Moving more than
                        // 10 px (squared distance over 100) cancels the highlight and the mark.
                        String script = "(function(){if(window.__dahaibrowser_mark_ad){return;}window.__dahaibrowser_mark_ad=true;var picked=null;var prev=null;var pressTimer=null;var startX=0,startY=0;var tapped=false;var MOVE_CANCEL=10;function css(el){  try{    if(el.id){return '#'+el.id;}    var p=el;    var parts=[];    while(p&&p.nodeType===1&&parts.length<4&&p.tagName&&p.tagName!=='HTML'){      var s=p.tagName.toLowerCase();      if(p.classList&&p.classList.length){        s+='.'+Array.prototype.slice.call(p.classList).join('.');      }else{        var i=1,sib=p.previousElementSibling;        while(sib){if(sib.tagName===p.tagName){i++;}sib=sib.previousElementSibling;}        s+=':nth-of-type('+i+')';      }      parts.unshift(s);      p=p.parentElement;    }    if(parts.length===0&&el.tagName){return el.tagName.toLowerCase();}    return parts.join(' > ');  }catch(err){return el&&el.tagName?el.tagName.toLowerCase():'';}}function hl(el){if(prev){prev.style.outline='';}prev=el;  if(el){el.style.outline='3px solid #ff3b30';}}function clearTimer(){if(pressTimer){clearTimeout(pressTimer);pressTimer=null;}}function onTouchStart(e){  var t=e.touches&&e.touches[0]?e.touches[0]:e;  startX=t.clientX;startY=t.clientY;  tapped=false;  picked=t.target;  hl(picked);  clearTimer();  pressTimer=setTimeout(function(){    tapped=true;    var sel=css(picked);    if(!sel){sel=picked.tagName?picked.tagName.toLowerCase():'*';}    var r=picked.getBoundingClientRect();    var cx=r.left+r.width/2, cy=r.top+r.height/2;    try{window.dahaibrowser.showMarkMenu(sel, Math.round(cx), Math.round(cy));}catch(err){}    clearTimer();  },350);}function onTouchMove(e){  var t=e.touches&&e.touches[0]?e.touches[0]:e;  var dx=t.clientX-startX, dy=t.clientY-startY;  if(dx*dx+dy*dy<=MOVE_CANCEL*MOVE_CANCEL){return;}  clearTimer();if(prev){prev.style.outline='';prev=null;picked=null;}}function onTouchEnd(e){  if(!tapped&&picked){    var sel=css(picked);    if(!sel){sel=picked&&picked.tagName?picked.tagName.toLowerCase():'*';}    try{window.dahaibrowser.confirmMark(sel);}catch(err){}  }  clearTimer();}window.cancelMarkAd=function(){  window.__dahaibrowser_mark_ad=false;  clearTimer();  if(prev){prev.style.outline='';prev=null;}  picked=null;  document.removeEventListener('touchstart',onTouchStart,true);  document.removeEventListener('touchmove',onTouchMove,true);  document.removeEventListener('touchend',onTouchEnd,true);  document.removeEventListener('keydown',onKey,true);};function onKey(e){if(e.key==='Escape'){window.cancelMarkAd();}}document.addEventListener('touchstart',onTouchStart,true);document.addEventListener('touchmove',onTouchMove,true);document.addEventListener('touchend',onTouchEnd,true);document.addEventListener('keydown',onKey,true);})();";
                        // The result callback is null, so the script's return value is ignored.
                        // Bridge calls in the script are wrapped in try/catch, so if
                        // window.dahaibrowser is absent a press or tap reports nothing and raises
                        // no error.
                        tab2.evaluateJavascript(script, null);
                        break;
                    }
                    case R.string.exit_mark_ad_mode: {
                        launcher.attachPopup.dismiss();
                        BrowserView tab3 = Launcher.getCurrentTab();
                        if (tab3 == null) {
                            break;
                        }
                        tab3.setMarkAdMode(false);
                        // The call is skipped when cancelMarkAd is undefined, so this is harmless
                        // on a page where marking was never injected. cancelMarkAd clears the
                        // guard flag and removes the listeners, so a later injection installs them
                        // again.
                        String cancelScript = "(function(){if(window.cancelMarkAd){window.cancelMarkAd();}}());";
                        tab3.evaluateJavascript(cancelScript, null);
                        break;
                    }
                    case R.string.enable_gesture:
                    case R.string.disable_gesture:
                        // The argument is the negation of isSwipeEnabled read before the call. The
                        // visibility and toast lines read it again afterwards, so they follow
                        // whatever state setDisableGesture leaves.
                        tab.setDisableGesture(!tab.isSwipeEnabled());
                        Launcher.disableGestureButton.setVisibility(tab.isSwipeEnabled() ? View.VISIBLE : View.GONE);
                        ToastUtils.showResourceToast(tab.isSwipeEnabled() ? R.string.disable_gesture_tip : R.string.enable_gesture_tip);
                        break;
                    case R.string.enable_javascript: {
                        // The tab is fetched by index and may be null. In that case nothing
                        // changes, but the toast is still shown.
                        BrowserView tab5 = Launcher.getTab(Launcher.currentIndex, true);
                        if (tab5 != null) {
                            tab5.setJavaScriptEnabled(true);
                        }
                        ToastUtils.showResourceToast(R.string.enable_javascript_tip);
                        break;
                    }
                    case R.string.disable_javascript: {
                        // This mirrors the enable case: a null tab is skipped and the toast is
                        // shown in either case.
                        BrowserView tab6 = Launcher.getTab(Launcher.currentIndex, true);
                        if (tab6 != null) {
                            tab6.setJavaScriptEnabled(false);
                        }
                        ToastUtils.showResourceToast(R.string.disable_javascript_tip);
                        break;
                    }
                    case R.string.use_mobile_ua:
                    case R.string.use_pc_ua: {
                        ConstantHolder<Launcher> constants = Launcher.instanceHolder;
                        // The new mode is the negation of isAdBlocked on the tab captured when the
                        // menu opened. It is applied to the tab fetched by currentIndex, through
                        // setPrivateMode.
                        boolean usePcUa = !tab.isAdBlocked();
                        BrowserView tab4 = Launcher.getTab(Launcher.currentIndex, true);
                        if (tab4 == null) {
                            break;
                        }
                        tab4.setPrivateMode(usePcUa);
                        break;
                    }
                    case R.string.copy_tag: {
                        // Copies the root domain of the captured URL rather than the full address.
                        String tag = NetworkUtils.getRootDomain(url);
                        ToastUtils.copyToClipboard(tag);
                        break;
                    }
                    case R.string.copy_title_website: {
                        String pageUrl2 = String.format("%s\n%s", title, url);
                        ToastUtils.copyToClipboard(pageUrl2);
                        break;
                    }
                    case R.string.copy_website:
                        ToastUtils.copyToClipboard(url);
                        break;
                    case R.string.edit_url: {
                        Launcher current = Launcher.instance;
                        BrowserView currentTab = Launcher.getCurrentTab();
                        // The URL to edit is taken from the first non-empty of three sources: the
                        // tab's translate URL, then the address bar text, then the address bar
                        // hint. For example, with the first two empty, the hint is used.
                        String modifyUrl = currentTab.getTransUrl();
                        if (StringUtils.isEmpty(modifyUrl)) {
                            modifyUrl = Launcher.urlInput.getText().toString();
                        }
                        if (StringUtils.isEmpty(modifyUrl)) {
                            modifyUrl = Launcher.urlInput.getHint().toString();
                        }
                        if (!NetworkUtils.isAboutBlank(modifyUrl, false)) {
                            View rootView = LayoutInflater.from(Launcher.instance).inflate(R.layout.edit_url_pop_window, null);
                            EditText urlEditTextView = rootView.findViewById(R.id.website_edit);
                            urlEditTextView.setText(modifyUrl);
                            // One listener instance is shared by the copy, refresh and exit
                            // buttons, and it gets the field and tab it acts on.
                            CopyRefreshClickListener clickListener = new CopyRefreshClickListener(current, urlEditTextView, currentTab);
                            rootView.findViewById(R.id.copy_url_button).setOnClickListener(clickListener);
                            rootView.findViewById(R.id.refresh_button).setOnClickListener(clickListener);
                            rootView.findViewById(R.id.exit_button).setOnClickListener(clickListener);
                            Launcher owner = Launcher.instance;
                            PopupWindowHolder.PopupWindowBuilder builder = new PopupWindowHolder.PopupWindowBuilder(owner);
                            builder.setContentView(rootView);
                            PopupWindowHolder popup = builder.build();
                            // Unlike the bookmark popups, this one is shown against the toolbar
                            // with a zero offset.
                            popup.show(current.toolbarLayout, 0);
                            owner.editUrlPopup = popup;
                        }
                        break;
                    }
                    case R.string.share: {
                        // The text is built from the captured title and URL. The blank check is
                        // applied to the title, and returning skips the share.
                        String shareUrl = String.format("%s\n%s", title, url);
                        if (NetworkUtils.isAboutBlank(title, false)) {
                            return;
                        }
                        Launcher.shareText(shareUrl);
                        break;
                    }
                    case R.string.save: {
                        DownloadActivity activity = launcher;
                        // A one-element list holding the current index is what the save task
                        // receives.
                        List<Integer> indexes = Arrays.asList(Launcher.currentIndex);
                        // Nothing to save when the single selected tab has no page loaded
                        if (androidx.activity.n_2.I(indexes) && indexes.size() == 1
                                && NetworkUtils.isAboutBlank(Launcher.getTab(indexes.get(0), true).getUrl(), false)) {
                            break;
                        }
                        // The save runs through checkPermissionAndSaveFile, which receives a
                        // TaskRunner built from the activity and this index list.
                        activity.checkPermissionAndSaveFile(new TaskRunner(activity, 9, indexes));
                        break;
                    }
                    case R.string.clear_cache: {
                        Launcher current = Launcher.instance;
                        // A background task and a UI-thread task are started. The toast is shown
                        // right away, without waiting for either task.
                        ThreadUtils.runInBackground(new LauncherStartupTask(current, 4));
                        current.runOnUiThread(new ClearBrowsingDataTask(current));
                        ToastUtils.showResourceToast(R.string.clear_web_trail_done);
                        break;
                    }
                    case R.string.sniff_resources:
                        Launcher.instance.sniffResources();
                        break;
                    case R.string.close_action:
                        // Closes the tab at the current index.
                        Launcher.closeTab(Launcher.currentIndex);
                        break;
                    case R.string.can_popup_open_app: {
                        // Both flags are set on the tab at the current index, each after its own
                        // lookup and null check. The toast is shown even when no tab is found.
                        BrowserView tab7 = Launcher.getTab(Launcher.currentIndex, true);
                        if (tab7 != null) {
                            tab7.setCanDownLoadApk(true);
                        }
                        BrowserView tab8 = Launcher.getTab(Launcher.currentIndex, true);
                        if (tab8 != null) {
                            tab8.setCanOpenApp(true);
                        }
                        ToastUtils.showResourceToast(R.string.can_popup_open_app_tip);
                        break;
                    }
                    case R.string.no_popup_open_app: {
                        // This mirrors the case above with both flags set to false.
                        BrowserView tab9 = Launcher.getTab(Launcher.currentIndex, true);
                        if (tab9 != null) {
                            tab9.setCanDownLoadApk(false);
                        }
                        BrowserView tab10 = Launcher.getTab(Launcher.currentIndex, true);
                        if (tab10 != null) {
                            tab10.setCanOpenApp(false);
                        }
                        ToastUtils.showResourceToast(R.string.no_popup_open_app_tip);
                        break;
                    }
                    case R.string.account: {
                        // Opens the user account screen as a new activity.
                        Intent intent = new Intent(Launcher.instance, UserActivity.class);
                        Launcher.instance.startActivity(intent);
                        break;
                    }
                    default:
                        break;
                }
            }

            // Builds a two-button confirm dialog with an empty title and the close-all hint as its
            // content. Confirm runs CloseAllConfirmListener; cancel has no listener.
            private ConfirmPopupView buildCloseAllPopup() {
                String text = launcher.getString(R.string.close_all_window_hint);
                String cancel = launcher.getString(R.string.cancel);
                String confirm = launcher.getString(R.string.confirm_btn);
                CloseAllConfirmListener confirmListener = new CloseAllConfirmListener();
                PopupInfo popupInfo = new PopupInfo();
                popupInfo.isTouchThrough = true;
                popupInfo.autoOpenSoftInput = true;
                popupInfo.popupPosition = PopupAnimation.NoAnimation;
                ConfirmPopupView popup = new ConfirmPopupView(Launcher.instance, 0);
                popup.setTitleContent("", text, null);
                popup.cancelText = cancel;
                popup.confirmText = confirm;
                popup.cancelListener = null;
                popup.confirmListener = confirmListener;
                popup.hideCancel = false;
                popup.popupInfo = popupInfo;
                return popup;
            }

            private void buildNoPicPageMenu(Launcher activity) {
                // The current tab is re-read here. A blank page returns before anything is
                // inflated, so no popup is built.
                String pageUrl = Launcher.getCurrentTab().getUrl();
                if (NetworkUtils.isAboutBlank(pageUrl, false)) {
                    return;
                }
                View rootView = LayoutInflater.from(Launcher.instance).inflate(R.layout.no_pic_pop_window, null);
                String host = Uri.parse(pageUrl).getHost();
                EditText urlEditTextView = rootView.findViewById(R.id.website_edit);
                urlEditTextView.setText(host);
                SearchConfirmClickListener clickListener = new SearchConfirmClickListener(activity, urlEditTextView);
                rootView.findViewById(R.id.confirm_btn).setOnClickListener(clickListener);
                rootView.findViewById(R.id.cancel_button).setOnClickListener(clickListener);
                rootView.findViewById(R.id.exit_button).setOnClickListener(clickListener);
                Launcher owner = Launcher.instance;
                PopupWindowHolder.PopupWindowBuilder builder = new PopupWindowHolder.PopupWindowBuilder(owner);
                builder.setContentView(rootView);
                PopupWindowHolder popup = builder.build();
                popup.show(activity.toolbarLayout, 0);
                // The popup is stored in noPicPopup on the launcher instance, while its anchor is
                // taken from the activity passed in.
                owner.noPicPopup = popup;
            }

            private WhiteListAttachPopupView buildWhiteListMenu() {
                PopupInfo popupInfo = new PopupInfo();
                popupInfo.hasShadowBg = false;
                popupInfo.popupPosition = PopupAnimation.NoAnimation;
                // The whitelist is copied into a new list when the menu is built, so the popup
                // shows the sites as they were at that moment.
                ArrayList items = new ArrayList(Launcher.adWhiteList);
                WhiteListAttachPopupView whiteListPopup = new WhiteListAttachPopupView<>(launcher);
                // The popup's site list is cleared and then filled from the copy, so it holds
                // exactly the current whitelist entries.
                whiteListPopup.sites.clear();
                whiteListPopup.sites.addAll(items);
                whiteListPopup.popupInfo = popupInfo;
                return whiteListPopup;
            }
        };
        // The menu popup takes the launcher, a container layout and a per-row text layout.
        AttachListPopupView attachMenuPopup = new AttachListPopupView(host, R.layout.list_popup_attach_impl,
                R.layout.list_popup_adapter_text);
        attachMenuPopup.items = strings;
        attachMenuPopup.icons = icons;
        attachMenuPopup.gravity = Gravity.CENTER;
        attachMenuPopup.selectListener = selectListener;
        attachMenuPopup.checkedPosition = -1;
        attachMenuPopup.selectable = true;
        attachMenuPopup.iconClickCallback = null;
        attachMenuPopup.popupInfo = popupInfo;
        // The popup is stored in attachPopup before show. The mark-ad cases dismiss it later
        // through launcher.attachPopup, which is this same object.
        host.attachPopup = attachMenuPopup;
        launcher.attachPopup.show();
    }

}
