/*
 * Lets a user drag a list row sideways and passes the release to SwipeAppAdapter, which animates
 * the row back or off. A press records the row under the finger and its adapter position. The
 * fifth move event decides, once, whether the gesture is mostly horizontal, and only after that do
 * later moves shift the row. On release after a horizontal gesture, the adapter's animateSwipe
 * gets the row and its position, whether the adapter is set directly or wrapped with headers, and
 * the release is consumed.
 */
package com.valdevo.kubattery.function.save.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

public class SlideLeftListView extends ListView {
    /**
     * Set on each press and cleared on release, so move and release events that arrive without a
     * press go straight to the ListView.
     */
    private boolean isSwiping;
    private float downX;
    private float downY;
    private View touchedView;
    private int touchedPosition;
    private boolean canSlide = true;
    private int moveCount;

    public SlideLeftListView(Context context) {
        this(context, null);
    }

    public SlideLeftListView( Context context,  AttributeSet attrs) {
        super(context, attrs);
        isSwiping = false;
        init();
    }

    private void init() {

    }

    @Override
    public boolean onTouchEvent( MotionEvent event) {
        float moveX;
        float moveY;
        switch (event.getAction()) {
           case MotionEvent.ACTION_DOWN:
                this.downX = event.getX();
                this.downY = event.getY();
               // Every press starts undecided, so a row cannot move until the direction test has
               // passed.
               this.canSlide = false;
               this.isSwiping = true;
               this.moveCount = 0;
               View child=findChildAt(event.getY());
               this.touchedView = child ;
               if (child != null) {
                   // Shifts the list position down by the number of header views before it is used
                   // as the adapter item index.
                   this.touchedPosition = getPositionForView(this.touchedView) - getHeaderViewsCount();
                   break;
               }
               break;
           case MotionEvent.ACTION_MOVE:
                if (!this.isSwiping) {
                    return super.onTouchEvent(event);
                }
                // Offsets are doubled so the row travels twice as far as the finger; the doubling
                // cancels out in the direction ratio below.
                moveX = (event.getX() - this.downX) * 2.0f;
                moveY = (event.getY() - this.downY) * 2.0f;
                this.moveCount++;
                if (this.moveCount < 5) {
                    return super.onTouchEvent(event);
                }
                if (this.moveCount == 5) {
                    // after a few moves, decide once whether the gesture is mostly horizontal
                    if (Math.abs(moveY / moveX) < 1.0f) {
                        this.canSlide = true;
                        // Rebasing the start point here makes the row start sliding from zero
                        // instead of jumping by the distance already travelled.
                        this.downX = event.getX();
                        return super.onTouchEvent(event);
                    }
                    break;
                }
                // Only rightward offsets are applied, and only to LinearLayout rows.
                if (this.canSlide && this.touchedView != null && moveX >= 0.0f && this.touchedView instanceof LinearLayout) {
                    this.touchedView.setTranslationX(moveX);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!this.isSwiping) {
                    return super.onTouchEvent(event);
                }
                this.isSwiping = false;
                this.downX = 0.0f;
                if (this.canSlide) {
                    if (getAdapter() instanceof SwipeAppAdapter) {
                       SwipeAppAdapter swipeAppAdapter =  (SwipeAppAdapter) getAdapter();

                        if (swipeAppAdapter != null && this.touchedView != null) {
                            swipeAppAdapter.animateSwipe(this.touchedView, this.touchedPosition);
                        }
                    } else if (getAdapter() instanceof HeaderViewListAdapter) {
                        HeaderViewListAdapter headerViewListAdapter =(HeaderViewListAdapter) getAdapter();
                        if (headerViewListAdapter.getWrappedAdapter() instanceof SwipeAppAdapter) {
                           SwipeAppAdapter swipeAppAdapter = (SwipeAppAdapter) headerViewListAdapter.getWrappedAdapter();
                            if (!(swipeAppAdapter == null || this.touchedView == null)) {
                                swipeAppAdapter.animateSwipe(this.touchedView, this.touchedPosition);
                            }
                        }
                    }
                    // Returning true without calling super means the ListView never sees this
                    // release.
                    return true;
                }
                return super.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Returns the child whose vertical span holds y: the one just above the first child whose top
     * is at or below y, or the last child when there is none. If the first child already starts at
     * or below y, index -1 yields null, as an empty list does.
     */
    private View findChildAt(float y) {
        int childCount = getChildCount();
        int i = 0;
        while (i < childCount) {
            if (getChildAt(i).getTop() >= y) {
                return getChildAt(i - 1);
            }
            i++;
        }
        return getChildAt(childCount - 1);
    }
}
