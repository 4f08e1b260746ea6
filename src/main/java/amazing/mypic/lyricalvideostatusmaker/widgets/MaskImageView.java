package amazing.mypic.lyricalvideostatusmaker.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Shows a photo through a mask with a frame on top. When transformation is on, one finger drags
 * the photo and a pinch zooms it; every change recomposes and shows the result.
 */
public class MaskImageView extends ImageView {
    private Bitmap mPhoto, mMask, mFrame;
    /** Places the photo in mask coordinates. */
    private final Matrix mMatrix = new Matrix();
    private boolean mTransformation;
    private ScaleGestureDetector mScaleDetector;
    private float mLastX, mLastY;

    public MaskImageView(Context context) {
        this(context, null);
    }

    public MaskImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaskImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float[] p = toMask(detector.getFocusX(), detector.getFocusY());
                float f = detector.getScaleFactor();
                mMatrix.postScale(f, f, p[0], p[1]);
                update();
                return true;
            }
        });
    }

    /**
     * Keeps the three bitmaps (any may be null); the photo starts scaled to cover the mask and
     * centred on it.
     */
    public void SetBitmap(Bitmap photo, Bitmap mask, Bitmap frame) {
        mPhoto = photo;
        mMask = mask;
        mFrame = frame;
        mMatrix.reset();
        if (photo != null && mask != null) {
            float s = Math.max(mask.getWidth() / (float) photo.getWidth(), mask.getHeight() / (float) photo.getHeight());
            mMatrix.setScale(s, s);
            mMatrix.postTranslate((mask.getWidth() - photo.getWidth() * s) / 2f, (mask.getHeight() - photo.getHeight() * s) / 2f);
        }
    }

    public void setTransformation(boolean transformation) {
        mTransformation = transformation;
    }

    /**
     * A new mask-sized bitmap: the photo as placed, kept where the mask is opaque, the frame on
     * top. Without a mask: a copy of the photo, or null without one.
     */
    public Bitmap getBitmap() {
        if (mMask == null) {
            return mPhoto == null ? null : mPhoto.copy(Bitmap.Config.ARGB_8888, false);
        }
        int w = mMask.getWidth(), h = mMask.getHeight();
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        if (mPhoto != null) {
            canvas.drawBitmap(mPhoto, mMatrix, paint);
        }
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(mMask, 0, 0, paint);
        paint.setXfermode(null);
        if (mFrame != null) {
            canvas.drawBitmap(mFrame, null, new Rect(0, 0, w, h), paint);
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTransformation || mPhoto == null || mMask == null) {
            return super.onTouchEvent(event);
        }
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setLast(event, 0);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Continues the drag from the finger that stays down.
                setLast(event, event.getActionIndex() == 0 ? 1 : 0);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1) {
                    float[] p = toMask(event.getX(), event.getY());
                    if (!mScaleDetector.isInProgress()) {
                        mMatrix.postTranslate(p[0] - mLastX, p[1] - mLastY);
                        update();
                    }
                    mLastX = p[0];
                    mLastY = p[1];
                }
                break;
        }
        return true;
    }

    private void setLast(MotionEvent event, int index) {
        float[] p = toMask(event.getX(index), event.getY(index));
        mLastX = p[0];
        mLastY = p[1];
    }

    private void update() {
        setImageBitmap(getBitmap());
    }

    /** Maps a view point to mask coordinates through the inverse of the image matrix. */
    private float[] toMask(float x, float y) {
        float[] p = {x - getPaddingLeft(), y - getPaddingTop()};
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        inverse.mapPoints(p);
        Drawable d = getDrawable();
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            p[0] *= mMask.getWidth() / (float) d.getIntrinsicWidth();
            p[1] *= mMask.getHeight() / (float) d.getIntrinsicHeight();
        }
        return p;
    }
}
