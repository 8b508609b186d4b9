/*
 * Wraps a MaterialCardView in shape drawables and keeps them in sync. The constructor reads the
 * corner radius from the card's attributes and pushes one ShapeAppearanceModel into the background
 * shape, the shadow shape and, once it exists, the ripple shape. createLayer stacks the ripple,
 * shadow and checked icon into a LayerDrawable. maxCornerInset drives both updateContentPadding
 * and wrapWithInsets, so changes to corner treatments or to the compat-padding flags shift the
 * content padding and the background and foreground insets together.
 */
package card;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;

import androidx.activity.CornerTreatment;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import b0.DrawableCompat;

import com.dahai.browser.R;
import com.google.android.material.card.MaterialCardView;

import app.ripple.RippleUtils;

import app.shape.MaterialShapeDrawable;
import app.shape.RoundedCornerTreatment;
import app.shape.RoundedEdgeTreatment;
import app.shape.ShapeAppearanceModel;

public final class CardViewHelper {

  /**
   * Used to measure how far a rounded corner's arc lies inward from the square corner, taken along
   * the 45 degree diagonal.
   */
  public static final double COS_45 = Math.cos(Math.toRadians(45.0));

  public final Rect contentPadding = new Rect();

  @NonNull
  public final MaterialCardView card;

  @NonNull
  public final MaterialShapeDrawable shape;
  @NonNull
  public final MaterialShapeDrawable shadowShape;

  @Nullable
  public ColorStateList strokeColor;
  public int strokeWidth;
  public int padding;
  public int margin;

  @Nullable
  public RippleDrawable rippleDrawable;
  @Nullable public MaterialShapeDrawable rippleShape;

  @NonNull
  public ShapeAppearanceModel shapeAppearance;
  @Nullable public Drawable foreground;

  @Nullable public Drawable checkedIcon;
  @Nullable public ColorStateList checkedIconTint;
  @Nullable public LayerDrawable layerDrawable;
  @Nullable public ColorStateList rippleColor;

  public boolean pendingUpdate;
  /**
   * Example: a rounded corner of radius 8 gives 8 * (1 - 0.7071) ≈ 2.34, and a rounded edge of
   * radius 8 gives 4. Any other treatment, including null (instanceof is false for it), gives 0.
   */
  public static float edgeInset(CornerTreatment treatment, float radius) {
    if (treatment instanceof RoundedCornerTreatment) {
      // inset of the rounded corner at 45 degrees
      return (float) (radius * (1 - COS_45));
    } else if (treatment instanceof RoundedEdgeTreatment) {
      return radius / 2;
    }
    return 0;
  }

  public CardViewHelper(MaterialCardView card, AttributeSet attrs, int defStyleAttr) {
    this.card = card;

    shape = new MaterialShapeDrawable(card.getContext(), attrs, defStyleAttr, R.style.Widget_MaterialComponents_CardView);
    shape.initializeElevationOverlay(card.getContext());
    shape.setDefaultShadowColor();

    ShapeAppearanceModel shapeAppearanceModel = shape.drawableState.shapeAppearanceModel;
    ShapeAppearanceModel.Builder shapeAppearanceBuilder = new ShapeAppearanceModel.Builder(shapeAppearanceModel);

    TypedArray a =
        card.getContext().obtainStyledAttributes(attrs, CornerTreatment.CARD_VIEW_ATTRS, defStyleAttr, R.style.CardView);
    // corner radius
    if (a.hasValue(3)) {
      shapeAppearanceBuilder.setAllCornerSizes( a.getDimension(3, 0));
    }
    // Created before setShapeAppearance is called, so that call gives the shadow the same shape
    // model as the background.
    shadowShape = new MaterialShapeDrawable();
    setShapeAppearance(new ShapeAppearanceModel(shapeAppearanceBuilder));
    // Recycled only after the radius has been read and applied.
    a.recycle();
  }

  /**
   * Builds the ripple and the layer on the first call and caches them, so later calls return the
   * same LayerDrawable. Its layers are ripple, shadow and checked icon, which puts the icon at
   * index 2.
   */
  public LayerDrawable createLayer() {
    if (rippleDrawable == null) {
      rippleShape = new MaterialShapeDrawable(shapeAppearance);

      int[] color = RippleUtils.PRESSED_STATE;
      {
        rippleDrawable = new RippleDrawable(rippleColor, null, rippleShape);
      }
    }

    if (layerDrawable == null) {
      layerDrawable =
          new LayerDrawable(new Drawable[] {rippleDrawable, shadowShape, checkedIcon});
      // the id lets setCheckedIcon replace this layer
      layerDrawable.setId(2, R.id.mtrl_card_checked_layer_id);
    }

    return layerDrawable;
  }

  public boolean shouldApplyPadding() {
    // Padding for the corners applies only when the card prevents corner overlap, uses compat
    // padding and has a round-rect shape.
    return card.getPreventCornerOverlap() && shape.isRoundRect() && card.getUseCompatPadding();
  }

  /**
   * Returns the largest inset of the four corners. The top-left corner uses its resolved size, and
   * the other three are resolved against the current bounds, so the result depends on bounds
   * already being set.
   */
  public float maxCornerInset() {
    float maxInset = edgeInset(shapeAppearance.topLeftCorner, shape.getTopLeftCornerResolvedSize());
    maxInset = Math.max(maxInset, edgeInset(shapeAppearance.topRightCorner,
        shape.drawableState.shapeAppearanceModel.topRightCornerSize.getCornerSize(shape.getBoundsAsRectF())));
    maxInset = Math.max(maxInset, edgeInset(shapeAppearance.bottomRightCorner,
        shape.drawableState.shapeAppearanceModel.bottomRightCornerSize.getCornerSize(shape.getBoundsAsRectF())));
    maxInset = Math.max(maxInset, edgeInset(shapeAppearance.bottomLeftCorner,
        shape.drawableState.shapeAppearanceModel.bottomLeftCornerSize.getCornerSize(shape.getBoundsAsRectF())));
    return maxInset;
  }

  public void updateContentPadding() {
    // Example: corners of radius 8 with all three flags on give an inset of 2.34, minus (1 -
    // 0.7071) * 8 = 2.34 for a card radius of 8, so the padding is 0. The cast to int then
    // truncates any fraction.
    int hPadding = (int) ((((card.getPreventCornerOverlap() && !shape.isRoundRect()) || shouldApplyPadding())
        ? maxCornerInset()
        : 0)
        - (card.getPreventCornerOverlap() && card.getUseCompatPadding()
        ? (float) ((1 - COS_45) * card.getCardViewRadius())
        : 0));
    card.mContentPadding.set(hPadding + contentPadding.left, hPadding + contentPadding.top, hPadding + contentPadding.right, hPadding + contentPadding.bottom);
    // Runs after mContentPadding is set, so the delegate sees the new values.
    CardView.IMPL.updatePadding(card.mCardViewDelegate);
  }

  public boolean backgroundOverridden = false;

  public void updateBackground() {
    // Once a custom background is set it is kept, but the foreground is still re-wrapped on every
    // call.
    if (!backgroundOverridden) {
      card.setBackgroundInternal(wrapWithInsets(shape));
    }
    card.setForeground(wrapWithInsets(foreground));
  }

  @NonNull
  public CardInsetDrawable wrapWithInsets(@Nullable Drawable drawable) {
    int vInset = 0;
    int hInset = 0;
    // Without compat padding both insets stay 0. Example: a max elevation of 4 with no corner
    // padding gives ceil(6) = 6 vertically and 4 horizontally.
    if (card.getUseCompatPadding()) {
      vInset =
          (int) Math.ceil((card.getMaxCardElevation() * 1.5f + (shouldApplyPadding() ? maxCornerInset() : 0)));
      hInset = (int) Math.ceil((card.getMaxCardElevation() + (shouldApplyPadding() ? maxCornerInset() : 0)));
    }
    return new CardInsetDrawable(drawable, hInset, vInset, hInset, vInset);
  }

  public void setCheckedIcon(@Nullable Drawable checkedIcon) {
    this.checkedIcon = checkedIcon;
    if (checkedIcon != null) {
      // mutate lets the tint and alpha changes stay on this icon instead of reaching other
      // drawables that share its state.
      this.checkedIcon = checkedIcon.mutate();
      DrawableCompat.setTintList(this.checkedIcon, checkedIconTint);
      boolean checked = card.isChecked();
      Drawable icon = this.checkedIcon;
      if (icon != null) {
        // The icon stays in the layer, and its alpha shows it when the card is checked and hides
        // it otherwise.
        icon.setAlpha(checked ? 255 : 0);
      }
    }
    // The layer exists only after createLayer has run. Before that the icon is just stored, and
    // createLayer picks it up.
    if (layerDrawable != null) {
      layerDrawable.setDrawableByLayerId(R.id.mtrl_card_checked_layer_id, this.checkedIcon);
    }
  }

  public void setShapeAppearance(@NonNull ShapeAppearanceModel shapeAppearance) {
    this.shapeAppearance = shapeAppearance;

    shape.setShapeAppearanceModel(shapeAppearance);
    // Bitmap shadow drawing is switched on only for shapes that are not round rects.
    shape.shadowBitmapDrawingEnabled = !shape.isRoundRect();

    if (shadowShape != null) {
      shadowShape.setShapeAppearanceModel(shapeAppearance);
    }

    // rippleShape stays null until createLayer runs, which is why the constructor's call skips it.
    if (rippleShape != null) {
      rippleShape.setShapeAppearanceModel(shapeAppearance);
    }
  }
}
