/*
 * Builds a HorizontalProgressBar from a context alone and runs it through measure, layout and draw
 * on a bitmap canvas. This checks that the one-argument constructor leaves the bar with a positive
 * height of its own.
 */
package com.ixvovia.lonly.staer.lock.view;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HorizontalProgressBarTest {

    /** Made in code with only a context, the bar has its height and draws. */
    @Test
    public void barMadeInCodeMeasuresAndDraws() {
        HorizontalProgressBar bar = new HorizontalProgressBar(RuntimeEnvironment.getApplication());
        // The width is fixed at exactly 300 while the height is unspecified, so the measured
        // height comes from the bar itself rather than from the parent.
        bar.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        bar.layout(0, 0, bar.getMeasuredWidth(), bar.getMeasuredHeight());
        bar.draw(new Canvas(Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888)));
        assertTrue(bar.getMeasuredHeight() > 0);
    }
}
