/*
 * Reports vertical scroll movement to an optional listener. onScrollChanged lets ScrollView handle
 * the change first, then passes on the difference between the new and old top offsets. Horizontal
 * offsets are ignored.
 */
package com.renlalin.evoiture_appli_android.evoiture.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its listener by how much it scrolled vertically.
 */
public class ResponsiveScrollView extends ScrollView {

    /**
     * While this is null, scroll changes are handled by ScrollView alone and nothing is reported.
     */
    private OnVerticalScrollListener mOnVerticalScrollListener;

    public ResponsiveScrollView(Context context) {
        super(context);
    }

    public ResponsiveScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnVerticalScrollListener(OnVerticalScrollListener listener) {
        mOnVerticalScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnVerticalScrollListener != null) {
            // For example, scrolling from top 120 to 150 reports 30, and coming back to 100
            // reports -50.
            mOnVerticalScrollListener.onVerticalScroll(t - oldt);
        }
    }

    public interface OnVerticalScrollListener {
        /**
         * @param delta the vertical move in pixels, positive downwards
         */
        void onVerticalScroll(int delta);
    }
}
