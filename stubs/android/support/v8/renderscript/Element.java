// Stand-in for the RenderScript support library (android.support.v8.renderscript, not on Maven
// Central): the pixel element type; only 4 x unsigned 8-bit (ARGB) is supported.
package android.support.v8.renderscript;

/** The type of one cell of an allocation; the only kind here is four 8-bit channels. */
public class Element {
	private Element() {
	}

	/** The element of four unsigned 8-bit channels, as in an ARGB_8888 bitmap. */
	public static Element U8_4(RenderScript rs) {
		return new Element();
	}
}
