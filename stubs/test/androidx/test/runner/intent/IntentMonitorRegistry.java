// Stands in for androidx.test:monitor (not served by Maven Central), which Robolectric loads.
package androidx.test.runner.intent;

public final class IntentMonitorRegistry {
    /**
     * Discards the monitor; androidx.test stores it for getInstance().
     */
    public static void registerInstance(IntentMonitor monitor) {
    }
}
