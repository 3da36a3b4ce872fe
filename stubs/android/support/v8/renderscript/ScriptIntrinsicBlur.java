// Stand-in for the RenderScript support library (android.support.v8.renderscript, not on Maven
// Central): blurs in plain Java with a separable box blur instead of a Gaussian kernel.
package android.support.v8.renderscript;

/** Blurs an input allocation into an output one: a box blur, horizontal then vertical. */
public class ScriptIntrinsicBlur {
	private float radius = 5f;
	private Allocation input;

	private ScriptIntrinsicBlur() {
	}

	/** Creates the blur script; the element must be {@link Element#U8_4}. */
	public static ScriptIntrinsicBlur create(RenderScript rs, Element element) {
		// The element is ignored here, while RenderScript's create rejects elements other than
		// U8_4 and U8.
		return new ScriptIntrinsicBlur();
	}

	/** Sets the blur radius in pixels, which must be in (0, 25]. */
	public void setRadius(float radius) {
		if (!(radius > 0f && radius <= 25f))
			throw new IllegalArgumentException("Radius out of range (0 < r <= 25): " + radius);
		this.radius = radius;
	}

	/** Sets the allocation to blur. */
	public void setInput(Allocation input) {
		this.input = input;
	}

	/** Writes the blur of the input into {@code out}, which must be the same size. */
	public void forEach(Allocation out) {
		if (input == null)
			throw new IllegalStateException("No input set");
		if (out.width != input.width || out.height != input.height)
			throw new IllegalArgumentException("Output size differs from input size");
		int r = Math.max(1, Math.round(radius));
		int[] tmp = new int[input.pixels.length];
		pass(input.pixels, tmp, input.width, input.height, r, 1, input.width);
		pass(tmp, out.pixels, input.height, input.width, r, input.width, 1);
	}

	/**
	 * Box-blurs each of {@code lines} lines of {@code len} pixels; {@code step} is the distance
	 * between neighbours in a line and {@code lineStep} between the starts of lines. Each
	 * channel (alpha included) is averaged (rounded) over 2r+1 pixels, clamping at the ends of the line.
	 */
	private static void pass(int[] src, int[] dst, int len, int lines, int r, int step,
			int lineStep) {
		int n = 2 * r + 1, h = n / 2;
		for (int line = 0; line < lines; line++) {
			int base = line * lineStep;
			int a = 0, red = 0, g = 0, b = 0;
			for (int i = -r; i <= r; i++) {
				int p = src[base + clamp(i, len) * step];
				a += p >>> 24; red += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
			}
			for (int x = 0; x < len; x++) {
				dst[base + x * step] = (a + h) / n << 24 | (red + h) / n << 16 | (g + h) / n << 8
						| (b + h) / n;
				int in = src[base + clamp(x + r + 1, len) * step];
				int outP = src[base + clamp(x - r, len) * step];
				a += (in >>> 24) - (outP >>> 24);
				red += ((in >> 16) & 0xff) - ((outP >> 16) & 0xff);
				g += ((in >> 8) & 0xff) - ((outP >> 8) & 0xff);
				b += (in & 0xff) - (outP & 0xff);
			}
		}
	}

	private static int clamp(int i, int len) {
		return i < 0 ? 0 : (i >= len ? len - 1 : i);
	}
}
