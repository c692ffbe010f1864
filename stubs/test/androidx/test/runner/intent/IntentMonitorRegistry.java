// Stands in for androidx.test:monitor (not served by Maven Central), which Robolectric loads.
package androidx.test.runner.intent;

public final class IntentMonitorRegistry {
    private static IntentMonitor sMonitor;

    public static synchronized void registerInstance(IntentMonitor monitor) {
        sMonitor = monitor;
    }
}
