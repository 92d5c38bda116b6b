// Stand-in for the efab library (com.nambimobile.widgets:efab), which no registry here serves.
// One option of an ExpandableFabLayout: a clickable button (its click is bound in the layout, e.g. with
// android:onClick); tapping it closes the options again.
package com.nambimobile.widgets.efab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatImageButton;

public class FabOption extends AppCompatImageButton {

    public FabOption(Context context) {
        super(context);
    }

    public FabOption(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FabOption(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** A disabled option stays visible, greyed out, and does not react to taps. */
    public void setFabOptionEnabled(boolean enabled) {
        setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.4f);
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        ViewParent parent = getParent();
        if (parent instanceof ExpandableFabLayout) {
            ((ExpandableFabLayout) parent).close();
        }
        return handled;
    }
}
