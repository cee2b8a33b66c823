/*
 * Image view that cuts its four corners to separate radii by erasing the pixels outside each
 * rounded corner after the image is drawn. The constructor reads the radii and prepares an erasing
 * paint. draw renders the content into an offscreen layer, then each corner helper fills its
 * cut-off region with that paint before the layer is composited back.
 */
package com.ss.android.article.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.ss.android.image.AsyncImageView;
import com.ss.android.image.R;

public class RoundAsynImageView extends AsyncImageView {
    /**
     * Radii in pixels, where 0 leaves a corner square; each defaults to the radius attribute, and
     * all stay 0 when built without attributes.
     */
    private float topLeftRadius;
    private float topRightRadius;

    private float bottomLeftRadius;
    private float bottomRightRadius;

    private Paint roundPaint;

    public RoundAsynImageView(Context context) {
        this(context, null);
    }

    public RoundAsynImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundAsynImageView);
            final float r = a.getDimension(R.styleable.RoundAsynImageView_radius, 0);
            this.topLeftRadius = a.getDimension(R.styleable.RoundAsynImageView_topLeftRadius, r);
            this.topRightRadius = a.getDimension(R.styleable.RoundAsynImageView_topRightRadius, r);
            this.bottomLeftRadius = a.getDimension(R.styleable.RoundAsynImageView_bottomLeftRadius, r);
            this.bottomRightRadius = a.getDimension(R.styleable.RoundAsynImageView_bottomRightRadius, r);
            a.recycle();
        }

        this.roundPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        // DST_OUT clears destination pixels wherever a path is drawn, so each corner path acts as
        // an eraser.
        roundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    @Override
    public void draw(Canvas canvas) {
        // The offscreen layer limits the erasing to this view's own drawing; without it the corner
        // paths would also clear what was already drawn on the canvas beneath.
        canvas.saveLayer(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()),
                null, Canvas.ALL_SAVE_FLAG);
        super.draw(canvas);
        drawTopLeft(canvas);
        drawTopRight(canvas);
        drawBottomLeft(canvas);
        drawBottomRight(canvas);
        canvas.restore();
    }

    private void drawTopLeft(Canvas canvas) {
        if (topLeftRadius > 0) {
            // Runs from (0, r) to the corner and on to (r, 0), then arcs back from the top of the
            // circle to its left side; e.g. r = 10 erases the area between the 10 by 10 corner
            // square and the quarter circle of a 20 by 20 oval.
            Path path = new Path();
            path.moveTo(0, topLeftRadius);
            path.lineTo(0, 0);
            path.lineTo(topLeftRadius, 0);
            path.arcTo(new RectF(0, 0, topLeftRadius * 2, topLeftRadius * 2), -90, -90);
            path.close();
            canvas.drawPath(path, roundPaint);
        }
    }

    private void drawTopRight(Canvas canvas) {
        if (topRightRadius > 0) {
            int width = getWidth();
            Path path = new Path();
            path.moveTo(width - topRightRadius, 0);
            path.lineTo(width, 0);
            path.lineTo(width, topRightRadius);
            // The arc starts at the right of the oval, (width, r), and sweeps back to its top,
            // (width - r, 0), closing the corner region.
            path.arcTo(new RectF(width - topRightRadius * 2, 0, width, topRightRadius * 2), 0, -90);
            path.close();
            canvas.drawPath(path, roundPaint);
        }
    }

    private void drawBottomLeft(Canvas canvas) {
        if (bottomLeftRadius > 0) {
            int height = getHeight();
            Path path = new Path();
            path.moveTo(0, height - bottomLeftRadius);
            path.lineTo(0, height);
            path.lineTo(bottomLeftRadius, height);
            // Sweeps from the bottom of the oval, (r, height), to its left side, (0, height - r).
            path.arcTo(new RectF(0, height - bottomLeftRadius * 2, bottomLeftRadius * 2, height), 90, 90);
            path.close();
            canvas.drawPath(path, roundPaint);
        }
    }

    private void drawBottomRight(Canvas canvas) {
        if (bottomRightRadius > 0) {
            int height = getHeight();
            int width = getWidth();
            Path path = new Path();
            path.moveTo(width - bottomRightRadius, height);
            path.lineTo(width, height);
            path.lineTo(width, height - bottomRightRadius);
            // Sweeps from the right of the oval, (width, height - r), to its bottom, (width - r,
            // height).
            path.arcTo(new RectF(width - bottomRightRadius * 2, height - bottomRightRadius * 2, width, height), 0, 90);
            path.close();
            canvas.drawPath(path, roundPaint);
        }
    }

}
