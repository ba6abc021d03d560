package project.makura.learnwithkepi.Helper;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLoadMore with the next page number when the list shows its last row, once for each new
 * end: it waits until the list has grown before it asks again, or has started again.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    private final LinearLayoutManager mLinearLayoutManager;
    private int current_page = 1;
    private int loadedItemCount = 0;
    private int seenItemCount = 0;
    private RecyclerView.Adapter<?> observedAdapter;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager) {
        mLinearLayoutManager = linearLayoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (observedAdapter != recyclerView.getAdapter()) {
            observedAdapter = recyclerView.getAdapter();
            observedAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    if (observedAdapter.getItemCount() < seenItemCount) {
                        // The list got shorter: a refresh started it again from its first page.
                        loadedItemCount = 0;
                        current_page = 1;
                    }
                    seenItemCount = observedAdapter.getItemCount();
                }
            });
        }
        int totalItemCount = mLinearLayoutManager.getItemCount();
        if (totalItemCount > loadedItemCount
                && mLinearLayoutManager.findLastVisibleItemPosition() == totalItemCount - 1) {
            loadedItemCount = totalItemCount;
            current_page++;
            onLoadMore(current_page);
        }
    }

    public abstract void onLoadMore(int current_page);
}
