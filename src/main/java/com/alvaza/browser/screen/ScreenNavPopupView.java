/*
 * Shows a drawer popup that lists the launcher's screens, styled from saved preferences. The
 * constructor reads those preferences and builds the list adapter, marking the workspace's current
 * page as selected. onCreate then finds the views and attaches that adapter, so navLayout and
 * recyclerView stay null until it has run. Touches that land outside the navigation panel close
 * the popup, and the settings button opens the screen-navigation settings before closing it. The
 * background setters restyle the panel once it exists.
 */
package com.alvaza.browser.screen;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.LauncherFlags;
import com.alvaza.browser.common.popup.core.DrawerPopupView;
import com.alvaza.browser.launcher3.Launcher;
import com.dahai.browser.R;

import java.util.ArrayList;

import app.color.ColorPalette;
import app.color.ColorSwatch;

import app.popup.anim.PopupAlignment;

import app.screen.ScreenNavAdapter;

import display.DensityUtils;

public class ScreenNavPopupView extends DrawerPopupView {
    public ScreenNavAdapter adapter;
    public LinearLayout navLayout;
    public RecyclerView recyclerView;
    public boolean showIcon = true;
    public boolean showText = true;
    public int fontSize = 11;
    public ColorSwatch fontColor = ColorSwatch.ofHex(0xFFF20C00);
    public boolean fontColorAuto = true;
    public int iconSize = 11;
    public ColorSwatch iconColor = ColorPalette.findByHex(0xFFF20C00);
    public boolean unifyBackground = true;
    public boolean useDeskBackground = true;
    public ColorSwatch backgroundColor = ColorSwatch.ofHex(0xFFFFFFFF);
    public ColorSwatch selectedBorderColor = ColorPalette.findByHex(0xFFF20C00);
    public SharedPreferences sp;

    /**
     * Each setting falls back to the same default as its field initializer when the key is absent,
     * so a first launch gives the same look as the initializers.
     */
    public ScreenNavPopupView(Context context, ArrayList list) {
        super(context);
        sp = LauncherFlags.getPrefs();
        sp.getBoolean("screenNavPopLeft", true);
        sp.getBoolean("screenNavPopRight", false);
        showIcon = sp.getBoolean("screenNavDisIcon", true);
        showText = sp.getBoolean("screenNavDisTxt", true);
        fontColorAuto = sp.getBoolean("fontColorAuto", true);
        fontSize = sp.getInt("fontSize", 11);
        fontColor = ColorSwatch.parseOrDefault(0xFFF20C00, sp.getString("fontColor", null));
        iconSize = sp.getInt("iconSize", 11);
        iconColor = ColorSwatch.parseOrDefault(0xFFF20C00, sp.getString("iconColor", null));
        unifyBackground = sp.getBoolean("isScreenNavBgUnify", true);
        useDeskBackground = sp.getBoolean("isScreenNavDeskBg", true);
        backgroundColor = ColorSwatch.parseOrDefault(0xFFFFFFFF, sp.getString("screenNavBgColor", null));
        selectedBorderColor = ColorSwatch.parseOrDefault(0xFFF20C00, sp.getString("selectedBorderColor", null));
        adapter = new ScreenNavAdapter(this, list);
        // The page open on the workspace when the popup is built becomes the highlighted row.
        adapter.selectedIndex = Launcher.instance.workspace.getCurrentPage();
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // The event goes to super first, so child views such as list rows and the settings button
        // still receive it before the bounds check.
        super.dispatchTouchEvent(ev);
        float x = ev.getX();
        float y = ev.getY();
        if (popupInfo == null) return false;
        {
            //点击在导航区域之外时关闭弹窗
            float screenWidth = DensityUtils.getScreenWidth(getContext());
            // For any alignment other than Left, the panel is treated as pinned to the right
            // screen edge. For example, a 1080-pixel-wide screen with a 300-pixel panel accepts x
            // from 780 to 1080, and a tap at x=500 dismisses the popup.
            float left = popupInfo.callback != PopupAlignment.Left ?
                    (screenWidth - navLayout.getWidth()) :
                    navLayout.getLeft();
            float top = navLayout.getTop();
            float right = popupInfo.callback == PopupAlignment.Left ?
                    navLayout.getRight() :
                    screenWidth;
            float bottom = navLayout.getBottom();
            boolean isInRect = (x >= left && x <= right) && (y >= top && y <= bottom);
            // Returning false after dismissing reports the touch as not consumed.
            if (!isInRect) {
                dismiss();
                return false;
            }
        }
        return true;
    }

    /**
     * These getters read navLayout directly, so they must not be called before onCreate.
     */
    public int getScreenNavLayoutHeight() {
        return navLayout.getHeight();
    }

    public int getScreenNavLayoutLeft() {
        return navLayout.getLeft();
    }

    public int getScreenNavLayoutTop() {
        return navLayout.getTop();
    }

    public int getScreenNavLayoutWidth() {
        return navLayout.getWidth();
    }

    public final void setScreenNavBackground(Bitmap bitmap, float luminance) {
        if (navLayout == null) return;
        // A null bitmap leaves the panel transparent and skips the luminance refresh.
        if (bitmap == null) {
            navLayout.setBackgroundColor(0);
        } else {
            Drawable bg = new BitmapDrawable(getContext().getResources(), bitmap);
            navLayout.setBackground(bg);
            setAvgLuminance(luminance);
        }
    }

    /**
     * Swaps in the border drawable and then tints it. The cast relies on that resource producing a
     * GradientDrawable.
     */
    public final void applyBorderStyle() {
        if (navLayout != null) {
            navLayout.setBackgroundResource(R.drawable.screen_nav_popup_border);
            GradientDrawable bg =
                    (GradientDrawable) navLayout.getBackground();
            // When backgrounds are not unified, the fill is plain opaque white rather than the
            // saved colour.
            if (bg != null) bg.setColor(unifyBackground ? backgroundColor.hex : 0xFFFFFFFF);
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        ImageView ivSetting = findViewById(R.id.screen_nav_setting);
        navLayout = findViewById(R.id.screen_nav_layout);
        // When the desktop background is not used, the saved colour is applied at once. Otherwise
        // the panel waits for setScreenNavBackground.
        if (!useDeskBackground) {
            navLayout.setBackgroundColor(backgroundColor.hex);
        }
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(
                new LinearLayoutManager(getContext(), RecyclerView.VERTICAL,
                        false));
        ImageView setting = findViewById(R.id.screen_nav_setting);
        // The adapter was built in the constructor, so it already carries the selected index when
        // attached here.
        recyclerView.setAdapter(adapter);
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Launcher.instance.showScreenNavSettings();
                // The popup closes after the settings screen is requested, so the settings are not
                // left hidden behind the drawer.
                ScreenNavPopupView.this.dismiss();
            }
        });
    }

    /**
     * Only triggers a full rebind of the list rows. The adapter may be null if this is called
     * before the constructor has finished.
     */
    public void setAvgLuminance(float luminance) {
        if (adapter == null) {
            return;
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.screen_nav_drawer;
    }
}
