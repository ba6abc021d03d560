/*
 * Stand-in for com.daimajia.swipe:library, which no registry serves: a RecyclerView adapter whose
 * rows are SwipeLayouts, with mItemManger keeping which rows are open.
 */
package com.daimajia.swipe.adapters;

import android.support.v7.widget.RecyclerView;

public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    public final SwipeItemManager mItemManger = new SwipeItemManager(this);

    /**
     * The id of the SwipeLayout in the row at this position.
     */
    public abstract int getSwipeLayoutResourceId(int position);
}
