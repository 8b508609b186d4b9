package app.pager;

import android.graphics.Rect;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import app.ui.window.c0_2;
import app.ui.window.r0_2;
import app.ui.window.s_2;

public final class PagerInsetsListener implements s_2 {
	public final ViewPager pager;
	public final Rect rect;

	public PagerInsetsListener(ViewPager viewPager) {
		pager = viewPager;
		rect = new Rect();
	}

	@Override
	public final r0_2 a(View view, r0_2 insetsCompat) {
		r0_2 compat = c0_2.h(view, insetsCompat);
		// When k() holds on the result, it is returned unchanged and no page receives it.
		if (compat.a.k()) {
			return compat;
		}
		// The rect field is reused on every call. It starts from the pager's own insets, and each
		// page can only lower a side.
		Rect rect = this.rect;
		rect.left = compat.b();
		rect.top = compat.d();
		rect.right = compat.c();
		rect.bottom = compat.a();
		// Dispatch to every page and keep the smallest inset on each side
		int childCount = pager.getChildCount();
		for (int i = 0; i < childCount; ++i) {
			r0_2 compat1 = c0_2.b(pager.getChildAt(i), compat);
			rect.left = Math.min(compat1.b(), rect.left);
			rect.top = Math.min(compat1.d(), rect.top);
			rect.right = Math.min(compat1.c(), rect.right);
			rect.bottom = Math.min(compat1.a(), rect.bottom);
		}
		return compat.f(rect.left, rect.top, rect.right, rect.bottom);
	}
}
