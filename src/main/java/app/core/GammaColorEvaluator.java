/*
 * Blends two packed ARGB colors for property animations. The RGB channels are turned into linear
 * light with a 2.2 power, interpolated there, then encoded back, while alpha is interpolated
 * directly. One shared instance is exposed because the evaluator keeps no state.
 */
package app.core;

import android.animation.TypeEvaluator;

public class GammaColorEvaluator implements TypeEvaluator{
    private static final GammaColorEvaluator INSTANCE = new GammaColorEvaluator();

    public static GammaColorEvaluator getInstance(){
        return  INSTANCE;
    }
    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {

        int start = (int) startValue;
        // Each channel is taken from the 32-bit int by shifting and masking with 0xff. For
        // example, 0x80FF0000 gives alpha 128/255≈0.502 and red 1.0 after the power curve.
        float startA = ((start >> 24) & 0xff) / 255.0f;
        float startR = (float) Math.pow(((start >> 16) & 0xff) / 255.0f, 2.2);
        float startG = (float) Math.pow(((start >> 8) & 0xff) / 255.0f, 2.2);
        float startB = (float) Math.pow((start & 0xff) / 255.0f, 2.2);

        int end = (int) endValue;
        float endA = ((end >> 24) & 0xff) / 255.0f;
        float endR = (float) Math.pow(((end >> 16) & 0xff) / 255.0f, 2.2);
        float endG = (float) Math.pow(((end >> 8) & 0xff) / 255.0f, 2.2);
        float endB = (float) Math.pow((end & 0xff) / 255.0f, 2.2);

        // 线性插值
        float a = startA + fraction * (endA - startA);
        float r = startR + fraction * (endR - startR);
        float g = startG + fraction * (endG - startG);
        float b = startB + fraction * (endB - startB);

        // gamma编码
        r = (float) Math.pow(r, 1 / 2.2) * 255.0f;
        g = (float) Math.pow(g, 1 / 2.2) * 255.0f;
        b = (float) Math.pow(b, 1 / 2.2) * 255.0f;

        // Alpha is scaled and rounded here, while the colour channels are rounded, shifted back to
        // their bit positions and OR-ed into one int.
        return Math.round(a * 255.0f) << 24 |
                Math.round(r) << 16 |
                Math.round(g) << 8 |
                Math.round(b);
    }
}
