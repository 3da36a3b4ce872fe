// Stand-in for the RenderScript support library (android.support.v8.renderscript, not on Maven
// Central): a bitmap-sized buffer of ARGB pixels held in a Java int array.
package android.support.v8.renderscript;

import android.graphics.Bitmap;

/** The pixels of a bitmap, one ARGB int each, row by row. */
public class Allocation {
	final int width;
	final int height;
	final int[] pixels;

	private Allocation(int width, int height) {
		this.width = width;
		this.height = height;
		this.pixels = new int[width * height];
	}

	/** Creates an allocation holding a copy of the bitmap's pixels. */
	public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
		Allocation a = new Allocation(bitmap.getWidth(), bitmap.getHeight());
		bitmap.getPixels(a.pixels, 0, a.width, 0, 0, a.width, a.height);
		return a;
	}

	/** Writes the pixels into the bitmap, which must be mutable and of the same size. */
	public void copyTo(Bitmap bitmap) {
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
	}
}
