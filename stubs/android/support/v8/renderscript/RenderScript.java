/*
 * Stub: stands in for the support library's RenderScript context (android.support.v8.renderscript.
 * RenderScript, from com.android.support:renderscript, which no registry serves). App only creates
 * one at start and never uses it, so this context holds nothing and computes nothing.
 */
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {

    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        // Gives an empty object, unlike the support library's create, which builds a working
        // RenderScript context.
        return new RenderScript();
    }
}
