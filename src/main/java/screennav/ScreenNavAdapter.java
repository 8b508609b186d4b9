/*
 * Adapter for the screen navigator settings' preview list. It copies the screen items at
 * construction and draws each row from the owning popup's current options (background unify,
 * colors, font and icon sizes, show flags) combined with the item's own values. The row at
 * selectedIndex gets a bordered background. Each row's click listener carries its position, so a
 * tap can change the selection. Option changes only show once the rows are bound again.
 */
package screennav;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.color.ColorSwatch;
import app.files.ViewUtils;
import app.screen.ScreenItem;
import app.screen.ScreenNavAdapter.ScreenViewHolder;
import app.screen.ScreenSelectClickListener;

import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.screen.ScreenNavSettingPopup;
import com.dahai.browser.R;

import java.util.ArrayList;

/**
 * Preview list of the screen navigator settings: rows drawn with the popup's current options; a
 * tap selects the screen whose name and icon the popup edits.
 */
public final class ScreenNavAdapter extends RecyclerView.Adapter<ScreenViewHolder> {
    /**
     * A copy of the list given at construction; later changes to the caller's list are not seen
     * here.
     */
    public final ArrayList<ScreenItem> items = new ArrayList<>();
    public final ScreenNavSettingPopup owner;
    /**
     * Index into items of the row drawn with the selection border; it starts at the first screen.
     */
    public int selectedIndex = 0;

    public ScreenNavAdapter(ScreenNavSettingPopup popup, ArrayList<ScreenItem> list) {
        this.owner = popup;
        items.addAll(list);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ScreenViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ScreenViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.screen_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ScreenViewHolder holder, final int position) {
        ScreenItem item = items.get(position);
        // With bgUnify set, every row takes the popup's navigator color for automatic text
        // contrast, even though unselected unified rows draw a transparent background.
        ColorSwatch bg = owner.bgUnify ? owner.screenNavBgColor : item.bgColor;
        if (position == selectedIndex) {
            // The selected row swaps its fill for the border drawable and recolors only the
            // stroke, so it shows no item background color.
            holder.container.setBackgroundResource(R.drawable.screen_nav_item_border);
            ViewUtils.setStrokeColor(owner.selectedBorderColor.hex, holder.container);
        } else {
            holder.container.setBackgroundColor(owner.bgUnify ? Color.TRANSPARENT : item.bgColor.hex);
        }
        // disableText / disableIcon hold the "show" options (saved as screenNavDisTxt / DisIcon).
        holder.labelView.setVisibility(owner.disableText ? View.VISIBLE : View.GONE);
        holder.labelView.setText(item.name);
        holder.labelView.setTextSize(owner.fontSize);
        if (owner.fontColorAuto) {
            ViewUtils.setReadableTextColor(holder.labelView, bg.hex);
        } else {
            holder.labelView.setTextColor(owner.fontColor.hex);
        }
        // With icons shown, a crop-made icon uses the circle image view and any other icon uses
        // the glyph view. With icons hidden, both views are GONE.
        boolean cropped = owner.disableIcon && item.iconFromCrop;
        holder.iconView.setVisibility(owner.disableIcon && !item.iconFromCrop ? View.VISIBLE : View.GONE);
        holder.circleIconView.setVisibility(cropped ? View.VISIBLE : View.GONE);
        if (cropped) {
            // A false iconCircle turns off the circular mask, so the cropped icon is drawn square.
            holder.circleIconView.setDisableCircularTransformation(!item.iconCircle);
            Launcher.loadScreenIcon(holder.circleIconView, item);
        } else {
            // The glyph view is filled even when icons are hidden, so showing them later only
            // needs a visibility change.
            holder.iconView.setTextByUnicode(item.iconName);
            holder.iconView.setTextColor(owner.iconColor.hex);
            // iconSize is in dp, so it is converted to pixels to match the px unit passed here.
            holder.iconView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.dpToPx(owner.iconSize));
        }
        // Both views are mirrored, so the flip setting applies to whichever one is visible.
        holder.iconView.setScaleX(item.iconFlipHorizontal ? -1.0f : 1.0f);
        holder.circleIconView.setScaleX(item.iconFlipHorizontal ? -1.0f : 1.0f);
        // A new listener holding this position is set on every bind, so a recycled row reports its
        // current position.
        holder.container.setOnClickListener(new ScreenSelectClickListener(this, position));
    }
}
