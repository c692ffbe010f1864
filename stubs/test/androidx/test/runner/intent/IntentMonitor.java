// Stands in for androidx.test:monitor (not served by Maven Central), which Robolectric loads.
package androidx.test.runner.intent;

/**
 * Empty here; androidx.test declares addIntentCallback and removeIntentCallback.
 */
public interface IntentMonitor {
}
