/*
 * Window-insets listener for a ViewPager that first applies the incoming insets to the pager
 * itself and then hands the result to every page. Each page gets the same insets, not ones already
 * reduced by earlier pages. Their results are folded side by side into a reused Rect by taking the
 * minimum, and the returned insets carry those values.
 */
package app.pager;

import android.graphics.Rect;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public final class PagerInsetsListener implements OnApplyWindowInsetsListener {
	public final ViewPager pager;
	/**
	 * This Rect is reused across calls instead of being allocated on each dispatch, so its values
	 * only matter within one call.
	 */
	public final Rect rect;

	public PagerInsetsListener(ViewPager viewPager) {
		pager = viewPager;
		rect = new Rect();
	}

	@Override
	public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insetsCompat) {
		WindowInsetsCompat compat = ViewCompat.onApplyWindowInsets(view, insetsCompat);
		// When the result is consumed, it is returned unchanged and no page receives it.
		if (compat.isConsumed()) {
			return compat;
		}
		Rect rect = this.rect;
		rect.left = compat.getSystemWindowInsetLeft();
		rect.top = compat.getSystemWindowInsetTop();
		rect.right = compat.getSystemWindowInsetRight();
		rect.bottom = compat.getSystemWindowInsetBottom();
		// Dispatch to every page and keep the smallest inset on each side
		int childCount = pager.getChildCount();
		for (int i = 0; i < childCount; ++i) {
			WindowInsetsCompat compat1 = ViewCompat.dispatchApplyWindowInsets(pager.getChildAt(i), compat);
			// For example, a pager top inset of 24 with one page returning top 0 gives 0. A side
			// consumed by any page therefore counts as consumed for the parent.
			rect.left = Math.min(compat1.getSystemWindowInsetLeft(), rect.left);
			rect.top = Math.min(compat1.getSystemWindowInsetTop(), rect.top);
			rect.right = Math.min(compat1.getSystemWindowInsetRight(), rect.right);
			rect.bottom = Math.min(compat1.getSystemWindowInsetBottom(), rect.bottom);
		}
		return compat.replaceSystemWindowInsets(rect.left, rect.top, rect.right, rect.bottom);
	}
}
