/*
 * Stand-in for com.daimajia.swipe:library, which no registry serves. A row that a sideways drag
 * opens: its first child is the bottom view, its last child the surface on top. Dragging the
 * surface to the left by more than half the bottom view's width opens the row and shows the bottom
 * view; less closes it again. While the row is not open it takes every touch itself, so a tap is
 * its own click and the hidden bottom view gets none.
 */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeLayout extends FrameLayout {
    /**
     * LayDown: the bottom view lies still while the surface slides off it.
     */
    public enum ShowMode {LayDown}

    public enum Status {Middle, Open, Close}

    public interface SwipeListener {
        void onOpen(SwipeLayout layout);

        void onClose(SwipeLayout layout);
    }

    private final List<SwipeListener> mSwipeListeners = new ArrayList<>();
    private final int mTouchSlop;
    private float mDownX;
    private float mDownOffset;
    private boolean mDragging;
    /** What the listeners were last told; a drag moves the surface without telling them. */
    private Status mReportedStatus = Status.Close;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * LayDown is the only mode here, and the one this layout always uses.
     */
    public void setShowMode(ShowMode mode) {
    }

    public void addSwipeListener(SwipeListener listener) {
        mSwipeListeners.add(listener);
    }

    public Status getOpenStatus() {
        float offset = getSurfaceView().getTranslationX();
        if (offset == 0) {
            return Status.Close;
        }
        return offset == -getBottomView().getWidth() ? Status.Open : Status.Middle;
    }

    public void open() {
        moveTo(-getBottomView().getWidth());
    }

    public void close() {
        moveTo(0);
    }

    private void moveTo(float offset) {
        getSurfaceView().setTranslationX(offset);
        Status after = getOpenStatus();
        if (after == mReportedStatus) {
            return;
        }
        mReportedStatus = after;
        for (SwipeListener listener : new ArrayList<>(mSwipeListeners)) {
            if (after == Status.Open) {
                listener.onOpen(this);
            } else if (after == Status.Close) {
                listener.onClose(this);
            }
        }
    }

    private View getSurfaceView() {
        return getChildAt(getChildCount() - 1);
    }

    private View getBottomView() {
        return getChildAt(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (getOpenStatus() != Status.Open) {
            return true;
        }
        trackDrag(event);
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean wasDragging = mDragging;
        trackDrag(event);
        if (mDragging && !wasDragging) {
            // The touch became a drag: the press is no longer a click.
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        if (mDragging || wasDragging) {
            return true;
        }
        super.onTouchEvent(event);
        return true;
    }

    private void trackDrag(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownOffset = getSurfaceView().getTranslationX();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - mDownX;
                if (!mDragging && Math.abs(dx) > mTouchSlop) {
                    mDragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mDragging) {
                    int width = getBottomView().getWidth();
                    getSurfaceView().setTranslationX(Math.max(-width, Math.min(0, mDownOffset + dx)));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    if (-getSurfaceView().getTranslationX() > getBottomView().getWidth() / 2f) {
                        open();
                    } else {
                        close();
                    }
                }
                mDragging = false;
                break;
        }
    }
}
