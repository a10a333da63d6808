/*
 * Draws an animated horizontal progress track with a rounded thumb that slides along it, a small
 * arrow under the thumb, and the current value as text inside the thumb. Calling setProgress
 * starts a ValueAnimator from 0 to the target, which is read as a percentage of the measured
 * width. Each animation frame updates the shared fields progressX, offsetX and progressText and
 * then invalidates the view. onDraw reads those fields to paint the track, the filled part, the
 * thumb, the arrow and the text, in that order. Sizes are fixed in dp and sp at construction, and
 * the paints are built from them afterwards.
 */
package com.ixvovia.lonly.staer.lock.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

import app.core.StringDecoder;

import java.text.DecimalFormat;

public class HorizontalProgressBar extends View {

    // ============================================================================================
    //  Fields
    // ============================================================================================

    private int cornerRadius;

    /**
     * Replaced by a new animator on every setProgress call; resumeAnimation restarts whichever one
     * is stored here.
     */
    private ValueAnimator progressAnimator;
    private OnAnimEndListener animEndListener;
    private OnProgressUpdateListener progressListener;
    private int textSize;
    /**
     * Text drawn inside the thumb. It starts as the decoded constant and is then overwritten by
     * formatProgress on each animation frame.
     */
    private String progressText = StringDecoder.decode("");

    private Path arrowPath = new Path();
    private Rect textBounds = new Rect();

    private Paint trackPaint;
    private Paint progressPaint;
    private Paint arrowPaint;
    private Paint textPaint;

    private int arrowStrokeWidth;

    /**
     * Read as a percentage: the update listener divides it by 100 and multiplies by measuredWidth
     * to get pixels.
     */
    private float targetProgress; //最终结果，或目标进度
    private float progressX; //当前进度的位置
    /**
     * Left edge of the thumb in pixels. It is only updated while the whole thumb still fits inside
     * the width, so near either end the thumb stops at the last value that fit.
     */
    private float offsetX; //长条需要消费掉的偏移量

    private int totalHeight; //整个view的高度
    private int barHeight; //长条的高度
    private int arrowSize; //箭头的大小
    private int arrowGap;

    //设置进度动画时间
    private int animDuration = 1000;

    //长条的颜色
    private int trackColor = 0xFFE1E5E8;

    //进度的颜色
    private int progressColor = 0xFF2C95FA;

    //箭头的颜色
    private int arrowColor = 0xFFF66B12;
    private int trackStrokeWidth;
    /**
     * Set only in resolveWidth, and used as the 100% length when progress is converted to pixels.
     */
    private int measuredWidth;
    private int measuredHeight;

    //长条的宽度
    private int thumbWidth;

    // ============================================================================================

    private RectF barRect = new RectF();
    /**
     * Milliseconds the animator waits before its first frame. Together with animDuration, a bar
     * reaches its target 1500 ms after setProgress.
     */
    private int animStartDelay = 500;

    // ============================================================================================


    public HorizontalProgressBar(Context context) {
        this(context, null);
    }
    /**
     * attrs is passed only to the superclass; no custom XML attributes are read.
     */
    public HorizontalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        //不受外界控制的参数……
        initDimensions();
        initPaints();
    }

    // ============================================================================================

    /**
     * 截断取整，double -> int
     */
    public static int toInt(double num) {
        // The cast truncates toward zero, so 49.9 becomes 49 and -0.5 becomes 0.
        return (int) num;
    }

    /**
     * determine onMeasure()
     * see {@link #measuredWidth}.
     */
    private int resolveWidth(int widthMode, int widthSizeSpecs) {
        // AT_MOST and EXACTLY both take the spec size. UNSPECIFIED keeps the previous
        // measuredWidth, which is 0 before the first AT_MOST or EXACTLY pass.
        switch (widthMode) {
            case MeasureSpec.AT_MOST:
            case MeasureSpec.EXACTLY: {
                measuredWidth = widthSizeSpecs;
                break;
            }
        }
        return measuredWidth;
    }

    // ============================================================================================


    /**
     * createPaint
     */
    private Paint createPaint(int strokeWidth, int strokeColor, Paint.Style style) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(strokeColor);
        paint.setAntiAlias(true);
        // Round caps give the track and progress lines rounded ends, which extend half the stroke
        // width past each endpoint.
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(style);
        return paint;
    }


    public static String formatProgress(int progress) {
        // The output format depends entirely on the decoded pattern string, and a new
        // DecimalFormat is built on every call, so once per animation frame.
        DecimalFormat format = new DecimalFormat(StringDecoder.decode(""));
        return format.format(progress);
    }


    /**
     * drawContent
     */
    private void drawContent(Canvas canvas) {
        // Thumb first, then arrow. Both use arrowPaint, so they share a colour and join into one
        // shape.
        drawThumb(canvas);
        drawArrow(canvas);
    }

    /**
     * drawProgressText
     */
    private void drawProgressText(Canvas canvas, String text) {
        // The text box matches the thumb rectangle, so centerX lands at the middle of the thumb
        // wherever it has slid to.
        textBounds.left = (int) (offsetX);
        textBounds.top = 0;
        textBounds.right = (int) (thumbWidth + offsetX);
        textBounds.bottom = barHeight;
        //计算文字基线，使文字在长条内垂直居中
        Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
        // Puts the middle of the font's top-to-bottom span at the middle of the box. For example,
        // with bottom 30, top 0, fm.top -22 and fm.bottom 6, this gives (30 + 0 - 6 + 22) / 2 =
        // 23.
        int baseLine = (textBounds.bottom + textBounds.top - fm.bottom - fm.top) / 2;
        canvas.drawText(text + StringDecoder.decode(""), textBounds.centerX(), baseLine, textPaint);
        // The single & evaluates both sides. The listener fires on every draw where the text
        // equals the decoded constant, not only once.
        if (animEndListener != null & text.equals(StringDecoder.decode(""))){
            animEndListener.onAnimEnd();
        }
    }

    /**
     * determine onMeasure()
     * see {@link #measuredHeight}.
     */
    private int resolveHeight(int heightMode, int heightSizeSpecs) {
        // Width comes from the parent, but height only follows the parent under EXACTLY. Otherwise
        // it uses totalHeight, the sum of all the drawn parts.
        switch (heightMode) {
            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED: {
                measuredHeight = totalHeight;
                break;
            }
            case MeasureSpec.EXACTLY: {
                measuredHeight = heightSizeSpecs;
                break;
            }
        }
        return measuredHeight;
    }

    /**
     * initDimensions
     */
    private void initDimensions() {
        trackStrokeWidth = dpToPx(4);
        barHeight = dpToPx(15);
        thumbWidth = dpToPx(30);
        arrowStrokeWidth = dpToPx(1);
        arrowSize = dpToPx(3);
        cornerRadius = dpToPx(2);
        textSize = spToPx(10);
        arrowGap = dpToPx(8);
        // Bar, arrow stroke and tip, track stroke and gap stacked vertically. At density 2 this is
        // 30 + 2 + 6 + 8 + 16 = 62 px.
        totalHeight = barHeight + arrowStrokeWidth + arrowSize + trackStrokeWidth + arrowGap;
    }

    // ============================================================================================

    /**
     * drawThumb
     */
    private void drawThumb(Canvas canvas) {

        // Spans the thumb from offsetX to offsetX + thumbWidth, and from the top of the view down
        // to barHeight.
        barRect.set(offsetX, 0, thumbWidth + offsetX, barHeight);

        canvas.drawRoundRect(barRect, cornerRadius, cornerRadius, arrowPaint);
    }

    // ============================================================================================

    /**
     * initPaints
     */
    private void initPaints() {
        trackPaint = createPaint(trackStrokeWidth, trackColor, Paint.Style.STROKE);
        progressPaint = createPaint(trackStrokeWidth, progressColor, Paint.Style.STROKE);
        arrowPaint = createPaint(arrowStrokeWidth, arrowColor, Paint.Style.FILL);
        initTextPaint();
    }

    // ============================================================================================

    /**
     * drawArrow
     */
    private void drawArrow(Canvas canvas) {
        // A triangle whose base lies on the bottom edge of the thumb, 2 × arrowSize wide and
        // centred on it, with its tip arrowSize below. thumbWidth / 2 uses integer division.
        arrowPath.moveTo(thumbWidth / 2 - arrowSize + offsetX, barHeight);
        arrowPath.lineTo(thumbWidth / 2 + offsetX, barHeight + arrowSize);
        arrowPath.lineTo(thumbWidth / 2 + arrowSize + offsetX, barHeight);

        canvas.drawPath(arrowPath, arrowPaint);

        // The path is reused across frames; without this reset every redraw would add another
        // triangle to it.
        arrowPath.reset();
    }

    // ============================================================================================

    /**
     * initTextPaint
     */
    private void initTextPaint() {
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
        textPaint.setColor(0xFFffffff);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
    }

    // ============================================================================================


    /**
     * startProgressAnimation
     */
    private void startProgressAnimation() {
        // A new animator runs from 0 to the target each time, so the bar always animates up from
        // the start rather than from its current position.
        progressAnimator = ValueAnimator.ofFloat(0, targetProgress);
        progressAnimator.setDuration(animDuration);
        progressAnimator.setStartDelay(animStartDelay);
        progressAnimator.setInterpolator(new LinearInterpolator());

        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                //获取目标进度值，为ValueAnimator.ofFloat()两动画中间的动态值
                final float value = (float) animation.getAnimatedValue();
                //将进度的值转化为文字显示出来
                progressText = formatProgress(toInt(value));
                //将进度值转化为像素px
                progressX = value * measuredWidth / 100;
                if (progressListener != null) {
                    progressListener.onProgressUpdate(value);
                }
                // Both bounds use integer halves of thumbWidth. Outside this range offsetX keeps
                // its last value, so the thumb never crosses either edge.
                if ((progressX >= thumbWidth/2) && (progressX <= measuredWidth - thumbWidth/2)) {
                    offsetX = progressX - thumbWidth / 2;
                }
                invalidate();
            }
        });
        progressAnimator.start();
    }

    // ============================================================================================

    /**
     * setProgress
     */
    public HorizontalProgressBar setProgress(float progress) {
        // Returns this so calls can be chained. The animation starts immediately, so the view
        // should already be measured or progressX is computed against a zero width.
        targetProgress = progress;
        startProgressAnimation();

        return HorizontalProgressBar.this;
    }

    /**
     * setProgressListener
     */
    public HorizontalProgressBar setProgressListener(OnProgressUpdateListener progressListener) {
        this.progressListener = progressListener;
        return HorizontalProgressBar.this;
    }

    public interface OnProgressUpdateListener {
        void onProgressUpdate(float virtualPercentage);
    }

    public interface OnAnimEndListener {
        void onAnimEnd();
    }



    /**
     * resumeAnimation
     */
    public void resumeAnimation() {
        // Restarts only when the animator is neither running nor waiting in its start delay.
        // start() replays it from 0 with the delay again.
        if (progressAnimator != null
                && !progressAnimator.isRunning() && !progressAnimator.isStarted()) {
            progressAnimator.start();
        }
    }

    // ============================================================================================

    /**
     * dpToPx
     */
    protected int dpToPx(int dp) {
        // The pixel value is truncated, not rounded: 15 dp at density 2.75 is 41.25, which becomes
        // 41.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    // ============================================================================================

    /**
     * spToPx
     */
    protected int spToPx(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    // ============================================================================================

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //画完整长条
        canvas.drawLine(getPaddingLeft(), barHeight + arrowGap, getWidth(), barHeight + arrowGap, trackPaint);
        //画当前进度部分
        canvas.drawLine(getPaddingLeft(), barHeight + arrowGap, progressX, barHeight + arrowGap, progressPaint);
        drawContent(canvas);
        // Text is drawn last so it sits on top of the thumb.
        drawProgressText(canvas, progressText);
    }

    // ============================================================================================

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(
                resolveWidth(widthMode, widthSize),
                resolveHeight(heightMode, heightSize));
    }

    // ============================================================================================

    public void setOnAnimEndListener(OnAnimEndListener animEndListener) {
        this.animEndListener = animEndListener;
    }


}
