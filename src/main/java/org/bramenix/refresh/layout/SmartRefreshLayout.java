/*
 * Adapts SwipeRefreshLayout to the RefreshLayout interface: a pull runs the wrapped listener with
 * this layout, and finishRefresh hides the spinner.
 */
package org.bramenix.refresh.layout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import org.bramenix.refresh.layout.api.RefreshLayout;

/**
 * Pull to refresh around one scrolling child: pulling calls the OnRefreshListener and shows the
 * indicator until finishRefresh.
 */
public class SmartRefreshLayout extends SwipeRefreshLayout implements RefreshLayout {

    public SmartRefreshLayout(Context context) {
        super(context);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(final org.bramenix.refresh.layout.listener.OnRefreshListener listener) {
        // A null listener clears the platform listener. Otherwise the adapter passes this layout
        // to the callback so that it can call finishRefresh.
        super.setOnRefreshListener(listener == null ? null : new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh(SmartRefreshLayout.this);
            }
        });
    }

    @Override
    public RefreshLayout finishRefresh(boolean success) {
        // The success flag is not used: both outcomes only stop the indicator and return this for
        // chaining.
        setRefreshing(false);
        return this;
    }
}
