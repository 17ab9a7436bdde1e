// Stand-in for the MPAndroidChart library (not served here): a vertical axis.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    protected boolean mDrawZeroLine;
    protected float mSpaceBottom;

    public void setDrawZeroLine(boolean enabled) {
        mDrawZeroLine = enabled;
    }

    public void setSpaceBottom(float percent) {
        mSpaceBottom = percent;
    }
}
