/*
 * Stacks one CardItemView per browser tab and lets the user swipe the current tab's card sideways
 * to switch tabs. Cards come from createCardView, are measured to the panel's size and laid out
 * centered by walking Launcher.tabs. Touches go through onInterceptTouchEvent and onTouchEvent
 * into a CardDragHelper whose DragCallback picks and reveals the neighbour tab and, on a long
 * enough release, makes it current and settles the card off screen. computeScroll advances that
 * settling and, once idle, applies the tab switch and fires notifyCardsChanged, whose observer
 * hides swiped cards and all but two cards.
 */
package com.alvaza.browser.cardslide;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.ViewCompat;

import app.util2.Clock2;
import app.files.TimedScope;
import app.history.BrowserView;

import com.alvaza.browser.launcher3.Launcher;

import java.util.ArrayList;

/**
 * cards slide panel
 */
@SuppressLint({"HandlerLeak", "NewApi", "ClickableViewAccessibility"})
public class CardSlidePanel extends ViewGroup {
    // Queue of swiped-away cards: onViewReleased adds the captured card, and the data observer
    // takes the first one off on each change, clearing its background and padding and hiding it if
    // it was moved.
    public ArrayList cards = new ArrayList();

    /**
     * drag distance thresholds, scaled by the launcher factor
     */
    public static int maxDistance = 800;

    // Static, so each new panel overwrites it for all panels; example: scaleFactor 1.5 sets it to
    // 300 and maxDistance to 1200. A release must pass it to switch tabs.
    public static int minDistance = 200;
    /**
     * width
     */
    public int width = 0;
    /**
     * height
     */
    public int height = 0;

    // Measured width of the current tab's card after the latest layout; stays 0 with no tabs.
    public int lastCardWidth = 0;
    /**
     * top
     */
    public int cardTop = 0;
    /**
     * card margin offset
     */
    public int cardOffset = 0;
    /**
     * gesture detector
     */
    public GestureDetectorCompat gestureDetector;
    /**
     * touch slop
     */
    public int touchSlop = 5;

    public CardSwitchListener switchListener;
    public int animDuration = 400;

    public final CardDragHelper dragHelper;
    public android.graphics.Point touchPoint = new Point();

    public ViewGroup.LayoutParams defaultParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    public final DataSetObservable dataSetObservable = new DataSetObservable();

    public CardSlidePanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    @SuppressLint("NewApi")
    public CardSlidePanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Indices 1 and 3 of Clock2.STACK_LAYOUT_ATTRS fill cardTop and cardOffset, keeping 0 when
        // unset; the array is recycled below and must not be read after.
        TypedArray a = context.obtainStyledAttributes(attrs, Clock2.STACK_LAYOUT_ATTRS);
        cardTop = (int) a.getDimension(1, cardTop);
        cardOffset = (int) a.getDimension(3, cardOffset);
        CardDragHelper.Callback dragCallback = new DragCallback();
        dragHelper = new CardDragHelper(getContext(), this, dragCallback);
        // The helper's own slop is cut to a tenth and truncated, so 24 becomes 2, while the panel
        // keeps the full system slop for its scroll check.
        dragHelper.touchSlop = (int) (dragHelper.touchSlop * 0.1f);
        a.recycle();
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        gestureDetector = new GestureDetectorCompat(context, new SlideGestureListener());
        gestureDetector.setIsLongpressEnabled(false);
        maxDistance = (int) (800f * Launcher.scaleFactor);
        minDistance = (int) (200f * Launcher.scaleFactor);


        /*
         * data observer
         */
        dataSetObservable.registerObserver(new DataSetObserver() {

            @Override
            public void onChanged() {
                // Runs synchronously inside notifyCardsChanged and its lock; first it retires at
                // most one swiped card from the queue.
                int stackIndex = 0;
                synchronized (CardSlidePanel.this) {
                    int count = cards.size();
                    if (count != 0) {
                        CardItemView firstCard = (CardItemView) cards.get(stackIndex);
                        if (firstCard != null && firstCard.getBackground() != null) {
                            firstCard.setPadding(0, 0, 0, 0);
                            firstCard.setBackground(null);
                        }
                        // A card still at left 0 only leaves the queue; one displaced by a swipe
                        // is also hidden.
                        if (firstCard.getLeft() == 0)
                            cards.remove(stackIndex);
                        else {
                            cards.remove(stackIndex);
                            firstCard.setVisibility(View.GONE);
                        }

                    }
                }


                BrowserView card = Launcher.getCurrentTab();
                // With no current tab, or while Launcher blocks card updates, the visibility pass
                // below is skipped, though the queue step above has already run.
                if (card == null || Launcher.isCardUpdateBlocked()) return;
                CardItemView currentItemCard = card.getCardView();


                currentItemCard.card.setVisibeNoCapture(View.VISIBLE);



                // The card shown beside the current one. Example: currentIndex 3 and
                // cardIndexOffset 1 gives 2.
                int seeIndex=Launcher.currentIndex-Launcher.cardIndexOffset;
                BrowserView seeCard=Launcher.getTab(seeIndex,true);
                CardItemView seeItemCard=null;
                if(seeCard!=null){
                    seeItemCard= seeCard.getCardView();
                }

                // Children are drawn in index order, so a lower index lies beneath. A neighbour
                // above the current card is moved to index 0, under it; example: current at 1 and
                // neighbour at 2 puts the neighbour at 0. A neighbour already beneath only has its
                // tab content shown.
                int startIndex = indexOfChild(currentItemCard), endIndex = -1;
                if (seeItemCard != null)
                    endIndex = indexOfChild(seeItemCard);
                if (seeItemCard != null) {
                    if (startIndex < endIndex) {
                        seeItemCard.setVisibility(View.GONE);
                        removeViewInLayout(seeItemCard);
                        addCard(CardSlidePanel.this, seeItemCard, defaultParams);
                    } else if (startIndex > endIndex) {
                        if (endIndex > -1) {
                            seeItemCard.card.setVisibeNoCapture(View.VISIBLE);
                        }
                    }
                }



                // Hides every tab's card except the current one and the one at seeIndex; those two
                // keep the visibility set above.
                for(int i=0;;i++){
                    Launcher.getCurrentTab();
                    if(i>=Launcher.tabs.size()) break;
                    CardItemView cardView1= Launcher.getTab(i,true).getCardView();
                    if(Launcher.currentIndex !=i&&i!=seeIndex)
                    cardView1.setVisibility(View.GONE);
                }
            }


        });


    }

    // Index 0 puts the card at the bottom of the drawing order; addViewInLayout adds it without
    // requesting a new layout.
    public static void addCard(CardSlidePanel paren, CardItemView iv, ViewGroup.LayoutParams defaultParams) {
        paren.addViewInLayout(iv, 0, defaultParams, true);

    }

    /**
     * wrap a browser card in a hidden card item view and add it to the panel
     */
    public final CardItemView createCardView(BrowserView card) {
        if (card == null) {
            return null;
        }
        CardItemView view = new CardItemView(getContext(), null);
        view.card = card;
        view.setParentView(this);
        view.setVisibility(View.GONE);
        view.addView(card.getViewI());
        // A background tab goes to the bottom of the stack, any other tab on top; the card stays
        // GONE until the observer or a drag shows it.
        addViewInLayout(view, card.isBackground() ? 0 : -1, defaultParams, true);
        return view;
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Saved before any child sees the event, so it holds the start of the whole gesture.
            touchPoint.x = (int) event.getX();
            touchPoint.y = (int) event.getY();
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * layout cards
     */
    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        TimedScope scope = TimedScope.start("@t0:DCyJbW:    onLayout");
        try {
            Launcher.getCurrentTab();
            int count = Launcher.tabs.size();
            // Lays out the cards in Launcher.tabs, not the child views. Example: panel width
            // 1080 and card width 900 gives left 90.
            for (int i = 0; i < count; i++) {
                View child = Launcher.getTab(i, true).getCardView();
                int childHeight = child.getMeasuredHeight();

                int left = (getWidth() - child.getMeasuredWidth()) / 2;
                child.layout(left, cardTop, left + child.getMeasuredWidth(), cardTop + childHeight);
                // Pivot at the bottom centre of each card.
                child.setPivotY(child.getMeasuredHeight());
                child.setPivotX(child.getMeasuredWidth() / 2);
            }
            if (count > 0) {
                lastCardWidth = Launcher.getCurrentTab().getCardView().getMeasuredWidth();
            }
        } catch (Throwable e) {

            try {
                scope.close();
            } catch (Throwable e3) {
                e.addSuppressed(e3);
            }
            throw e;
        }
        scope.close();
    }


    /**
     * measure cards
     */
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // size of card changes by parent size
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        // The panel takes the full sizes the specs offer; width, stored below, sets how far a
        // released card flies.
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(resolveSizeAndState(sizeWidth, widthMeasureSpec, 0),
                resolveSizeAndState(sizeHeight, heightMeasureSpec, 0));
        width = getMeasuredWidth();
        height = getMeasuredHeight();
    }


    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        // While a settle is running, move events are not consumed; other actions still reach the
        // helper.
        if (Launcher.blockCardMove) {
            if (action == MotionEvent.ACTION_MOVE) {
                return false;
            }
        }
        try {
            dragHelper.processTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning true keeps the rest of the gesture coming to this panel.
        return true;
    }


    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        boolean intercepted = false;

        if (Launcher.blockCardMove) {
            if (action == MotionEvent.ACTION_MOVE) {
                return false;
            }
        }

        // The drag helper is asked only when a current tab exists and is not touch-locked.
        if (Launcher.getCurrentTab() != null && !Launcher.getCurrentTab().isTouchLocked()) {
            intercepted = dragHelper.shouldInterceptTouchEvent(event);
        }

        // The detector gets every event; its onScroll reports whether the finger moved further
        // than touchSlop.
        boolean gestureHandled = gestureDetector.onTouchEvent(event);
        if (action == MotionEvent.ACTION_DOWN) {
            // The down event also goes to the helper, so it has the start point if a later move is
            // intercepted.
            dragHelper.processTouchEvent(event);
        }

        // Both must agree: the helper wants the gesture and the movement passed the panel's slop.
        return intercepted && gestureHandled;
    }


    @Override
    public final void computeScroll() {
        // In state 2 the helper's scroller drives the captured view.
        if (dragHelper.dragState == 2) {
            boolean keepGoing = dragHelper.
                    scroller.computeScrollOffset();
            final int x = dragHelper.scroller.getCurrX();
            final int y = dragHelper.scroller.getCurrY();
            // The scroller gives absolute positions, so the view is shifted by the difference from
            // where it is now.
            int dx = x - dragHelper.capturedView.getLeft();
            int dy = y - dragHelper.capturedView.getTop();

            if (dx != 0) {
                dragHelper.capturedView.offsetLeftAndRight(dx);
            }
            if (dy != 0) {
                dragHelper.capturedView.offsetTopAndBottom(dy);
            }

            if (keepGoing && x == dragHelper.scroller.getFinalX()
                    && y == dragHelper.scroller.getFinalY()) {
                // Close enough. The interpolator/scroller might think we're still moving
                // but the user sure doesn't.
                dragHelper.scroller.abortAnimation();
                keepGoing = false;
            }

            if (!keepGoing) {
                // Going idle is posted rather than done here, so the state changes after this draw
                // pass.
                dragHelper.parentView.post(dragHelper.setIdleRunnable);
            }
        }

        if (dragHelper.dragState == 2) {
            // continue settling on the next frame
            ViewCompat.postInvalidateOnAnimation(this);
        } else if (dragHelper.dragState == 0) {
            // After a swipe settles, the new current index set in onViewReleased is applied once;
            // the flag is cleared first.
            if (Launcher.cardSwitchPending) {

                Launcher.cardSwitchPending = false;
                Launcher.selectTab(Launcher.currentIndex, true);


            }
            // computeScroll runs as part of drawing, so in state 0 this refreshes card visibility
            // on every drawn frame.
            notifyCardsChanged();
        }
    }


    // Synchronized on the panel, the same lock the observer takes around the queue.
    public final synchronized void notifyCardsChanged() {

        dataSetObservable.notifyChanged();
    }

    public final class DragCallback extends CardDragHelper.Callback {

        /** Only the current tab's card moves, and only while another tab lies beside it. */
        @Override
        public boolean tryCaptureView(View child) {
            BrowserView tab = Launcher.getCurrentTab();
            return tab != null && child == tab.getCardView() && getCount() > 1;
        }

        /**
         * Dragged right, the tab before shows beneath the card; dragged left, the tab after it.
         */
        @Override
        public void onViewPositionChanged(View child, int distance) {
            int offset = distance > 0 ? 1 : -1;
            BrowserView see = Launcher.getTab(Launcher.currentIndex - offset, false);
            // Returns early when no tab lies on that side, or when that side is already chosen and
            // its card shown; example: current 3 dragged right picks tab 2.
            if (see == null || (offset == Launcher.cardIndexOffset && see.getCardView().getVisibility() == View.VISIBLE)) {
                return;
            }
            // Stored before notifying, so the observer works out seeIndex for the new side and
            // hides the old neighbour.
            Launcher.cardIndexOffset = offset;
            notifyCardsChanged();
            see.getCardView().setVisibility(View.VISIBLE);
            see.setVisibeNoCapture(View.VISIBLE);
        }

        /**
         * Let go past minDistance, the card flies off its side and the tab beneath becomes the
         * current one once it has settled; else it goes back. Card moves wait for the settling.
         */
        @Override
        public void onViewReleased(View child, int distance) {
            // Set on every release and cleared only when the helper reports state 0.
            Launcher.blockCardMove = true;
            int target = Launcher.currentIndex - Launcher.cardIndexOffset;
            // The drag must pass minDistance toward the side chosen during the drag, and the
            // target tab must exist.
            if (Math.abs(distance) > minDistance && Integer.signum(distance) == Launcher.cardIndexOffset
                    && target >= 0 && target < getCount()) {
                cards.add(child);
                Launcher.currentIndex = target;
                Launcher.cardSwitchPending = true;
                // Target x is child.getLeft() - distance plus one panel width toward the chosen
                // side; example: left 390, distance 300, width 1080 and offset 1 give 1170.
                dragHelper.settleCapturedViewAt(child.getLeft() - distance + Launcher.cardIndexOffset * width);
            }
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state == 0) {
                Launcher.blockCardMove = false;
            }
        }
    }

    public final class SlideGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Scroll distances are deltas since the previous scroll event; their summed sizes must
            // exceed touchSlop.
            return Math.abs(distanceY) + Math.abs(distanceX) > touchSlop;
        }
    }

    /**
     * set card switch listener
     */
    public void setCardSwitchListener(CardSwitchListener switchListener) {
        this.switchListener = switchListener;
    }


    public interface CardSwitchListener {
    }

    public int getCount() {
        Launcher.getCurrentTab();
        // Counts Launcher.tabs, not the panel's children.
        int count = Launcher.tabs.size();
        return count;
    }
}
