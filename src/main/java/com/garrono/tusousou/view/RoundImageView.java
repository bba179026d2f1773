/*
 * Draws the picture into an offscreen layer the size of the view, then paints a filled circle over
 * it with a DST_IN paint. Only the pixels under the circle survive when the layer is merged back.
 * The circle is centred in the padded content box.
 */
package com.garrono.tusousou.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its picture cut to a circle (the user's head picture).
 */
public class RoundImageView extends ImageView {

    /**
     * DST_IN keeps the layer's existing pixels only where this paint draws, and clears them
     * everywhere else.
     */
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundImageView(Context context) {
        super(context);
        init();
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * All three constructors call this, so the mode is set however the view is created.
     */
    private void init() {
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // With no picture or a zero size there is nothing to cut, so no layer is made.
        if (getDrawable() == null || width == 0 || height == 0) {
            super.onDraw(canvas);
            return;
        }
        // The picture is drawn into its own layer, then everything outside the circle is cut
        // away from that layer.
        int saveCount = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
        super.onDraw(canvas);
        // Half the smaller side of the content box: a 100×80 view with 10 px padding all round
        // gives min(80, 60) / 2 = 30, centred at (50, 40).
        float radius = Math.min(width - getPaddingLeft() - getPaddingRight(),
                height - getPaddingTop() - getPaddingBottom()) / 2f;
        float cx = getPaddingLeft() + (width - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (height - getPaddingTop() - getPaddingBottom()) / 2f;
        canvas.drawCircle(cx, cy, radius, maskPaint);
        canvas.restoreToCount(saveCount);
    }
}
