/*
 * Sweeps a narrow linear-gradient band across a TextView's text by animating the band's left x
 * coordinate with a ValueAnimator. The nested Builder gathers the view, the text and optional
 * settings, and build hands them to the constructor. initAnimation then resolves defaults,
 * measures the text to get start and end x, and installs a listener that rebuilds the paint shader
 * on each frame. initAnimation must run before start or endAnimation, which both throw otherwise.
 */
package com.caldano.passcode.lock.screen.notifications;

import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.Log;
import android.widget.TextView;

@SuppressLint("NewApi")
public class TextGradientAnimator {

    private TextView textView;
    private String text = "";
    private int[] colors, endpoints;
    private Shader shader;
    private LinearGradient gradient;
    private int width;
    private long duration;
    private Alignment alignment;
    private RepeatCount repeatCount;
    private ValueAnimator animator;
    final Shader.TileMode tileMode = Shader.TileMode.CLAMP;
    /**
     * Each stop pairs with one entry of colors, so a colors array passed to the builder must also
     * hold four entries for the LinearGradient built per frame.
     */
    final float[] stops = new float[]{0f, 0.3f, 0.7f, 1f};

    public enum Alignment {
        LEFT,
        CENTER,
        RIGHT
    }

    public enum RepeatCount {
        ONE, TWO, FIVE, TEN, HUNDRED, INFINITE
    }

    public TextGradientAnimator(Builder builder) {
        this.textView = builder.textView;
        this.text = builder.text;
        this.alignment = builder.alignment;
        this.colors = builder.colors;
        this.duration = builder.duration;
        this.repeatCount = builder.repeatCount;
        this.width = builder.width;
    }

    private void log(String msg) {
        Log.d("TEXTVIEW_ANIMATOR_TEST", msg);
    }

    /**
     * The endpoints are the animated range of the band's left edge. Example with width 100 and
     * text 400 px wide: LEFT gives -100 to 550, starting fully left of the text and ending 50 px
     * past its right edge. RIGHT gives 500 to -100. A null alignment reaches the last branch and
     * gives -100 to 400. CENTER throws.
     */
    private int[] computeEndpoints() {
        int[] points = new int[2];
        if (alignment == Alignment.LEFT) {
            points[0] = -width;
            points[1] = measureText() + width + 50;
        } else if (alignment == Alignment.CENTER) {
            throw new UnsupportedOperationException();

        } else if (alignment == Alignment.RIGHT) {
            points[0] = measureText() + width;
            points[1] = -width;
        } else {
            points[0] = -width;
            points[1] = measureText();
        }
        return points;
    }

    /**
     * Writes the text into the view as a side effect, then returns the width of the text's drawn
     * bounds from the view's own paint. A null view or empty text throws, and a null text fails on
     * the equals call.
     */
    private int measureText() {
        if (textView == null) {
            throw new NullPointerException("TextView is not init");
        }
        if (text.equals("")) {
            throw new NullPointerException("Text is not set");
        }
        Rect bounds = new Rect();
        textView.setText(text);
        textView.invalidate();
        Paint textPaint = textView.getPaint();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.width();
    }

    private long resolveDuration() {
        if (duration != 0) {
            log("duration time set to: " + duration);
            return duration;
        } else {
            log("default duration time");
            return 2000;
        }
    }

    /**
     * The value goes to setRepeatCount, which counts repeats after the first play, so ONE plays
     * twice. A null count gives 5, and INFINITE is approximated by 100000.
     */
    private int resolveRepeatCount() {
        if (repeatCount == null) {
            log("repeats is set to null");
            return 5;
        } else if (repeatCount == RepeatCount.ONE) {
            return 1;
        } else if (repeatCount == RepeatCount.TWO) {
            return 2;
        } else if (repeatCount == RepeatCount.FIVE) {
            return 5;
        } else if (repeatCount == RepeatCount.TEN) {
            return 10;
        } else if (repeatCount == RepeatCount.HUNDRED) {
            return 100;
        } else {
            log("infinite repeats");
            return 100000;
        }
    }

    private int[] resolveColors() {
        if (colors == null) {
            log("colors are set to null");
            // A null colors array falls back to a black, gray, gray, black gradient, one color
            // for each of the four stops.
            return new int[]{Color.BLACK, Color.GRAY, Color.GRAY, Color.BLACK};
        }
        return colors;
    }

    /**
     * Only exactly zero is replaced by 100. A negative width is kept and flips the band's
     * direction in the gradient.
     */
    private int resolveWidth() {
        if (width == 0) {
            log("gradient width is set to 0");
            return 100;
        }
        return width;
    }

    /**
     * Width must be resolved before computeEndpoints, which reads it. Resolved width and colors
     * are stored back into fields that the update listener reads on every frame.
     */
    public void initAnimation() {
        width = resolveWidth();
        endpoints = computeEndpoints();
        colors = resolveColors();
        animator = ValueAnimator.ofObject(new IntEvaluator(), endpoints[0], endpoints[1]);
        animator.setDuration(resolveDuration());
        animator.setRepeatCount(resolveRepeatCount());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Spans the band from the animated x to x plus width along a horizontal line.
                // CLAMP extends the first and last colors beyond the band, so with the default
                // colors all text outside it draws black.
                gradient = new LinearGradient(
                        (Integer) animation.getAnimatedValue(),
                        0.0f,
                        (Integer) animation.getAnimatedValue() + width,
                        0.0f,
                        colors,
                        stops,
                        tileMode
                );
                shader = gradient;
                textView.getPaint().setShader(shader);
                textView.invalidate();
            }
        });
    }

    public void start() {
        if (animator == null) {
            throw new NullPointerException("Animation is not initialized run method initAnimation()");
        }
        animator.start();
    }

    /**
     * end jumps the animator to its final value. Calling this when not initialized or not running
     * throws, and the checked Exception is passed through sneakyThrow so the method needs no
     * throws clause.
     */
    public void endAnimation()  {
        try {
            if (animator == null) {
                throw new NullPointerException("Animation is not initialized, run method initAnimation()");
            }

            if (animator.isRunning()) {
                animator.end();
            } else {
                throw new Exception("Animation is not started!");
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /// Builder

    public static class Builder {

        private final TextView textView;
        private final String text;
        private int[] colors;
        private int width;
        private long duration;
        private Alignment alignment;
        private RepeatCount repeatCount;

        /**
         * Only the view and text are fixed here. Unset width and duration stay 0, and unset
         * alignment, colors and repeat count stay null; initAnimation later replaces all except
         * alignment with defaults.
         */
        public Builder(TextView textView, String text) {
            this.textView = textView;
            this.text = text;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder setRepeatCount(RepeatCount repeatCount) {
            this.repeatCount = repeatCount;
            return this;
        }

        public Builder setAlignment(Alignment alignment) {
            this.alignment = alignment;
            return this;
        }

        public Builder setColors(int[] colors) {
            this.colors = colors;
            return this;
        }

        public TextGradientAnimator build() {
            return new TextGradientAnimator(this);
        }
    }
}
