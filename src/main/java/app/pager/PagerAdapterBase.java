/*
 * Abstract base for a pager adapter: subclasses must supply the page count and the view-to-object
 * matching. They must also override item creation and removal, which throw
 * UnsupportedOperationException by default.
 */
package app.pager;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapterBase {

	/**
	 * This field is final, so the observable is never replaced. The single observer field is
	 * separate and stays null until it is assigned.
	 */
	public final DataSetObservable dataSetObservable = new DataSetObservable();
	public DataSetObserver dataSetObserver;

	public abstract boolean isViewFromObject(View view, Object object);

	public abstract int getCount();

	public void destroyItem(ViewGroup viewGroup, Object object) {
		throw new UnsupportedOperationException("Required method destroyItem was not overridden");
	}

	public Object instantiateItem(ViewGroup viewGroup) {
		throw new UnsupportedOperationException("Required method instantiateItem was not overridden");
	}

	public int getItemPosition() {
		return -1;
	}

	public CharSequence getPageTitle(int position) {
		return null;
	}
}
