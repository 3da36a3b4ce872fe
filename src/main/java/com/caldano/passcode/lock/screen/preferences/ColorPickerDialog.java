/*
 * Builds a modal color chooser from a hue/saturation wheel, a brightness bar and a preview swatch,
 * stacked top to bottom in a RelativeLayout. Touching the wheel sends its full-value color to the
 * bar. The bar keeps its own brightness, works out the combined color and reports it to the
 * dialog. The dialog stores that color in selectedColor and paints the preview with it. OK passes
 * selectedColor to the caller's listener, and Cancel only dismisses.
 */
package com.caldano.passcode.lock.screen.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class ColorPickerDialog extends AlertDialog {

    /**
     * The Integer carries a packed ARGB int, as produced by Color.HSVToColor in the views below.
     */
    public interface OnColorChangedListener {
        void onColorChanged(Integer newColor);
    }

    private View preview;
    private ColorWheel wheel;
    private BrightnessBar brightnessBar;
    /**
     * Starts as the initial color and afterwards changes only in the brightness bar's listener; it
     * is the value OK reports.
     */
    private int selectedColor;
    private final OnColorChangedListener callback;

    public ColorPickerDialog(Context context, int initialColor, OnColorChangedListener callback) {
        super(context);
        selectedColor = initialColor;
        this.callback = callback;

        wheel = new ColorWheel(context);
        brightnessBar = new BrightnessBar(context);

        // Converts dp to pixels and truncates, e.g. at density 2.0 padding is 40 px and border is
        // 2 px.
        final int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        final int border = (int) (1 * context.getResources().getDisplayMetrics().density);

        // set up the color wheel and the brightness bar.
        RelativeLayout view = new RelativeLayout(context);

        // The wheel is offered the full width, and its own onMeasure then shrinks it to a square
        // of the smaller side.
        RelativeLayout.LayoutParams wheelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        wheelParams.bottomMargin = (int) (20 * context.getResources().getDisplayMetrics().density);
        // Forwards wheel picks with keepBrightness true, so dragging on the wheel changes hue and
        // saturation while the bar's brightness stays where the user left it.
        wheel.setListener(new OnColorChangedListener() {
            @Override
            public void onColorChanged(Integer newColor) {
                brightnessBar.setColor(newColor, true);
            }
        });
        // Only positions the crosshair; the wheel's setColor does not call its listener, so the
        // bar is seeded separately further down.
        wheel.setColor(initialColor);
        // ID 1 is the anchor for the brightness frame's BELOW rule.
        wheel.setId(1);

        view.addView(wheel, wheelParams);

        // 1dp black border around the brightness bar.
        int barHeight = 50;
        // 50 dp, e.g. 100 px at density 2.0.
        barHeight = (int) (barHeight * context.getResources().getDisplayMetrics().density);
        FrameLayout frame = new FrameLayout(context);
        frame.setBackgroundColor(Color.BLACK);
        frame.setPadding(border, border, border, border);
        // ID 2 is the anchor for the preview frame's BELOW rule.
        frame.setId(2);

        // The height adds the border on both sides so the bar keeps its full barHeight inside the
        // frame padding, e.g. 2 * 2 + 100 = 104 px.
        RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, border * 2
                + barHeight);
        frameParams.bottomMargin = (int) (20 * context.getResources().getDisplayMetrics().density);
        frameParams.addRule(RelativeLayout.BELOW, 1);

        view.addView(frame, frameParams);

        // keepBrightness false takes the initial color's own brightness. This runs before the
        // listener is attached, so it triggers no callback, and selectedColor and the preview come
        // straight from initialColor.
        brightnessBar.setColor(initialColor, false);
        brightnessBar.setListener(new OnColorChangedListener() {
            @Override
            public void onColorChanged(Integer newColor) {
                // The preview is only created further down in this constructor. That order works
                // because this listener first fires on later wheel or bar input.
                selectedColor = newColor;
                preview.setBackgroundColor(newColor);
            }
        });

        frame.addView(brightnessBar);

        // add a preview under the brightness bar.
        frame = new FrameLayout(context);
        frame.setBackgroundColor(Color.BLACK);

        // Same height as the brightness frame, so the preview swatch matches the bar's size.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                border * 2 + barHeight);
        frame.setPadding(border, border, border, border);
        layoutParams.addRule(RelativeLayout.BELOW, 2);

        view.addView(frame, layoutParams);

        // the preview shows the selected color.
        preview = new View(context);
        preview.setBackgroundColor(selectedColor);
        frame.addView(preview);

        // Both buttons share buttonListener, which branches on which.
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), buttonListener);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), buttonListener);

        // Adds padding pixels of space on every side between the dialog edge and the layout.
        this.setView(view, padding, padding, padding, padding);
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * constructor passes it to setButton.
     */
    private DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // AlertDialog dismisses itself after a button click, so this branch needs no
                    // explicit dismiss.
                    callback.onColorChanged(selectedColor);
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.dismiss();
                    break;

                case DialogInterface.BUTTON_NEUTRAL:
                    dialog.dismiss();
                    callback.onColorChanged(-1);
                    break;
            }
        }
    };

    /**
     * Angle around the center gives the hue and distance from the center gives the saturation. The
     * value stays 1, as in the drawn wheel, so a dark start color keeps the picked hue.
     */
    private static class ColorWheel extends View {

        private OnColorChangedListener listener;
        private final Context context;

        /**
         * Side length in pixels of a square block of identical pixels; wheel colors are computed
         * once per cell, not once per pixel.
         */
        private int cellSize;
        private int crosshairSize;

        private Paint paint = new Paint();
        private Bitmap bitmap;
        private Rect bounds;
        private int[] pixels;
        /**
         * Current selection: hue in degrees 0..360, saturation 0..1 and value held at 1. colorAt
         * writes into it on touch, and onDraw reads it to place the crosshair.
         */
        float[] hsv = {0, 0, 1};

        private int padding;
        private int rows;
        private int columns;
        /**
         * radius is half the drawable square in pixels; outerRadius, at 97% of it, is the distance
         * where touch saturation reaches 1.
         */
        private float radius;
        private float outerRadius;
        /**
         * cellRadius, innerRadius and ringWidth are measured in cells, not pixels. ringWidth is
         * the outer band where alpha fades to the transparent background.
         */
        private float cellRadius;
        private float innerRadius;
        private float ringWidth;
        private int[] cellColors;
        private Point point = new Point();

        public ColorWheel(Context context) {
            super(context);

            this.context = context;
            init();
        }

        private void init() {
            float density = context.getResources().getDisplayMetrics().density;

            // 2 dp cells, e.g. 4 px per cell side at density 2.0.
            cellSize = (int) (2 * density);
            crosshairSize = (int) (10 * density);

            paint.setStrokeWidth((int) (2 * density));

            // pad by half a crosshair so the crosshair fits at the edges.
            padding = crosshairSize / 2;
        }

        /**
         * First computes one color per cell on a grid centered at cellRadius, then copies each
         * cell's color to its pixels. It relies on onSizeChanged having set the sizes and
         * allocated the arrays.
         */
        private void buildBitmap() {
            int i = 0;
            int alpha;
            int x = 0;
            float[] tmp = { 0, 0, 1.0f };

            // first get the cell colors.
            double r;
            // On the first pass i is 0, which takes the new-row branch, so cell 0 sits at
            // (-cellRadius, -cellRadius + 1). With 100 columns and cellRadius 50, cell 99 sits at
            // (49, -49).
            int dx = (int) -cellRadius;
            int dy = (int) -cellRadius;

            while (i < cellColors.length) {
                if (i % columns == 0) {
                    dx = (int) -cellRadius;
                    dy++;
                } else {
                    dx++;
                }

                // polar coords.
                r = Math.sqrt(dx * dx + dy * dy);

                if (r <= cellRadius) {
                    // atan2 returns -180..180 degrees, and adding 180 shifts the hue into 0..360.
                    tmp[0] = (float) (Math.atan2(dy, dx) / Math.PI * 180.0) + 180;
                    tmp[1] = (float) (r / innerRadius);
                    alpha = 255;

                    if (r > innerRadius) {
                        // Fades alpha across the outer ring. With cellRadius 50, innerRadius 48.5
                        // and ringWidth 1.5, a cell at r = 49.25 gets 255 - (int) 127.5 = 128.
                        alpha = 255 - (int) ((r - innerRadius) / ringWidth * 255.0);
                    }

                    cellColors[i] = Color.HSVToColor(alpha, tmp);
                } else {
                    // Cells outside the circle stay transparent, so the corners of the square view
                    // show the dialog background.
                    cellColors[i] = Color.TRANSPARENT;
                }

                ++i;
            }

            // then setup pixels per cell.
            for (x = 0; x < bounds.width(); ++x) {
                int row;
                int col = x / cellSize;

                // Clamps the pixels left over when the width is not a multiple of cellSize, e.g.
                // width 201 and cellSize 4 give 50 columns, and x = 200 maps to col 50, clamped to
                // 49.
                if (col >= columns) {
                    col = columns - 1;
                }

                for (int y = 0; y < bounds.height(); ++y) {
                    row = (y / cellSize);

                    if (row >= rows)
                        row = rows - 1;

                    pixels[x * bounds.height() + y] = cellColors[col * rows + row];
                }
            }

            bitmap.setPixels(pixels, 0, bounds.width(), 0, 0, bounds.width(), bounds.height());

            // needed when called outside of onDraw
            invalidate();
        }

        /**
         * Turns a touch point into hue and saturation, writes them into the given array and
         * returns the color at value hsv[2]. Saturation is clamped to 0..1, so a touch outside the
         * wheel picks the rim color at that angle. With padding 10 and radius 100, a touch at
         * (210, 110) gives dx 100 and dy 0, hue 180 and saturation min(1, 100/97) = 1.
         */
        public int colorAt(int x, int y, float[] hsv) {
            // The wheel is drawn inset by padding, so its center is at padding + radius.
            int dx = (int) (x - padding - radius);
            int dy = (int) (y - padding - radius);

            double r = Math.sqrt(dx * dx + dy * dy);

            hsv[0] = (float) (Math.atan2(dy, dx) / Math.PI * 180.0f) + 180;
            hsv[1] = Math.max(0f, Math.min(1f, (float) (r / outerRadius)));

            return Color.HSVToColor(hsv);
        }

        /**
         * Unlike BrightnessBar.setColor, this does not notify the listener.
         */
        public void setColor(int color) {
            Color.colorToHSV(color, hsv);
            hsv[2] = 1;
            invalidate();
        }

        public void setListener(OnColorChangedListener listener) {
            this.listener = listener;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, null, bounds, null);

                // Turns the hue back into radians. Subtracting cos and sin in the lines below
                // undoes the +180 shift used when reading the hue, so the crosshair lands where
                // the touch was.
                float currentRadians = hsv[0] / 180 * (float) Math.PI;

                point.x = bounds.left
                        + (int) (radius - FloatMath.cos(currentRadians) * hsv[1] * outerRadius);
                point.y = bounds.top
                        + (int) (radius - FloatMath.sin(currentRadians) * hsv[1] * outerRadius);

                // draw crosshairs.
                canvas.drawLine(point.x - crosshairSize, point.y, point.x + crosshairSize, point.y,
                        paint);
                canvas.drawLine(point.x, point.y - crosshairSize, point.x, point.y + crosshairSize,
                        paint);
            }
        }

        // keep the view square
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The spec sizes are used whatever the measure mode is.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);

            // take the smallest of our dims.
            width = Math.min(width, height);
            height = width;

            setMeasuredDimension(width, height);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);

            // The bitmap matches bounds, which is inset by padding on every side. Both are rebuilt
            // on every size change.
            bounds = new Rect(padding, padding, w - padding, h - padding);
            bitmap = Bitmap.createBitmap(w - padding * 2, h - padding * 2, Bitmap.Config.ARGB_8888);

            // The division is on ints, so an odd side rounds down, e.g. 181 / 2 = 90.
            radius = Math.min(bounds.width(), bounds.height()) / 2;
            outerRadius = radius * 0.97f;

            // E.g. a 400 px square with 4 px cells gives 100 columns and 100 rows.
            columns = bounds.width() / cellSize;
            rows = bounds.height() / cellSize;

            // Also an int division, e.g. min(100, 100) / 2 = 50, so innerRadius is 48.5 and
            // ringWidth is 1.5.
            cellRadius = Math.min(columns, rows) / 2;
            innerRadius = cellRadius * 0.97f;
            ringWidth = cellRadius - innerRadius;

            cellColors = new int[rows * columns];
            pixels = new int[bounds.width() * bounds.height()];

            buildBitmap();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            boolean update = false;

            // DOWN and MOVE both pick a color. Returning true for DOWN keeps the following MOVE
            // events coming, and every other action goes to super.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    // colorAt runs only inside this check, so with no listener hsv is left as it
                    // was and the crosshair does not move.
                    if (listener != null) {
                        listener.onColorChanged(colorAt((int) event.getX(), (int) event.getY(),
                                hsv));
                    }
                    update = true;
                    break;

                default:
                    return super.onTouchEvent(event);
            }

            if (update) {
                invalidate();
                return true;
            }

            return super.onTouchEvent(event);
        }
    }

    /**
     * Draws a one-pixel-high gradient from black to the current hue and saturation at full value,
     * stretched to the view's height, with a marker at the current brightness. The touch x
     * position sets the brightness.
     */
    private static class BrightnessBar extends View {

        private OnColorChangedListener listener;
        /**
         * hsv[2] is the bar's brightness, kept across setColor calls made with keepBrightness
         * true.
         */
        float[] hsv = new float[] { 0, 0, 1.0f };

        private int[] pixels;
        private Bitmap bitmap;
        private Rect dstRect;
        private Rect srcRect;

        public BrightnessBar(Context context) {
            super(context);
        }

        /**
         * Returns early until onSizeChanged has allocated the bitmap, so setColor calls made
         * before the first layout only update hsv.
         */
        private void updateBitmap() {
            if (bitmap == null)
                return;

            // horizontal fade from black to the full-brightness color.
            int width = getWidth();

            int step;
            int pixel;
            float adjRange = 1.0f;
            float[] tmp = { hsv[0], hsv[1], 1.0f };

            // Marker position, e.g. width 300 and brightness 0.5 give pixel 150, and the marker
            // covers pixels 149 to 151.
            int brightPixel = (int) (hsv[2] * width);

            // range grows before each pixel is used, so pixel i has brightness (i + 1) / width and
            // the last pixel is close to 1.
            adjRange = 1.0f / width;

            float range = 0;

            for (int i = 0; i < width; ++i) {
                range += adjRange;

                // draw an inverted gray marker at the current brightness.
                if (i >= brightPixel - 1 && i <= brightPixel + 1) {
                    // The marker's gray is the inverse of the brightness beneath it, e.g. range
                    // 0.5 gives 255 - 127 = 128, so it shows up on both the dark and the bright
                    // end.
                    step = 255 - (int) (range * 255.0f);

                    // step * 0x010101 copies step into the red, green and blue bytes, and adding
                    // 0xFF000000 makes the pixel opaque.
                    pixel = (step * 0x010101) + 0xFF000000;
                } else {
                    tmp[2] = range;

                    pixel = Color.HSVToColor(tmp);
                }

                pixels[i] = pixel;
            }

            bitmap.setPixels(pixels, 0, width, 0, 0, width, 1);
            invalidate();
        }

        /**
         * Replaces hue and saturation and, with keepBrightness false, the brightness too. It then
         * reports the combined color to the listener and redraws.
         */
        public void setColor(int color, boolean keepBrightness) {
            float current = hsv[2];

            Color.colorToHSV(color, hsv);
            if (keepBrightness) {
                hsv[2] = current;
            }

            if (listener != null) {
                listener.onColorChanged(Color.HSVToColor(hsv));
            }

            updateBitmap();
        }

        public void setListener(OnColorChangedListener listener) {
            this.listener = listener;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, srcRect, dstRect, null);
            }
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);

            // a single pixel row stretched over the whole view.
            srcRect = new Rect(0, 0, w, 1);
            // The one-row source is stretched over the full view height when drawn.
            dstRect = new Rect(0, 0, w, h);

            bitmap = Bitmap.createBitmap(w, 1, Bitmap.Config.ARGB_8888);
            pixels = new int[w];

            updateBitmap();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            boolean update = false;

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    int xValue = (int) event.getX();

                    // Clamps x to 0..width-1, so touch brightness ranges from 0 to (w - 1) / w,
                    // e.g. w 300 and x 400 give 299 / 300, about 0.997.
                    xValue = Math.max(0, Math.min(bitmap.getWidth() - 1, xValue));

                    float newBrightness = (float) xValue / bitmap.getWidth();

                    // Skips the callback and redraw when the value has not changed, e.g. MOVE
                    // events within the same pixel.
                    if (hsv[2] != newBrightness) {
                        hsv[2] = newBrightness;

                        if (listener != null) {
                            listener.onColorChanged(Color.HSVToColor(hsv));
                        }

                        updateBitmap();
                        invalidate();
                    }
                    update = true;
                    break;

                default:
                    return super.onTouchEvent(event);
            }

            if (update) {
                return true;
            }

            return super.onTouchEvent(event);
        }
    }
}
