// Stand-in for MPAndroidChart 2.x (com.github.PhilJay:MPAndroidChart), which no registry here serves.
package com.github.mikephil.charting.components;

/** The legend of a chart; this stand-in does not draw one, the app turns it off everywhere. */
public class Legend extends ComponentBase {
}
