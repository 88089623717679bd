/*
 * A single method with no arguments, so it can be given as an anonymous class.
 */
package com.calrarex.pay.widget;

/** Told by XListView when the list nears its end or the footer is tapped. */
public interface IXListViewLoadMore {
    void onLoadMore();
}
