// Stands in for androidx.test:monitor (not served by Maven Central), which Robolectric loads.
package androidx.test.runner.lifecycle;

public final class ActivityLifecycleMonitorRegistry {
    private static ActivityLifecycleMonitor sMonitor;

    public static synchronized void registerInstance(ActivityLifecycleMonitor monitor) {
        sMonitor = monitor;
    }

    public static synchronized ActivityLifecycleMonitor getInstance() {
        if (sMonitor == null) throw new IllegalStateException("No lifecycle monitor registered");
        return sMonitor;
    }
}
