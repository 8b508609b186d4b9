/*
 * Shows a centered list of activities. Each row is labeled with the activity's label and its
 * application's label and shows the application's icon. activities must hold ActivityInfo objects
 * before onCreate, which rebuilds labels from them so that labels[i] matches activities[i]. In the
 * default item layout, tapping a row's text goes to ItemClickListener. Each row's check view
 * toggles a key, built from the package name and activity name, in pinnedSet through
 * PinToggleListener.
 */
package com.alvaza.browser.web.view;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.n_2;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.browser.common.popup.core.CenterPopupView;
import com.alvaza.browser.common.popup.widget.VerticalRecyclerView;
import com.alvaza.browser.launcher3.Launcher;
import com.dahai.browser.R;

import app.popup.anim.SelectListener;
import app.settings.ActivityWhiteList;

import java.util.ArrayList;

import s6.ItemViewHolder;
import s6.ListAdapter;

public class ActivityCenterListPopupView extends CenterPopupView {
    /**
     * Raw lists kept index-aligned: labels is rebuilt from activities on every onCreate, and
     * onBind reads activities at the row position.
     */
    public ArrayList labels = new ArrayList();
    public ArrayList activities = new ArrayList();
    public ActivityWhiteList pinnedSet;
    public RecyclerView recyclerView;
    public CharSequence titleText;
    public SelectListener selectionListener;
    public TextView titleView;
    public static final int DEFAULT_INDEX = 0;

    public ActivityCenterListPopupView(@NonNull Context context) {
        super(context);
        // A value of 0 in either id means the built-in layout: popup_center_impl_list for the
        // popup and popup_activity_center_adapter_item for the rows.
        this.bindLayoutId = 0;
        this.bindItemLayoutId = 0;
        this.addInnerContent();
        pinnedSet = new ActivityWhiteList();
    }

    @Override
    public int getImplLayoutId() {
        return this.bindLayoutId != 0 ? this.bindLayoutId : R.layout.popup_center_impl_list;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        this.recyclerView = (RecyclerView)this.findViewById(R.id.recyclerView);
        // Only a custom layout is given a layout manager in this method.
        if (this.bindLayoutId != 0) {
            this.recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext(), RecyclerView.VERTICAL, false));
        }

        this.titleView =  this.findViewById(R.id.tv_title);
        if (this.titleView != null) {
            if (TextUtils.isEmpty(this.titleText)) {
                this.titleView.setVisibility(View.GONE);
                // The divider is hidden along with an empty title only when the layout has a
                // divider; a title with text leaves it shown.
                if ((this.findViewById(R.id.xpopup_divider)) != null) {
                    this.findViewById(R.id.xpopup_divider).setVisibility(View.GONE);
                }
            } else {
                this.titleView.setText(this.titleText);
            }

        }



        // Clearing first keeps a second onCreate from appending duplicate labels.
        labels.clear();
        for (ActivityInfo info : (ArrayList<ActivityInfo>) activities) {

            String label =  n_2.v("{} - {}", info.loadLabel(Launcher.instance.getPackageManager()).toString(), info.applicationInfo.loadLabel(Launcher.instance.getPackageManager()).toString());
            labels.add(label);
        }
        ListAdapter<String> adapter = new ListAdapter<String>(this.bindItemLayoutId == 0 ? R.layout.popup_activity_center_adapter_item : this.bindItemLayoutId, this.labels) {
            @Override
            public void onBind(@NonNull ItemViewHolder holder, String s, int position)
            {


                holder.setText(s);

                ImageView imageView = (ImageView)holder.findView(R.id.iv_image);
                ActivityInfo info = (ActivityInfo) activities.get(position);
                Drawable icon;


                // The icon belongs to the whole application, so two activities of the same app
                // share it.
                icon = info.applicationInfo.loadIcon(Launcher.instance.getPackageManager());
                if (imageView != null)
                {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageDrawable(icon);
                }


                // Click wiring and text color apply only to the default item layout; a custom item
                // layout gets no row click here.
                if (ActivityCenterListPopupView.this.bindItemLayoutId == 0) {
                    TextView tv = (TextView)holder.findView(R.id.tv_text);
                    ActivityCenterListPopupView.this.popupInfo.getClass();
                    tv.setTextColor(ActivityCenterListPopupView.this.getResources().getColor(R.color._xpopup_dark_color));
                    tv.setOnClickListener(new ItemClickListener(ActivityCenterListPopupView.this, position));
                }
                String key = n_2.v("{}/{}", info.packageName, info.name);


                TextView chkView = (TextView) holder.findView(R.id.check_view);

                if (chkView != null)
                {
                    // Shows cancel_top for a pinned key and set_top otherwise.
                    chkView.setText(ActivityCenterListPopupView.this.getContext().getString(pinnedSet.contains(key)? R.string.cancel_top : R.string.set_top));
                    chkView.setOnClickListener(new PinToggleListener(ActivityCenterListPopupView.this, key, chkView));
                }
            }
        };
        this.recyclerView.setAdapter(adapter);
        this.applyTheme();
    }





    @Override
    public int getMaxWidth() {
        // A non-zero popupInfo.offsetX is used as the maximum width (e.g. 600 gives 600). A value
        // of 0 falls back to the parent's limit, and no popupInfo gives 0.
        return this.popupInfo == null ? 0 : (this.popupInfo.offsetX == 0 ? super.getMaxWidth() : this.popupInfo.offsetX);
    }



    @Override
    public final void applyDarkTheme() {
        super.applyDarkTheme();
        ((VerticalRecyclerView) recyclerView).setupDivider(true);
        titleView.setTextColor(getResources().getColor(R.color._xpopup_white_color));
        findViewById(R.id.xpopup_divider).setBackgroundColor(getResources().getColor(R.color._xpopup_list_dark_divider));
    }

    @Override
    public final void applyLightTheme() {
        super.applyLightTheme();
        ((VerticalRecyclerView) recyclerView).setupDivider(false);
        titleView.setTextColor(getResources().getColor(R.color._xpopup_dark_color));
        findViewById(R.id.xpopup_divider).setBackgroundColor(getResources().getColor(R.color._xpopup_list_divider));
    }

}
