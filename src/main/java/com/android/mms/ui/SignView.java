/*
 * Draws a small round dot, 5 density-independent pixels across scaled by display density, filled
 * with a theme color: the activated control color when isColorChange is set, the normal control
 * color otherwise. The constructor builds the oval drawable and its shader once, and onDraw only
 * draws it.
 */
package com.android.mms.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.Shape;
import android.view.View;

import com.hihonor.mms.R;

import java.math.BigDecimal;

public class SignView extends View {
    private static final int MIDDLE_DOT_SIZE = 5;

    private ShapeDrawable dotDrawable;

    public SignView(Context context, boolean isColorChange) {
        super(context);

        Shape shape = new OvalShape();
        float displayDensity = getContext().getResources().getDisplayMetrics().density;
        // Example: density 3.0 gives an oval of 15 by 15 pixels.
        shape.resize(multiplyFloats(MIDDLE_DOT_SIZE, displayDensity),
                multiplyFloats(MIDDLE_DOT_SIZE, displayDensity));

        dotDrawable = new ShapeDrawable(shape);
        if (context == null) {
            return;
        }
        int currentColor;
        if (isColorChange) {
            currentColor = context.getResources().getColor(R.color.color_control_activated,
                    context.getTheme());
        } else {
            currentColor = context.getResources().getColor(R.color.color_control_normal,
                    context.getTheme());
        }
        // Start and end colors are the same, so the gradient centered at 12.5, 2.5 with radius 15
        // fills the dot with one solid color.
        Shader shader = new RadialGradient(12.5f, MIDDLE_DOT_SIZE / 2f,
                MIDDLE_DOT_SIZE * 3f, currentColor, currentColor, Shader.TileMode.CLAMP);
        dotDrawable.getPaint().setShader(shader);
    }

    private float multiplyFloats(float value1, float value2) {
        // Both floats go through their decimal strings, so 5 and 2.75 multiply as 13.75 in decimal
        // before conversion back to float.
        BigDecimal tempValue1 = new BigDecimal(Float.toString(value1));
        BigDecimal tempValue2 = new BigDecimal(Float.toString(value2));
        return tempValue1.multiply(tempValue2)
                .floatValue();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws only the cached drawable; nothing is rebuilt per frame.
        dotDrawable.draw(canvas);
    }
}
