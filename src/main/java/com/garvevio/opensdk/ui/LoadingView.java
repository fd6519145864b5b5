/*
 * Draws a square spinner: a full circle stroked with a sweep gradient, rotated by an infinite,
 * linear ObjectAnimator. The animator drives the "startAngle" property through setStartAngle,
 * which stores the angle and invalidates, so each frame onDraw rotates the canvas and redraws. The
 * animation runs while the view is visible and is cancelled when it is hidden or detached.
 */
package com.garvevio.opensdk.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.garvevio.opensdk.util.OpenSdkUtils;

public class LoadingView extends View {
    private Paint paint;
    private int viewWidth;
    private int viewHeight;
    private int arcSize;
    private final RectF arcBounds = new RectF();
    private ObjectAnimator animator;
    private float startAngle = 0;
    /**
     * Half the painted stroke width, used to inset the arc bounds so the stroke is not clipped at
     * the view edges.
     */
    private float strokeWidth;
    private SweepGradient gradient;

    public LoadingView(Context context) {
        super(context);
        initPaint(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }


    private void initPaint(Context context) {
        int width = OpenSdkUtils.dpToPx(context, 3);
        // For example, 3dp at density 2.0 gives a width of 6 and a strokeWidth of 3.
        strokeWidth = width / 2f;
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(width);
        // The property name must match getStartAngle/setStartAngle, because ObjectAnimator finds
        // the setter by name. Each cycle spins 0 to 360 degrees in one second.
        animator = ObjectAnimator.ofFloat(this, "startAngle", 0, 360);
        animator.setDuration(1000);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
    }


    public void startAnimation() {
        animator.start();
    }

    public void stopAnimation() {
        animator.cancel();
    }


    public float getStartAngle() {
        return startAngle;
    }

    public void setStartAngle(float startAngle) {
        this.startAngle = startAngle;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        viewWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        viewHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // Forces a square using the smaller side, so a 120x80 spec measures as 80x80 and the arc
        // fits 80 px.
        arcSize = Math.min(viewWidth, viewHeight);
        setMeasuredDimension(arcSize, arcSize);
        arcBounds.set(strokeWidth, strokeWidth, arcSize - strokeWidth, arcSize - strokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Built once, on the first draw after onMeasure has set arcBounds, because the gradient
        // centre is the arc centre. The two colours run from fully transparent to opaque in the
        // same hue, so the ring looks like a fading tail.
        if (gradient == null) {
            gradient = new SweepGradient(arcBounds.centerX(), arcBounds.centerY(), new int[]{
                    Color.parseColor("#0000c6e6"),
                    Color.parseColor("#ff00c6e6")
            }, null);
            paint.setShader(gradient);
        }
        // Rotating the whole canvas, rather than the arc start, turns the gradient with it. The
        // arc itself is always a closed 360-degree ring.
        canvas.rotate(startAngle, arcBounds.centerX(), arcBounds.centerY());
        canvas.drawArc(arcBounds, 0, 360, false, paint);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE) {
            startAnimation();
        } else {
            stopAnimation();
        }
    }
}
