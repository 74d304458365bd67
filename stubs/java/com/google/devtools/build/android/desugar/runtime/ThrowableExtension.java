// Stands in for the desugar runtime class (injected by the Android build's desugaring, never published): only the member this app calls.
package com.google.devtools.build.android.desugar.runtime;

/**
 * Throwable methods for code compiled to run on older Android versions.
 */
public final class ThrowableExtension {

    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
