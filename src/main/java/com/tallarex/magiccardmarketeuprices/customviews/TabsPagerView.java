/*
 * A ViewPager whose swiping can be switched off at runtime through setSwipeEnabled; it starts
 * enabled.
 */
package com.tallarex.magiccardmarketeuprices.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class TabsPagerView extends ViewPager
{
    private boolean swipeEnabled;

    public TabsPagerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.swipeEnabled = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        // While disabled, the pager neither intercepts nor consumes touches, so swipes don't move
        // it and child views still receive their events.
        return swipeEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        return swipeEnabled && super.onTouchEvent(event);
    }

    public void setSwipeEnabled(boolean enabled)
    {
        swipeEnabled = enabled;
    }
}
