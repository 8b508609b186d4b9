/*
 * RecyclerView adapter that binds its own copy of a ScreenItem list to rows. Each row's look comes
 * from display settings read off the owning ScreenNavPopupView: colors, sizes, the show flags and
 * background unification. selectedIndex marks one row, which gets a tinted border and a slightly
 * larger icon. Each bind attaches a ScreenPageClickListener, which moves the workspace to that
 * page and changes the selection. Setting changes reach the screen only after notifyDataSetChanged
 * rebinds the rows.
 */
package app.screen;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.files.StringUtils;
import app.files.ViewUtils;
import app.color.ColorSwatch;

import de.hdodenhof.circleimageview.CircleImageView;
import com.alvaza.browser.common.view.FontIconView;
import com.alvaza.browser.common.view.StrokeTextView;
import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.screen.ScreenNavPopupView;
import com.dahai.browser.R;

import java.util.ArrayList;

public final class ScreenNavAdapter extends RecyclerView.Adapter {
    /**
     * Filled by copying the constructor's list, so later changes to the caller's list are not seen
     * here.
     */
    public ArrayList<ScreenItem> items = new ArrayList<>();
    public ScreenNavPopupView navPopup;
    /**
     * Position of the highlighted row; starts at 0, the first screen.
     */
    public int selectedIndex = 0;

    public ScreenNavAdapter(ScreenNavPopupView screenNavPopupView, ArrayList<ScreenItem> arrayList) {
        this.navPopup = screenNavPopupView;
        this.items.clear();
        this.items.addAll(arrayList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    @SuppressLint({"RecyclerView"})
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        ScreenViewHolder screenViewHolder = (ScreenViewHolder) viewHolder;
        final ScreenItem screenItem = (ScreenItem) this.items.get(i);
        screenViewHolder.getClass();
        int fillColor = 0;
        // The selected row gets the border drawable tinted with selectedBorderColor. Its fill is
        // the item's color, or 0 (fully transparent) when backgrounds are unified.
        if (this.selectedIndex == i) {
            screenViewHolder.container.setBackgroundResource(R.drawable.screen_nav_item_border);
            ViewUtils.setStrokeColor(this.navPopup.selectedBorderColor.hex, screenViewHolder.container);
            Drawable background = screenViewHolder.container.getBackground();
            // The fill is set only when the border resource yields a GradientDrawable; otherwise
            // the drawable keeps its own fill.
            if (background instanceof GradientDrawable) {
                if (!this.navPopup.unifyBackground) {
                    fillColor = screenItem.bgColor.hex;
                }
                ((GradientDrawable) background).setColor(fillColor);
            }
        } else if (this.navPopup.unifyBackground) {
            screenViewHolder.container.setBackground(null);
        } else {
            screenViewHolder.container.setBackgroundColor(screenItem.bgColor.hex);
        }
        final ScreenItem screenItem2 = (ScreenItem) this.items.get(i);
        // Text contrast is judged against the color the row sits on: the popup's shared background
        // when unified, otherwise the item's own swatch.
        final ColorSwatch colorSwatch = this.navPopup.unifyBackground ? this.navPopup.backgroundColor : screenItem2.bgColor;
        ScreenNavPopupView screenNavPopupView = this.navPopup;
        if (!screenNavPopupView.showText) {
            screenViewHolder.labelView.setVisibility(View.GONE);
        } else {
            String str = screenItem2.name;
            // An unnamed screen gets a fallback label: the main-screen string at position 0,
            // otherwise the screen string plus a 1-based number. For example, position 2 gives the
            // screen string followed by 3.
            if (StringUtils.isEmpty(str)) {
                if (i == 0) {
                    str = Launcher.instance.getString(R.string.main_screen);
                } else {
                    StringBuilder sb = new StringBuilder();
                    sb.append(Launcher.instance.getString(R.string.screen));
                    sb.append(i + 1);
                    str = sb.toString();
                }
            }
            screenViewHolder.labelView.setText(str);
            if (screenNavPopupView.fontColorAuto) {
                ViewUtils.setReadableTextColor(screenViewHolder.labelView, colorSwatch.hex);
            } else {
                screenViewHolder.labelView.setTextColor(screenNavPopupView.fontColor.hex);
            }
            // If the text color ended up equal to the background, a 1-wide stroke outlines the
            // letters. On black (-16777216 is 0xFF000000) the stroke color is set to -1
            // (0xFFFFFFFF).
            if (colorSwatch.hex == screenViewHolder.labelView.getCurrentTextColor()) {
                screenViewHolder.labelView.setStrokeWidth(1);
                if (colorSwatch.hex == -16777216) {
                    screenViewHolder.labelView.setStrokeColor(-1);
                }
            } else {
                screenViewHolder.labelView.setStrokeWidth(0);
            }
            // When the desk background option is on and the launcher is on the desktop, the
            // contrast result above is overridden: no stroke, and the fixed fontColor.
            if (this.navPopup.useDeskBackground) {
                Launcher.instance.getClass();
                if (Launcher.isOnDesktop()) {
                    screenViewHolder.labelView.setStrokeWidth(0);
                    screenViewHolder.labelView.setTextColor(this.navPopup.fontColor.hex);
                }
            }
            screenViewHolder.labelView.setTextSize((float) this.navPopup.fontSize);
            screenViewHolder.labelView.setVisibility(View.VISIBLE);
        }
        final ScreenItem screenItem3 = (ScreenItem) this.items.get(i);
        View iconView = screenViewHolder.iconView;
        // If the inflated layout has no font icon view, all icon handling is skipped, including
        // the image view.
        if (iconView != null) {
            if (this.navPopup.showIcon) {
                // the selected item's icon is drawn slightly larger to fit inside its border
                int border = this.selectedIndex == i ? 2 : 0;
                if (screenItem3.iconFromCrop) {
                    iconView.setVisibility(View.GONE);
                    // A cropped image is sized in proportion to the font icon: iconSize times
                    // 28/11, plus the border, in dp. For example, iconSize 11 on the selected row
                    // gives 28 + 2 = 30 dp before conversion to pixels.
                    int size = ViewUtils.dpToPx(this.navPopup.iconSize * 1.0f / 11.0f * 28.0f + border);
                    screenViewHolder.circleIconView.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                    screenViewHolder.circleIconView.setVisibility(View.VISIBLE);
                    // Circular cropping is turned off unless the item asks for a circle.
                    screenViewHolder.circleIconView.setDisableCircularTransformation(!screenItem3.iconCircle);
                    Launcher launcher = Launcher.instance;
                    CircleImageView circleIconView = screenViewHolder.circleIconView;
                    launcher.getClass();
                    Launcher.loadScreenIcon(circleIconView, screenItem3);
                } else {
                    screenViewHolder.circleIconView.setVisibility(View.GONE);
                    screenViewHolder.iconView.setVisibility(View.VISIBLE);
                    screenViewHolder.iconView.setTextByUnicode(screenItem3.iconName);
                    screenViewHolder.iconView.setTextColor(this.navPopup.iconColor.hex);
                    // A font icon uses iconSize plus the border in dp, converted to pixels. It is
                    // applied with the pixel unit so the size is not scaled a second time.
                    int size = ViewUtils.dpToPx(this.navPopup.iconSize + border);
                    screenViewHolder.iconView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                }
                // Both views are mirrored, the hidden one too, so a recycled holder that switches
                // icon type does not keep a stale flip.
                screenViewHolder.iconView.setScaleX(screenItem3.iconFlipHorizontal ? -1.0f : 1.0f);
                screenViewHolder.circleIconView.setScaleX(screenItem3.iconFlipHorizontal ? -1.0f : 1.0f);
            } else {
                iconView.setVisibility(View.GONE);
                screenViewHolder.circleIconView.setVisibility(View.GONE);
            }
        }
        // A new listener is created on each bind so that it captures this row's current position.
        screenViewHolder.container.setOnClickListener(new ScreenPageClickListener(this, i));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated without attaching to the parent, because the RecyclerView adds the view itself.
        return new ScreenViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.screen_item, viewGroup, false));
    }

    /**
     * Caches the four child views of one row so each bind avoids repeated findViewById lookups.
     */
    public static final class ScreenViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout container;
        public CircleImageView circleIconView;
        public FontIconView iconView;
        public StrokeTextView labelView;

        @SuppressLint({"ResourceAsColor"})
        public ScreenViewHolder(View view) {
            super(view);
            this.container = (LinearLayout) view.findViewById(R.id.screen_item);
            this.iconView = (FontIconView) view.findViewById(R.id.ic_screen);
            this.circleIconView = (CircleImageView) view.findViewById(R.id.img_screen);
            this.labelView = (StrokeTextView) view.findViewById(R.id.screen_name);
        }
    }
}
