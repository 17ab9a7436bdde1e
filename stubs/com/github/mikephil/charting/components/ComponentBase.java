// Stand-in for the MPAndroidChart library (not served here): a chart part that can be switched off.
package com.github.mikephil.charting.components;

public class ComponentBase {
    public void setEnabled(boolean enabled) {
    }
}
