/*
 * Has no arguments; the listener learns only that a refresh was triggered.
 */
package com.calrarex.pay.widget;

/** Told by XListView when the pull header is released past its full height. */
public interface IXListViewRefreshListener {
    void onRefresh();
}
