/*
 * Lets the user drag a child view to the right and, after a rightward release past a tenth of the
 * width, animates it to the right edge and notifies OnChargeLayoutListener once. Touch events go
 * to a ViewDragHelper. Its DragCallback clamps the position, tracks the threshold and chooses
 * expand or collapse on release, and computeScroll drives the settle animation. The lock type,
 * read together with LockManager's modes, decides whether a horizontal drag range is reported.
 */
package com.business.scene.widget;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.business.scene.scenes.lock.LockManager;
import com.business.scene.utils.DebugFlags;

public class ChargeLayout extends FrameLayout {

	private ViewDragHelper dragHelper;
	/**
	 * True from expand() until the settle animation ends, so computeScroll notifies the listener
	 * after an expand but never after a collapse.
	 */
	private boolean expanded;
	private boolean pastThreshold;
	private int lockType = 1;
	private OnChargeLayoutListener listener;

	public ChargeLayout(Context context) {
		this(context, null);
	}

	public ChargeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ChargeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initDragHelper();

	}

	private void initDragHelper() {
		dragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
	}

	// 展开
	public void expand() {
		expanded = true;
		// ViewDragHelper accepts settleCapturedViewAt only while a view is being released, which
		// is why onViewReleased is where this is reached; the invalidate starts the computeScroll
		// loop.
		dragHelper.settleCapturedViewAt(getMeasuredWidth(), 0);
		invalidate();
	}

	// 收起
	public void collapse() {
		expanded = false;
		dragHelper.settleCapturedViewAt(0, 0);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Returns true while the settle still has frames left, and each invalidate schedules
		// another computeScroll.
		if (dragHelper.continueSettling(true)) {
			invalidate();
		} else {
			// 自己处理展开和收取的动画，不用系统处理。收取时不需要监听
			// 这里的避免在收起时回调。
			if (listener != null && expanded) {
				expanded = false;
				listener.onExpanded();
			}
		}
	}

	/**
	 * onInterceptTouchEvent方法会执行ViewDragHelper的
	 * shouldInterceptTouchEvent方法， 这又会调用tryCaptureView方法来决定是否需要截断touch事件。
	 * 抬起或取消时放弃拖动，不截断事件。
	 */

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			super.onInterceptTouchEvent(ev);
			int action = MotionEventCompat.getActionMasked(ev);
			// On up or cancel the drag is dropped and the event is left to the children instead of
			// being intercepted.
			if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
				dragHelper.cancel();
				return false;
			}
		} catch (Exception e) {
			if (DebugFlags.DEBUG)
				e.printStackTrace();
		}
		return dragHelper.shouldInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			dragHelper.processTouchEvent(event);
		} catch (Exception e) {
			if (DebugFlags.DEBUG)
				e.printStackTrace();
		}

		// Claiming every event keeps the rest of the gesture coming to this layout, even when the
		// helper threw.
		return true;
	}

	public void setLockType(int type) {
		this.lockType = type;
	}

	/**
	 * A callback to be invoked when lock layout slid to right compeletely.
	 * 
	 */
	public interface OnChargeLayoutListener {
		public void onExpanded();

	}

	class DragCallback extends ViewDragHelper.Callback {

		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			return true;
		}

		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			// A move that would put the left edge below 0 is pinned to 0, so the child can't leave
			// to the left; vertical clamping is not overridden, so top stays 0.
			return left + dx < 0 ? 0 : left;// 只是控制向右滑动，向左滑动不让其滑出屏幕
		}

		@Override
		public int getViewHorizontalDragRange(View child) {
			// In mode 2 of the LockManager setting for this lock type, the superclass value 0 is
			// returned. ViewDragHelper reads that as no horizontal range, so its touch slop check
			// never starts a horizontal drag. Otherwise the child's width is the range.
			if (lockType == 1) {

				if (LockManager.getUnlockMode() == 2) {
					return super.getViewHorizontalDragRange(child);
				}
			} else if (lockType == 2) {
				if (LockManager.getEntranceMode() == 2) {
					return super.getViewHorizontalDragRange(child);
				}
			}
			return child.getWidth();
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
			super.onViewPositionChanged(changedView, left, top, dx, dy);
			// Example: a width of 1080 gives a threshold of 108 px, so a left of 109 counts and
			// 108 does not.
			pastThreshold = left > getWidth() / 10;
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			// xvel:正代表向右速度，负代表向左速度
			// yvel:正代表向下速度，负代表向上速度
			if (xvel > 0 && pastThreshold) {
				expand();
			} else {
				collapse();
			}

		}
	}

	public void setOnChargeLayoutListener(OnChargeLayoutListener listener) {
		this.listener = listener;
	}
}
