/*
 * Holds the listener that the pull-to-refresh list calls to refresh or to load more.
 */
package com.ixvirex.ui.pulltorefresh;

public interface IPullToRefresh {

    interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }
}
