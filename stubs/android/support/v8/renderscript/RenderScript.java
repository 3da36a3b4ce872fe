// Stand-in for the RenderScript support library (android.support.v8.renderscript, not on Maven
// Central): a context object only; the work is done in plain Java by the other classes.
package android.support.v8.renderscript;

import android.content.Context;

/** The context the allocations and scripts belong to. */
public class RenderScript {
	private boolean destroyed;

	private RenderScript() {
	}

	/** Creates a context; the Android context is not needed by the Java implementation. */
	public static RenderScript create(Context context) {
		// Context ignored; the real create uses it.
		return new RenderScript();
	}

	/** Releases the context; nothing is held, so this only marks it destroyed. */
	public void destroy() {
		destroyed = true;
	}
}
