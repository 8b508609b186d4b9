/*
 * Gives a chip view its outline from the chip's ChipDrawable. When the chip has no drawable, the
 * outline's alpha is set to zero, so the shadow drawn from it is fully transparent.
 */
package ui.chip;

import android.annotation.TargetApi;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipDrawable;

public final class ChipOutlineProvider extends ViewOutlineProvider {
    public final Chip chip;

    public ChipOutlineProvider(Chip chip) {
        this.chip = chip;
    }

    @Override
    @TargetApi(21)
    public final void getOutline(View view, Outline outline) {
        ChipDrawable delegate = (ChipDrawable) this.chip.getChipDrawable();
        if (delegate != null) {
            delegate.getOutline(outline);
        } else {
            outline.setAlpha(0.0f);
        }
    }
}
