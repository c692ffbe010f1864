// Stands in for androidx.test:monitor (not served by Maven Central), which Robolectric loads.
package androidx.test.internal.runner.lifecycle;

import android.app.Application;

import androidx.test.runner.lifecycle.ApplicationLifecycleMonitor;
import androidx.test.runner.lifecycle.ApplicationStage;

/** Application stages are signalled here; this stand-in has no application callbacks. */
public final class ApplicationLifecycleMonitorImpl implements ApplicationLifecycleMonitor {

    /**
     * Empty here; androidx.test passes the stage to each registered application callback.
     */
    public void signalLifecycleChange(Application app, ApplicationStage stage) {
    }
}
