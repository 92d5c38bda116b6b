// Stand-in for MPAndroidChart 2.x (com.github.PhilJay:MPAndroidChart), which no registry here serves.
package com.github.mikephil.charting.data;

import java.util.List;

/** The slices of a pie chart. */
public class PieDataSet extends DataSet<Entry> {

    private float sliceSpace = 0f;

    public PieDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    /** Gap between the slices, in degrees. */
    public float getSliceSpace() {
        return sliceSpace;
    }

    public void setSliceSpace(float degrees) {
        this.sliceSpace = Math.max(0f, Math.min(45f, degrees));
    }
}
