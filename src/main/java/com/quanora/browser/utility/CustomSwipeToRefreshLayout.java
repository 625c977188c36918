/*
 * A SwipeRefreshLayout subclass that changes no behaviour. Its two constructors cover creation in
 * code and inflation from an XML layout.
 */
package com.quanora.browser.utility;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class CustomSwipeToRefreshLayout extends SwipeRefreshLayout {
    public CustomSwipeToRefreshLayout(Context context) {
        super(context);
    }

    public CustomSwipeToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
