package com.renlalin.evoiture_appli_android.evoiture.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.solsafen.bkdroid.util.BkLog;

/**
 * A view that natively manages the parallax background (graphics) effect.
 * <p/>
 * The parallax is handled by this single view: the background bitmap is
 * rendered by this class and shifted horizontally according to a percentage
 * offset.
 */
public class ParallaxBackground extends View {

    private static final String TAG  = "ParallaxBackground";

    /**
     * We want to display the full values of the image, so that 0->0 and
     * 100->100 increments, but, by scrolling, a movement of 100 pixels is
     * very small, so we want to increase the factor to something that covers
     * more than the 100 pixels.
     */
    private static final float  FACTOR = 1.1f;

    /**
     * The pre-scale mode occurs when the background used must be upscaled in
     * order to be used with a factor.
     */
    private static final int    MODE_PRESCALE  = 0;

    /**
     * Post-scale mode keeps the original bitmap and scales a moving window of it at draw time.
     */
    private static final int    MODE_POSTSCALE = 1;

    /**
     * The geometry
     */
    private Rect                mRectDestination;

    private Rect                mRectSource;

    private Paint               mPaint;

    /**
     * The image
     */
    private Bitmap              mCurrentBackground     = null;

    /**
     * The width of the source window drawn from the bitmap
     */
    private int                 mCurrentFactorWidth;

    /**
     * The number of pixels the source window moves for each percent of offset.
     */
    private float               mCurrentFactorMultiplier;

    /**
     * The percentage offset
     */
    private float               mOffsetPercent = 0f;

    /**
     * Whether the parallax is used or disabled
     */
    private boolean             isParallax     = true;

    /**
     * The prescale mode used by this view. Each mode must apply to the way the
     * images are stored. The default is post mode.
     */
    private int                 mParallaxMode  = MODE_POSTSCALE;

    /**
     * @see View
     */
    public ParallaxBackground(Context context) {
        super(context);
        construct();
    }

    /**
     * @see View
     */
    public ParallaxBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        construct();
    }


    /**
     * The common constructor
     */
    private void construct() {
        mPaint = new Paint();

        // Allow the onDraw call
        setWillNotDraw(false);
    }

    /**
     * This only affects later setBackgroundDrawable calls and drawing. A bitmap that is already
     * held is kept.
     */
    public void setParallax(boolean status) {
        BkLog.d(TAG,"*** PARALLAX: "+status);
        isParallax = status;
    }

    /**
     * Switching mode drops the held bitmap, so isParallax() returns false until a background is
     * set again for the new mode.
     */
    public void setParallaxMemoryMode(int mode) {
        // Clear the memory from a previous background. Only a pre-scaled bitmap is this view's
        // own; a post-scale one still belongs to its drawable.
        if (mCurrentBackground != null) {
            if (mParallaxMode == MODE_PRESCALE) {
                mCurrentBackground.recycle();
            }
            mCurrentBackground = null;
        }

        // Set the desired mode
        mParallaxMode = mode;
    }

    /**
     * Set the percentage of movement. Will respect the defined tangents (0 and
     * 100).
     *
     * @param percentage The percent
     */
    public void setPercent(float percentage) {

        // An unchanged value skips the redraw. Any other value is clamped to 0..100 before it is
        // stored.
        if (percentage != mOffsetPercent) {

            if (percentage > 100f) {
                percentage = 100f;
            }

            mOffsetPercent = percentage < 0 ? 0f : percentage;

            invalidate();
        }
    }

    /**
     * Increase the image position
     */
    public void increase() {
        // Moves the window by 10 percent per call and requests a redraw.
        if (mOffsetPercent < 100) {
            mOffsetPercent = Math.min(100f, mOffsetPercent + 10);
            invalidate();
        }
    }

    /**
     * Decrease the image position
     */
    public void decrease() {
        if (mOffsetPercent > 0) {
            mOffsetPercent = Math.max(0f, mOffsetPercent - 10);
            invalidate();
        }
    }

    /**
     * Returns true only when parallax is enabled and a parallax bitmap is held. A background set
     * through the normal path leaves this false.
     */
    public boolean isParallax() {
        return isParallax && mCurrentBackground != null;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.view.View#setBackgroundDrawable(android.graphics.drawable.Drawable
     * )
     */
    @SuppressWarnings("deprecation")
    @Override
    public void setBackgroundDrawable(Drawable d) {
        BkLog.d(TAG,"*** Set background has been called !!");

        // We only draw the parallax if it is enabled and the drawable is a bitmap
        if (this.isParallax && d instanceof BitmapDrawable) {

            // Check the mode
            switch (mParallaxMode) {

                // A mode value other than the two constants matches no case. Nothing is set, and
                // the previous background stays.
                case MODE_PRESCALE:
                    setBackgroundDrawablePrescale(d);
                    break;

                case MODE_POSTSCALE:
                    setBackgroundDrawablePostscale(d);
                    break;

            }

        } else {

            BkLog.d(TAG,"No parallax is active: Setting background normally.");

            // No parallax ? ok set background normally, and recycle old
            // memory
            if (mCurrentBackground != null) {
                // The parallax bitmap is released first, recycled only when pre-scaled by this
                // view. With mCurrentBackground null, onDraw falls back to the default drawing.
                if (mParallaxMode == MODE_PRESCALE) {
                    mCurrentBackground.recycle();
                }
                mCurrentBackground = null;
            }

            // Set the background as usual now that we've cleared the scrolling
            super.setBackgroundDrawable(d);
        }
    }

    /**
     * Draws the original into a new bitmap that is FACTOR times the view width and exactly the
     * view height. The view must already be laid out: Bitmap.createBitmap throws when the width or
     * height is zero.
     */
    @SuppressWarnings("deprecation")
    private void setBackgroundDrawablePrescale(Drawable incomingImage) {

        Bitmap original = ((BitmapDrawable) incomingImage).getBitmap();
        BkLog.v(TAG,
                "Created bitmap for background : original: " + original.getByteCount() + ", w=" + original.getWidth()
                        + ", h=" + original.getHeight());

        /*
         * Re-create the image locally. The new image is the screen width *
         * FACTOR wide and the screen height tall.
         */
        this.mCurrentBackground = Bitmap.createBitmap((int) (getWidth() * FACTOR), getHeight(),
                Bitmap.Config.ARGB_8888);

        // Draw to the canvas
        Canvas canvas = new Canvas(mCurrentBackground);

        // Now scale the original bitmap the the residual vertical space

        // Get by how much do we adjust the size: px -> 100%
        // Adjust = 1/4 of the exceeding height.
        float scaledBitmapFinalHeight = (original.getHeight() * mCurrentBackground.getWidth() / original.getWidth());
        // Example: a 500x1000 original with a 440x600 target scales to a height of 880. That gives
        // (880 - 600) / 4 = 70 pixels cropped from the top and bottom of the original. The height
        // ratio is computed in integer arithmetic before it is stored as a float.
        int adjustPixels = 0;
        if (scaledBitmapFinalHeight > mCurrentBackground.getHeight()) {
            adjustPixels = (int) (scaledBitmapFinalHeight - mCurrentBackground.getHeight()) / 4;
        }

        // Now scale to the full width
        Rect srect = new Rect(0, adjustPixels, original.getWidth(), original.getHeight() - adjustPixels);
        Rect drect = new Rect(0, 0, mCurrentBackground.getWidth(), mCurrentBackground.getHeight());
        canvas.drawBitmap(original, srect, drect, mPaint);

        BkLog.v(TAG,
                "Created bitmap for background : Size: " + mCurrentBackground.getByteCount() + ", w="
                        + mCurrentBackground.getWidth() + ", h=" + mCurrentBackground.getHeight());

        // Pixels moved per percent of offset: 100 percent moves the bitmap by its extra width
        mCurrentFactorMultiplier = (getWidth() * (FACTOR - 1)) / 100;

        // Request redraw
        invalidate();
    }

    /**
     * Sets the background for using a post-scaling implementation. The
     * bitmap is kept as is and a window of it is scaled when drawing.
     *
     * @param d
     */
    @SuppressWarnings("deprecation")
    private void setBackgroundDrawablePostscale(Drawable d) {

        mCurrentBackground = ((BitmapDrawable) d).getBitmap();

        // The source window is the bitmap size divided by FACTOR, and the multiplier spreads
        // FACTOR - 1 of the width over 0..100 percent. For a 1000-pixel-wide bitmap, the window is
        // 909 pixels wide and moves about 1 pixel per percent.
        int w = mCurrentBackground.getWidth();
        int h = mCurrentBackground.getHeight();

        // Get the final width and height
        int finalHeight = (int) (h / FACTOR);
        mCurrentFactorWidth = (int) (w / FACTOR);
        mCurrentFactorMultiplier = (w * (FACTOR - 1)) / 100;

        // Get the final destination screen rectangle
        mRectDestination = new Rect(0, 0, getWidth(), getHeight());
        // This rectangle is reused: its left and right edges are overwritten on every draw.
        mRectSource = new Rect(0, 0,
                mCurrentFactorWidth,
                finalHeight);

        // Request redraw
        invalidate();

    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View#onDraw(android.graphics.Canvas)
     */
    @Override
    public void onDraw(Canvas canvas) {

        // Without a parallax bitmap, or with parallax disabled, the default drawing is used.
        if (isParallax && mCurrentBackground != null) {
            if (mParallaxMode == MODE_POSTSCALE) {
                onDrawPostscale(canvas);
            } else {
                onDrawPrescale(canvas);
            }
        } else {
            // Call super only if this is not a parallax mode.
            super.onDraw(canvas);
        }
    }

    private void onDrawPrescale(Canvas canvas) {
        // Draw the pre-scaled bitmap moved left according to the offset
        canvas.drawBitmap(mCurrentBackground, -(mCurrentFactorMultiplier * mOffsetPercent), 0f, mPaint);
    }

    private void onDrawPostscale(Canvas canvas) {

        // Move the source window horizontally according to the offset
        int offsetPixels = (int) (mCurrentFactorMultiplier * mOffsetPercent);
        // The offset is truncated to whole pixels, so small percent changes may leave the image
        // where it is.
        mRectSource.left = offsetPixels;
        mRectSource.right = mCurrentFactorWidth + offsetPixels;
        // The view's current size, as the background may have been set before layout or a resize
        mRectDestination.set(0, 0, getWidth(), getHeight());

        // Draw the visible window of the bitmap scaled to the view
        canvas.drawBitmap(mCurrentBackground, mRectSource, mRectDestination, mPaint);
    }
}
