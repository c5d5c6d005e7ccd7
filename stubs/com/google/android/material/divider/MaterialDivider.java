// Stand-in for com.google.android.material.divider.MaterialDivider (material 1.5+; only 1.4.0 links here).
package com.google.android.material.divider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** A plain 1dp line in the default divider colour (12% black) unless the layout sets a background or height. */
public class MaterialDivider extends View {
    private final int thickness;

    public MaterialDivider(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Ignores the dividerThickness, dividerColor and inset attributes the real MaterialDivider
        // reads.
        thickness = Math.round(context.getResources().getDisplayMetrics().density);
        if (getBackground() == null) {
            setBackgroundColor(0x1F000000);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            setMeasuredDimension(getMeasuredWidth(), thickness);
        }
    }
}
