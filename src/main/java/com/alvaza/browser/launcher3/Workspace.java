package com.alvaza.browser.launcher3;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.DropTarget;
import com.android.launcher3.Hotseat;
import com.android.launcher3.InvariantDeviceProfile;
import com.android.launcher3.LauncherState;
import com.android.launcher3.PagedView;
import com.android.launcher3.dragndrop.DragController;
import com.alvaza.browser.launcher3.folder.FolderIcon;
import com.alvaza.browser.search.widget.SearchBoxLayout;
import com.dahai.browser.R;

import java.util.List;

import app.files.ThreadUtils;
import app.files.ViewUtils;
import app.launcher.LauncherDispatcher;
import app.launcher.anim.Interpolators;
import app.launcher.anim.PendingAnimation;
import app.launcher.anim.PropertySetter;
import app.launcher.callback.LauncherCleanupTask;
import app.launcher.callback.WorkspaceDimensionUpdater;
import app.launcher.callback.WorkspaceIndexListener;
import app.launcher.callback.WorkspaceLayoutTask;
import app.launcher.overview.AnimationConfig;
import app.launcher.overview.ScaleAndTranslation;
import app.launcher.statemanager.StateManager;
import app.launcher2.GroupStateStore;
import app.launcher2.ItemSnapshot;
import app.launcher2.SearchWidgetManager;
import app.wallpaper.Live2dWallpaperLayerView;
import iteminfo.AppInfoSet;
import iteminfo.AppWidgetInfo;
import iteminfo.FolderItem;
import iteminfo.IconPackConfig;
import utils.DeferredExecutor;
import utils.IntArray;

/**
 * The home screens, one CellLayout page per screen id, and the hotseat under them: the model's
 * items are bound to them (ItemUpdater), a tap opens or launches an item, a long press drags it
 * (the desktop is the drop target of the cells) or, on an empty spot, shows the overview. The
 * pages follow the launcher's state; the web page covers them outside the desktop's states.
 * The multi-screen wallpaper layer (a model per page) lies beneath the pages; WallpaperManager2
 * switches it on in multi-screen mode.
 */
public class Workspace extends PagedView implements ItemSnapshot.ItemUpdater, DropTarget, StateManager.StateHandler,
        View.OnClickListener, View.OnLongClickListener {
    public static final int DEFAULT_PAGE = 0;
    // A dragged item this close to the side of the screen moves the pages on
    public static final int EDGE_SCROLL_DP = 20;

    /**
     * Evaluated on each item view with its item; true stops the walk there.
     */
    public interface ItemOperator {
        boolean evaluate(View view, IconPackConfig item);
    }

    /**
     * Visited with each item view and its item; true stops the walk there.
     */
    public interface ItemVisitor {
        boolean visit(View view, IconPackConfig item);
    }

    public static final class ShowViewRunnable implements Runnable {
        public final View view;
        public final Runnable runnable;

        public ShowViewRunnable(View view, Runnable runnable) {
            this.view = view;
            this.runnable = runnable;
        }

        /**
         * Makes the view visible before running the follow-up, so the follow-up already sees it shown.
         * Either field may be null.
         */
        @Override
        public final void run() {
            View view = this.view;
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
            Runnable runnable = this.runnable;
            if (runnable != null) {
                runnable.run();
            }
        }
    }

    public final Launcher launcher;
    public final WallpaperManager wallpaperManager;
    public DragController dragController;
    public Hotseat hotseat;
    public Live2dWallpaperLayerView live2dLayer;
    // The cell of the drop under way, and whether a drop waits for the items to be bound again
    public final int[] targetCell = new int[2];
    public boolean pendingDrop;
    // Run on the items once the pages stop moving
    public ItemOperator pendingOperator;
    public DeferredExecutor pendingBind;

    public Workspace(Context context, AttributeSet attrs) {
        super(context, attrs);
        launcher = Launcher.getLauncher(context);
        wallpaperManager = WallpaperManager.getInstance(context);
    }

    /**
     * Joins the drag controller, the drop bar and the state manager, and suggests the wallpaper's
     * size off the main thread.
     */
    public void setup(DragController dragController) {
        this.dragController = dragController;
        hotseat = launcher.hotseat;
        dragController.addDropTarget(this);
        dragController.addDropTarget((DropTarget) launcher.findViewById(R.id.drop_target_bar));
        launcher.stateManager.stateHandlers.add(this);
        ThreadUtils.runInBackground(new WorkspaceDimensionUpdater(this));
    }

    @Override
    public int getPageCount() {
        return getChildCount() - (live2dLayer != null ? 1 : 0);
    }

    public com.android.launcher3.pageindicators.WorkspacePageIndicator getPageIndicator() {
        return pageIndicator;
    }

    public int getNormalChildHeight() {
        return getPageCount() > 0 ? getPageAt(0).getMeasuredHeight() : getMeasuredHeight();
    }

    public CellLayout getScreenWithId(int screenId) {
        for (int i = 0; i < getPageCount(); i++) {
            CellLayout page = (CellLayout) getPageAt(i);
            if (page.screenId == screenId) {
                return page;
            }
        }
        return null;
    }

    /**
     * Moves to the page; transitionStarted shows it at once, else it scrolls there. then runs
     * after.
     */
    public void moveToPage(int page, boolean transitionStarted, Runnable then) {
        if (transitionStarted) {
            setCurrentPage(page);
        } else {
            snapToPage(page);
        }
        if (then != null) {
            then.run();
        }
    }

    // ---- items ----

    public void addInScreen(View child, int container, int screenId, int cellX, int cellY, int spanX, int spanY) {
        CellLayout layout = container == GroupStateStore.CONTAINER_HOTSEAT ? hotseat : getScreenWithId(screenId);
        if (layout != null) {
            layout.addViewToCellLayout(child, cellX, cellY, spanX, spanY);
        }
    }

    /**
     * The view of an item: its icon and title, or a folder's preview; a tap or long press on it
     * comes here.
     */
    public BubbleTextView createView(IconPackConfig item) {
        int iconSize = Math.round(InvariantDeviceProfile.INSTANCE.get(launcher).iconSizeDp * getResources().getDisplayMetrics().density);
        BubbleTextView view;
        if (item instanceof FolderItem) {
            FolderIcon icon = new FolderIcon(launcher, (FolderItem) item);
            icon.dragController = dragController;
            dragController.addDropTarget(icon);
            dragController.addDropTarget(icon.folder);
            icon.applyFromItem(item, icon.createPreview(iconSize), iconSize);
            view = icon;
        } else {
            view = new BubbleTextView(launcher);
            view.applyFromItem(item, getIcon((AppInfoSet) item), iconSize);
        }
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        return view;
    }

    /**
     * An app's own icon, or a web shortcut's icon resource (the default one when it names none).
     */
    public Drawable getIcon(AppInfoSet item) {
        if (item.intent != null) {
            try {
                return launcher.getPackageManager().getActivityIcon(item.intent);
            } catch (PackageManager.NameNotFoundException e) {
                return launcher.getPackageManager().getDefaultActivityIcon();
            }
        }
        int res = item.icon == null ? 0 : getResources().getIdentifier(item.icon, null, null);
        return getResources().getDrawable(res != 0 ? res : R.mipmap.web_logo, null);
    }

    public View mapOverItems(ItemOperator operator) {
        return mapOverItems((Object) operator);
    }

    public View mapOverItems(ItemVisitor visitor) {
        return mapOverItems((Object) visitor);
    }

    /**
     * Walks the items of the pages, then of the hotseat, until the operator or visitor returns
     * true; that item's view, or null.
     */
    private View mapOverItems(Object walker) {
        for (int i = 0; i <= getPageCount(); i++) {
            ViewGroup layout = i < getPageCount() ? (ViewGroup) getPageAt(i) : hotseat;
            for (int j = 0; layout != null && j < layout.getChildCount(); j++) {
                View child = layout.getChildAt(j);
                if (child.getTag() instanceof IconPackConfig) {
                    IconPackConfig item = (IconPackConfig) child.getTag();
                    if (walker instanceof ItemOperator ? ((ItemOperator) walker).evaluate(child, item)
                            : ((ItemVisitor) walker).visit(child, item)) {
                        return child;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Runs the operator on the items once the pages stop moving; an item inside a folder is
     * evaluated with its folder's view.
     */
    public void runWhenIdle(ItemOperator operator) {
        if (isPageInTransition()) {
            pendingOperator = operator;
        } else if (mapOverItems(operator) == null) {
            mapOverItems(new LauncherDispatcher(13, operator));
        }
    }

    @Override
    public void onPageEndTransition() {
        super.onPageEndTransition();
        // The wallpaper follows the page the desktop stopped on: the layer shows its model, the
        // manager reads that page's choice on its next refresh.
        if (live2dLayer != null) {
            live2dLayer.onPageScrolled(currentPage, getPageCount());
        }
        if (launcher.wallpaperManager != null) {
            launcher.wallpaperManager.currentPage = currentPage;
        }
        ItemOperator operator = pendingOperator;
        pendingOperator = null;
        if (operator != null) {
            runWhenIdle(operator);
        }
    }

    /**
     * The grid settings changed: items that no longer fit move to free cells, and the pages are
     * laid out again on the new grid.
     */
    public void onGridChanged() {
        InvariantDeviceProfile profile = InvariantDeviceProfile.INSTANCE.get(launcher);
        ItemSnapshot model = launcher.modelBridge.dataModel;
        synchronized (model) {
            model.fitToGrid(profile.a, profile.b);
        }
        launcher.modelBridge.commit();
    }

    // ---- binding (ItemSnapshot.ItemUpdater) ----

    @Override
    public void startBinding() {
        mapOverItems(new FolderIconRemover());
        mapOverItems(new WorkspaceItemRemover(this));
        removeViews(getChildCount() - getPageCount(), getPageCount());
        hotseat.removeAllViews();
    }

    @Override
    public void bindItems(IntArray pageIds) {
        if (pageIds.size == 0 || pageIds.get(0) != DEFAULT_PAGE) {
            addPage(DEFAULT_PAGE);
        }
        for (int i = 0; i < pageIds.size; i++) {
            addPage(pageIds.get(i));
        }
    }

    private void addPage(int screenId) {
        InvariantDeviceProfile profile = InvariantDeviceProfile.INSTANCE.get(launcher);
        CellLayout page = new CellLayout(launcher, null);
        page.screenId = screenId;
        page.setGridSize(profile.a, profile.b);
        page.setOnClickListener(this);
        page.setOnLongClickListener(this);
        addView(page);
    }

    @Override
    public void bindItems(List<IconPackConfig> items) {
        for (IconPackConfig item : items) {
            addInScreen(createView(item), (int) item.container, item.screenId, item.cellX, item.cellY, item.spanX, item.spanY);
        }
    }

    /**
     * Puts the view of an app widget, the browser's own search box, in its cells.
     */
    @Override
    public void bindWidget(IconPackConfig widget) {
        AppWidgetInfo info = (AppWidgetInfo) widget;
        SearchBoxLayout view = SearchWidgetManager.createSearchBoxLayout(info.appWidgetId, info.className);
        if (view != null) {
            view.setTag(info);
            addInScreen(view, (int) info.container, info.screenId, info.cellX, info.cellY, info.spanX, info.spanY);
        }
    }

    @Override
    public void onFirstPageBound(boolean hasPage) {
        requestLayout();
    }

    @Override
    public void finishBindingItems(int pageIndex) {
        pendingDrop = false;
        setCurrentPage(getCurrentPage());
        for (int i = 0; i < getPageCount(); i++) {
            ((CellLayout) getPageAt(i)).setBackgroundAlpha(launcher.stateManager.targetState.f());
        }
    }

    @Override
    public void executeOnNextDraw(int pageIndex, DeferredExecutor executor) {
        pendingBind = executor;
        post(executor);
    }

    @Override
    public void clearPending() {
        removeCallbacks(pendingBind);
        pendingBind = null;
    }

    @Override
    public void update() {
        launcher.modelBridge.loadItems(this);
    }

    // ---- taps and long presses ----

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        if (view instanceof FolderIcon) {
            ((FolderIcon) view).folder.open();
        } else if (tag instanceof AppInfoSet) {
            new WorkspaceIndexListener(launcher).accept(((AppInfoSet) tag).id);
        } else if (!launcher.isInState(LauncherState.HOME)) {
            new LauncherCleanupTask(launcher).run();
        }
    }

    /**
     * A long press on an item drags it; on a page's empty spot it shows the overview.
     */
    @Override
    public boolean onLongClick(View view) {
        if (view instanceof CellLayout) {
            launcher.stateManager.goToState(LauncherState.OVERVIEW);
            return true;
        }
        if (dragController.isDragging()) {
            return false;
        }
        Object source = this;
        if (launcher.dragLayer.openFolder != null) {
            source = launcher.dragLayer.openFolder;
        }
        dragController.startDrag(view, (IconPackConfig) view.getTag(), source);
        if (launcher.dragLayer.openFolder != null) {
            launcher.dragLayer.openFolder.close();
        }
        return true;
    }

    // ---- drop target ----

    @Override
    public boolean isDropEnabled() {
        return true;
    }

    @Override
    public boolean acceptDrop(DragObject d) {
        return true;
    }

    @Override
    public void getHitRectRelativeToDragLayer(Rect outRect) {
        outRect.set(0, 0, launcher.dragLayer.getWidth(), launcher.dragLayer.getHeight());
    }

    /**
     * The layout under the drop point (the hotseat, or the page shown), with the cell under it in
     * targetCell.
     */
    public CellLayout findDropLayout(DragObject d) {
        Rect rect = new Rect();
        launcher.dragLayer.getDescendantRectRelativeToSelf(hotseat, rect);
        CellLayout layout = rect.contains(d.x, d.y) ? hotseat : (CellLayout) getPageAt(getNextPage());
        launcher.dragLayer.getDescendantRectRelativeToSelf(layout, rect);
        float scale = layout.getWidth() == 0 ? 1 : rect.width() / (float) layout.getWidth();
        layout.pointToCell(Math.round((d.x - rect.left) / scale), Math.round((d.y - rect.top) / scale), targetCell);
        return layout;
    }

    /**
     * On a free cell the item moves there; on another shortcut the two make a folder.
     */
    @Override
    public void onDrop(DragObject d) {
        CellLayout layout = findDropLayout(d);
        View occupant = layout.getChildAt(targetCell[0], targetCell[1]);
        if (occupant == null || occupant == d.originalView) {
            new WorkspaceLayoutTask(this, layout, (int) layout.container, layout.screenId, d.dragInfo).run();
        } else if (occupant.getTag() instanceof AppInfoSet && d.dragInfo instanceof AppInfoSet) {
            ItemSnapshot model = launcher.modelBridge.dataModel;
            synchronized (model) {
                model.createFolder((AppInfoSet) occupant.getTag(), (AppInfoSet) d.dragInfo);
            }
            launcher.modelBridge.commit();
        }
    }

    /**
     * Over a shortcut the two would make a folder: it pulses. At the side of the screen the pages
     * move on by one.
     */
    @Override
    public void onDragOver(DragObject d) {
        int edge = ViewUtils.dpToPx(EDGE_SCROLL_DP);
        if (!isPageInTransition() && d.x < edge) {
            snapToPage(getNextPage() - 1);
        } else if (!isPageInTransition() && d.x > launcher.dragLayer.getWidth() - edge) {
            snapToPage(getNextPage() + 1);
        }
        CellLayout layout = findDropLayout(d);
        View occupant = layout.getChildAt(targetCell[0], targetCell[1]);
        for (int i = 0; i <= getPageCount(); i++) {
            CellLayout other = i < getPageCount() ? (CellLayout) getPageAt(i) : hotseat;
            if (other != layout || occupant == null || occupant == d.originalView
                    || !(occupant.getTag() instanceof AppInfoSet) || !(d.dragInfo instanceof AppInfoSet)) {
                other.clearFolderHover();
            }
        }
        if (layout.hoverView == null && occupant != null && occupant != d.originalView
                && occupant.getTag() instanceof AppInfoSet && d.dragInfo instanceof AppInfoSet) {
            layout.showFolderHover(occupant);
        }
    }

    @Override
    public void onDragExit(DragObject d) {
        for (int i = 0; i <= getPageCount(); i++) {
            (i < getPageCount() ? (CellLayout) getPageAt(i) : hotseat).clearFolderHover();
        }
    }

    @Override
    public void onDragStart(DragObject d) {
        launcher.stateManager.goToState(LauncherState.SPRING_LOADED, false);
    }

    @Override
    public void onDragEnd() {
        post(new LauncherCleanupTask(launcher));
    }

    // ---- states ----

    @Override
    public void setState(Object state) {
        applyState((LauncherState) state, PropertySetter.NO_ANIM_PROPERTY_SETTER);
    }

    @Override
    public void setStateWithAnimation(Object state, AnimationConfig config, PendingAnimation animation) {
        applyState((LauncherState) state, animation);
    }

    /**
     * The pages and the hotseat take the state's scale and shift, the pages show their cells as
     * it says, and the wallpaper gets its scrim. The folder or popups over the desktop are closed
     * by AllAppsTransitionController, the handler of every state.
     */
    public void applyState(LauncherState state, PropertySetter setter) {
        ScaleAndTranslation pages = state.getWorkspaceScaleAndTranslation(launcher);
        ScaleAndTranslation dock = state.d(launcher);
        setter.setFloat(this, View.SCALE_X, pages.scale, Interpolators.LINEAR);
        setter.setFloat(this, View.SCALE_Y, pages.scale, Interpolators.LINEAR);
        setter.setFloat(this, View.TRANSLATION_Y, pages.translationY * pages.scale, Interpolators.LINEAR);
        setter.setFloat(hotseat, View.SCALE_X, dock.scale, Interpolators.LINEAR);
        setter.setFloat(hotseat, View.SCALE_Y, dock.scale, Interpolators.LINEAR);
        setter.setFloat(hotseat, View.TRANSLATION_Y, dock.translationY * dock.scale, Interpolators.LINEAR);
        for (int i = 0; i < getPageCount(); i++) {
            ((CellLayout) getPageAt(i)).setBackgroundAlpha(state.f());
        }
        launcher.dragLayer.setScrimColor(state.getWorkspaceScrimColor(launcher));
    }

    // ---- wallpaper layer ----

    /** The layer's models move with the pages while they scroll. */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (live2dLayer != null) {
            live2dLayer.onPageScrollUpdate(l, getWidth(), getPageCount());
        }
    }

    /** Pages bound or a new size: the layer's renderers take the new page spacing and count. */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (live2dLayer != null) {
            live2dLayer.updateScrollState(getScrollX(), getWidth(), getWidth(), getPageCount());
        }
    }

    /**
     * The model wallpaper under the pages (the layer, or the one-model view beneath the desktop)
     * follows the desktop's touches too: a drag turns the model, a two-finger tap acts on it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View wallpaper = live2dLayer;
        if (wallpaper == null && launcher.wallpaperManager != null) {
            wallpaper = launcher.wallpaperManager.live2DView;
        }
        if (wallpaper != null && wallpaper.getVisibility() == VISIBLE) {
            wallpaper.dispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setLive2DMultiPersonLayerEnabled(boolean enabled) {
        if (enabled && live2dLayer == null) {
            live2dLayer = new Live2dWallpaperLayerView((Launcher) getContext());
            addView(live2dLayer, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Its model fades in once, when first drawn
            live2dLayer.setAllowCanvasFadeIn(true);
            live2dLayer.startLive2dPage(currentPage, getPageCount());
            live2dLayer.onResumeView();
        } else if (!enabled && live2dLayer != null) {
            live2dLayer.releaseViews();
            removeView(live2dLayer);
            live2dLayer = null;
        }
    }

    public void setLive2DMultiPersonLayerSuspended(boolean suspended) {
        if (live2dLayer == null) return;
        if (suspended) {
            live2dLayer.onPauseView();
        } else {
            live2dLayer.onResumeView();
        }
    }
}
