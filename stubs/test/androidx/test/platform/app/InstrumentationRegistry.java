// Stands in for androidx.test:monitor (not served by Maven Central), which Robolectric loads.
package androidx.test.platform.app;

import android.app.Instrumentation;
import android.os.Bundle;

public final class InstrumentationRegistry {
    private static Instrumentation sInstrumentation;

    /**
     * The arguments are dropped here; androidx.test keeps them for getArguments().
     */
    public static synchronized void registerInstance(Instrumentation instrumentation, Bundle arguments) {
        sInstrumentation = instrumentation;
    }

    public static synchronized Instrumentation getInstrumentation() {
        if (sInstrumentation == null) throw new IllegalStateException("No instrumentation registered");
        return sInstrumentation;
    }
}
