// Stand-in for the efab library (com.nambimobile.widgets:efab), which no registry here serves.
// The layout holds FabOption children (declared in the app's layout) above a round add button that it
// creates itself; tapping the button (or performClick() on the layout) shows or hides the options.
package com.nambimobile.widgets.efab;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class ExpandableFabLayout extends LinearLayout {

    private final ImageButton fabButton;
    private boolean open = false;

    public ExpandableFabLayout(Context context) {
        this(context, null);
    }

    public ExpandableFabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandableFabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.BOTTOM | Gravity.END);

        float density = getResources().getDisplayMetrics().density;
        int size = Math.round(56 * density);
        fabButton = new ImageButton(context);
        fabButton.setImageResource(android.R.drawable.ic_input_add);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(0xFF2196F3);
        fabButton.setBackground(circle);
        LayoutParams params = new LayoutParams(size, size);
        params.gravity = Gravity.END;
        params.topMargin = Math.round(8 * density);
        fabButton.setLayoutParams(params);
        fabButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                performClick();
            }
        });
    }

    /** Taps the add button: shows the options, or hides them when they are shown. */
    @Override
    public boolean performClick() {
        super.performClick();
        if (open) {
            close();
        } else {
            open();
        }
        return true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // the button goes below the options declared in the layout
        addView(fabButton);
        updateOptions();
    }

    /** Shows the options. */
    public void open() {
        open = true;
        updateOptions();
    }

    /** Hides the options. */
    public void close() {
        open = false;
        updateOptions();
    }

    public boolean isOpen() {
        return open;
    }

    private void updateOptions() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof FabOption) {
                child.setVisibility(open ? VISIBLE : GONE);
            }
        }
    }
}
