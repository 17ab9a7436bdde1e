// Stand-in for the MPAndroidChart library (not served here): a vertical axis.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public void setDrawZeroLine(boolean enabled) {
    }

    public void setSpaceBottom(float percent) {
    }
}
