// Stand-in for MPAndroidChart 2.x (com.github.PhilJay:MPAndroidChart), which no registry here serves.
package com.github.mikephil.charting.utils;

/** Turns a chart value into the text drawn next to it. */
public interface ValueFormatter {

    String getFormattedValue(float value);
}
