// Stand-in for MPAndroidChart 2.x (com.github.PhilJay:MPAndroidChart), which no registry here serves.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/** A list of entries and the colours they are drawn in (used in turn); its label would only show in a legend, which this stand-in does not draw. */
public abstract class DataSet<E extends Entry> {

    private final List<E> entries;
    private List<Integer> colors = new ArrayList<>();

    public DataSet(List<E> entries, String label) {
        this.entries = entries == null ? new ArrayList<E>() : entries;
        colors.add(Color.rgb(140, 234, 255));
    }

    public List<E> getEntries() {
        return entries;
    }

    public List<Integer> getColors() {
        return colors;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    /** Colour of the entry at [index]: the colours repeat when there are fewer colours than entries. */
    public int getColor(int index) {
        if (colors == null || colors.isEmpty()) {
            return Color.GRAY;
        }
        return colors.get(index % colors.size());
    }

    /** Sum of all values of this set. */
    public float getYValueSum() {
        float sum = 0f;
        for (E entry : entries) {
            sum += entry.getVal();
        }
        return sum;
    }
}
