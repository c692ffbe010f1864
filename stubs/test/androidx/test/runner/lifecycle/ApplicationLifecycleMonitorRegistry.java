// Stands in for androidx.test:monitor (not served by Maven Central), which Robolectric loads.
package androidx.test.runner.lifecycle;

public final class ApplicationLifecycleMonitorRegistry {
    private static ApplicationLifecycleMonitor sMonitor;

    public static synchronized void registerInstance(ApplicationLifecycleMonitor monitor) {
        sMonitor = monitor;
    }
}
