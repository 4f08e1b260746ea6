/*
 * Draws progress as a ring inside the padded area, sized to the smaller side. setMax and
 * setProgress only store the value and call invalidate, so onDraw works out the geometry again on
 * every draw from the current size. Progress above max draws a full ring. Zero or negative
 * progress, or a max that is not positive, shows only the grey track.
 */
package amazing.mypic.lyricalvideostatusmaker.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring: grey track with a coloured arc of progress/max, clockwise from the top.
 */
public class CircleProgressBar extends View {
    private int mMax = 100;
    private int mProgress;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setMax(int max) {
        mMax = max;
        invalidate();
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(w, h);
        // The size is zero or less when the view hasn't been laid out yet or the padding takes up
        // all the space; nothing is drawn then.
        if (size <= 0) {
            return;
        }
        // The stroke is a tenth of the size, and the radius keeps the whole stroke inside the
        // square. For example, at 200 px the stroke is 20 and the radius 90, so the ring's outer
        // edge sits 100 px from the centre.
        float stroke = size / 10f;
        float r = (size - stroke) / 2f;
        float cx = getPaddingLeft() + w / 2f, cy = getPaddingTop() + h / 2f;
        mRect.set(cx - r, cy - r, cx + r, cy + r);
        mPaint.setStrokeWidth(stroke);

        mPaint.setColor(Color.LTGRAY);
        canvas.drawArc(mRect, 0, 360, false, mPaint);
        if (mMax > 0 && mProgress > 0) {
            mPaint.setColor(0xFFE91E63);
            // An angle of -90 starts the arc at twelve o'clock, and min clamps the sweep to a full
            // turn. For example, progress 25 of max 100 sweeps 90 degrees, and 150 of 100 sweeps
            // 360.
            canvas.drawArc(mRect, -90, 360f * Math.min(mProgress, mMax) / mMax, false, mPaint);
        }
    }
}
