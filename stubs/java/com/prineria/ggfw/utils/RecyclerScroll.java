/*
 * Stand-in for the GGFW helper library's RecyclerScroll (not served by any registry): a scroll
 * listener that tells the list's owner when to hide or show its controls and when to load more.
 */
package com.prineria.ggfw.utils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerScroll extends RecyclerView.OnScrollListener {

    private final LinearLayoutManager layoutManager;

    public RecyclerScroll(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    /** Scrolling back up: the controls come back. */
    public abstract void show();

    /** Scrolling down: the controls make room. */
    public abstract void hide();

    /** The last item has come into view while scrolling down. */
    public abstract void loadMore();

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (dy > 0) {
            hide();
            if (layoutManager != null
                    && layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 1) {
                loadMore();
            }
        } else if (dy < 0) {
            show();
        }
    }
}
