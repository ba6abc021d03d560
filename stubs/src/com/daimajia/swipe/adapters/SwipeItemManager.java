/*
 * Stand-in for com.daimajia.swipe:library, which no registry serves: keeps which rows of a
 * RecyclerSwipeAdapter are open, gives a recycled row the state of the position it now shows, and
 * closes the open rows on request.
 */
package com.daimajia.swipe.adapters;

import android.view.View;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SwipeItemManager {
    private final RecyclerSwipeAdapter<?> mAdapter;
    private final Set<Integer> mOpenPositions = new HashSet<>();
    private final Set<SwipeLayout> mShownLayouts = new HashSet<>();
    private final Map<SwipeLayout, PositionListener> mListeners = new HashMap<>();

    SwipeItemManager(RecyclerSwipeAdapter<?> adapter) {
        mAdapter = adapter;
    }

    public void bindView(View view, int position) {
        SwipeLayout layout = (SwipeLayout) view.findViewById(mAdapter.getSwipeLayoutResourceId(position));
        PositionListener listener = mListeners.get(layout);
        if (listener == null) {
            listener = new PositionListener();
            mListeners.put(layout, listener);
            layout.addSwipeListener(listener);
        }
        listener.position = position;
        if (mOpenPositions.contains(position)) {
            layout.open();
        } else {
            layout.close();
        }
    }

    public void removeShownLayouts(SwipeLayout layout) {
        mShownLayouts.remove(layout);
    }

    public void closeAllItems() {
        mOpenPositions.clear();
        for (SwipeLayout layout : new ArrayList<>(mShownLayouts)) {
            layout.close();
        }
        mShownLayouts.clear();
    }

    private class PositionListener extends SimpleSwipeListener {
        int position;

        @Override
        public void onOpen(SwipeLayout layout) {
            // This stub lets any number of rows stay open at once, since opening one closes no
            // other; the library's default Single mode closes the open row when another opens.
            mOpenPositions.add(position);
            mShownLayouts.add(layout);
        }

        @Override
        public void onClose(SwipeLayout layout) {
            mOpenPositions.remove(position);
            mShownLayouts.remove(layout);
        }
    }
}
