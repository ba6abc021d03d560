/*
 * Stand-in for com.daimajia.swipe:library, which no registry serves: a SwipeListener whose
 * methods do nothing, to be overridden one at a time.
 */
package com.daimajia.swipe;

public class SimpleSwipeListener implements SwipeLayout.SwipeListener {
    @Override
    public void onOpen(SwipeLayout layout) {
    }

    @Override
    public void onClose(SwipeLayout layout) {
    }
}
