// Stand-in for MPAndroidChart 2.x (com.github.PhilJay:MPAndroidChart), which no registry here serves.
package com.github.mikephil.charting.components;

/** The value axis of a bar chart: the left one sets the value range; this stand-in draws no y labels (the app turns both y axes off). */
public class YAxis extends AxisBase {

    private float spaceTop = 10f;

    /** Space above the highest value, in percent of the value range. */
    public float getSpaceTop() {
        return spaceTop;
    }

    public void setSpaceTop(float percent) {
        this.spaceTop = percent;
    }
}
