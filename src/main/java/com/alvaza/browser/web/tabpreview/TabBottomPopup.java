/*
 * Shows the open tabs in an anchored popup as a horizontal, page-snapping list that starts at
 * Launcher.currentIndex. Its buttons close tabs to the left, to the right, on both sides, or all
 * of them; they also reopen closed tabs and mute every tab. Tab state lives in Launcher's statics:
 * the handlers change it there and then call notifyDataSetChanged on the adapter. onDismiss
 * detaches the adapter and clears mAdapter, which is why every refresh checks it for null.
 */
package com.alvaza.browser.web.tabpreview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.r0_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.alvaza.browser.common.popup.core.AttachPopupView;
import com.alvaza.browser.common.popup.impl.ConfirmPopupView;
import com.alvaza.browser.launcher3.Launcher;
import com.dahai.browser.R;

import app.files.ThreadUtils;
import app.popup.PopupInfo;
import app.popup.anim.ConfirmListener;
import app.tabs.ui.DeferredAction;
import app.tabs.ui.TabListAdapter;

import app.popup.anim.PopupAnimation;

import display.DensityUtils;

public class TabBottomPopup extends AttachPopupView {

    public Context context;
    public RecyclerView mRecyclerView;
    /**
     * Null after onDismiss; every use checks for that.
     */
    public TabListAdapter mAdapter;

    public TabBottomPopup(Launcher launcher) {
        super(launcher);
        this.context = launcher;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.layout_tab_dialog;
    }

    @Override
    public int getMaxHeight() {

        // Caps the popup at 85% of screen height, e.g. a 2000 px screen gives 1700.
        return (int) (DensityUtils.getScreenHeight(getContext())*.85f);
    }



    @Override
    public final void onCreate() {
        super.onCreate();
        LinearLayout linearLayout = findViewById(R.id.tab_dialog_layout);

        mRecyclerView = findViewById(R.id.tab_list_recyclerview);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));

        mAdapter = new TabListAdapter(getActivity(),this);
        mRecyclerView.setAdapter(mAdapter);


        // Makes each fling settle on exactly one tab page.
        new PagerSnapHelper().attachToRecyclerView(mRecyclerView);

        // Opens the list on the current tab rather than the first one.
        mRecyclerView.scrollToPosition(Launcher.currentIndex);



        findViewById(R.id.close_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Launcher.closeLeftTabs();
                if (mAdapter != null)
                    mAdapter.notifyDataSetChanged();
            }
        });

        findViewById(R.id.close_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Launcher.closeRightTabs();
                if (mAdapter != null)
                    mAdapter.notifyDataSetChanged();
            }
        });

        findViewById(R.id.close_other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing both sides leaves only the current tab. The popup is then dismissed
                // before the adapter refresh runs.
                Launcher.closeLeftTabs();
                Launcher.closeRightTabs();
                Launcher.onTabsClosed();
                Launcher.tabManager.refresh();
                dismiss();
                if (mAdapter != null)
                    mAdapter.notifyDataSetChanged();
            }
        });

        findViewById(R.id.close_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm dialog gets its own PopupInfo rather than sharing this popup's.
                PopupInfo popupInfo = new PopupInfo();
                popupInfo.isTouchThrough = true;
                popupInfo.autoOpenSoftInput = true;
                popupInfo.popupPosition = PopupAnimation.NoAnimation;
                String title = "";
                String content = context.getString(R.string.close_all_window_hint);
                String cancel =  context.getString(R.string.cancel);
                String confirm = context.getString(R.string.confirm_btn);
                ConfirmListener confirmListener = new ConfirmListener() {
                    @Override
                    public final void onConfirm() {
                        // The confirmed action is handed to a background thread, with this
                        // ConfirmListener as its argument.
                        ThreadUtils.runInBackground(new r0_2(22, this));
                    }
                };
                ConfirmPopupView confirmPopupView = new ConfirmPopupView(getContext(), 0);
                confirmPopupView.setTitleContent(title, content, null);
                confirmPopupView.cancelText = cancel;
                confirmPopupView.confirmText = confirm;
                confirmPopupView.cancelListener = null;
                confirmPopupView.confirmListener = confirmListener;
                confirmPopupView.hideCancel = false;
                confirmPopupView.popupInfo = popupInfo;
                confirmPopupView.show();
            }
        });

        // Using TabPopupRefresher means the DeferredAction gets a listener whose getOwner returns
        // this popup.
        findViewById(R.id.reopen_closed).setOnClickListener(new TabPopupRefresher() {
            @Override
            public void onClick(View v) {
                Launcher.instance.reopenClosedTabs(3,true);
                // The follow-up runs on the main thread after the reopen call returns.
                ThreadUtils.runOnMainThread(new DeferredAction(0, this));
            }
        });
        findViewById(R.id.mute_all).setOnClickListener( new MuteAllClickListener());
    }

    /**
     * A click listener of this popup that hands it on for refreshing its list.
     */
    public abstract class TabPopupRefresher implements View.OnClickListener {
        public TabBottomPopup getOwner() {
            return TabBottomPopup.this;
        }
    }

    @Override
    public final void onDismiss() {
        super.onDismiss();
        // Detaching the adapter and layout manager drops the RecyclerView's hold on them. While
        // mAdapter stays null, onShow's refresh does nothing.
        mRecyclerView.setAdapter(null);
        mRecyclerView.setLayoutManager(null);
        mAdapter = null;
    }

    @Override
    public final void onShow() {
        super.onShow();
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }


    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // Same rule as the settings menu: with no target view it returns false, and a y at or
        // below the target rect's top dismisses the popup.
        super.dispatchTouchEvent(ev);
        float x = ev.getX();
        float y = ev.getY();
        View view = this.popupInfo.targetView;
        if (view == null) {
            return false;
        }
        if (y >= this.popupInfo.getTargetRect().top) {// 点击区域在弹窗外部
            dismiss();
            return false;
        }
        return true;

    }
}
