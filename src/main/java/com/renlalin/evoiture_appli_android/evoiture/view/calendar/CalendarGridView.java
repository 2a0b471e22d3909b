/*
 * Makes the grid measure itself as if it had almost unlimited height, so it takes the full height
 * of its rows; the width spec is passed on unchanged.
 */
package com.renlalin.evoiture_appli_android.evoiture.view.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The calendar's day grid. It takes the height of all its rows, so the whole month shows without
 * scrolling inside the popup.
 */
public class CalendarGridView extends GridView {

    public CalendarGridView(Context context) {
        super(context);
    }

    public CalendarGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is used because a MeasureSpec keeps its mode in the top two bits.
        // A larger size would spill into those bits and change the mode.
        int expandedHeightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandedHeightSpec);
    }
}
