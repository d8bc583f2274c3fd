/*
 * Keeps asking a subclass for the next page of data while the user scrolls a RecyclerView toward
 * the end of its list. Every scroll event reads the adapter's item count and the last visible
 * position from the layout manager. A request is made when the last visible row comes within
 * `visibleThreshold` rows of the end. The `loading` flag then blocks further requests until the
 * item count grows past the count saved at the last request. If the count drops, the page number
 * resets.
 */
package com.rentevan.mfstab_minop.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    RecyclerView.LayoutManager layoutManager;
    /**
     * A request is triggered when lastVisibleItemPosition + 3 exceeds the item count: with 20
     * items, position 17 gives 20 (no request), and position 18 gives 21 (request).
     */
    private int visibleThreshold = 3;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    /**
     * Starts true, so the first scroll that sees any items only saves the count and does not
     * request a page.
     */
    private boolean loading = true;
    private int startingPageIndex = 0;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    /**
     * Returns the largest entry, or 0 for an empty array. A null array throws inside the try,
     * which prints the error and returns 0.
     */
    public int findMaxPosition(int[] positions) {
        int max = 0;
        try {
            for (int i = 0; i < positions.length; i++) {
                if (i == 0) {
                    max = positions[i];
                } else if (positions[i] > max) {
                    max = positions[i];
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return max;
    }


    /**
     * `page` is already incremented, so the first call gets 1 (startingPageIndex 0 + 1).
     * `totalItemsCount` is the count when the request was triggered.
     */
    public abstract void onLoadMore(int page, int totalItemsCount);

    @Override
    public void onScrolled(RecyclerView recycler, int dx, int dy) {
        try {
            int lastVisibleItemPosition = 0;
            int totalItemCount = layoutManager.getItemCount();

            if (layoutManager instanceof StaggeredGridLayoutManager) {
                lastVisibleItemPosition = findMaxPosition(((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null));
            } else if (layoutManager instanceof LinearLayoutManager) {
                lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            } else if (layoutManager instanceof GridLayoutManager) {
                lastVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
            }
            // The list shrank, e.g. after a reset: start over from the first page.
            if (totalItemCount < previousTotalItemCount) {
                this.currentPage = this.startingPageIndex;
                this.previousTotalItemCount = totalItemCount;
                // Only an empty list sets loading again. After a shrink that leaves items,
                // `loading` keeps its value.
                if (totalItemCount == 0) {
                    this.loading = true;
                }
            }
            // Clears `loading` only once the count has grown past the saved count, meaning the
            // requested page has arrived.
            if (loading && (totalItemCount > previousTotalItemCount)) {
                loading = false;
                previousTotalItemCount = totalItemCount;
            }
            if (!loading && (lastVisibleItemPosition + visibleThreshold) > totalItemCount) {
                currentPage++;
                onLoadMore(currentPage, totalItemCount);
                // Set after the callback, so further scroll events cannot trigger another page
                // until the count grows.
                loading = true;
            }
        } catch (Exception ex) {
            // Any exception is printed and dropped, so that scroll event requests nothing.
            ex.printStackTrace();
        }
    }

}
