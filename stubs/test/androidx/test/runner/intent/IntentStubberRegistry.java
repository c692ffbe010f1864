// Stands in for androidx.test:monitor (not served by Maven Central), which Robolectric loads.
package androidx.test.runner.intent;

/** No intent stubber ships with this stand-in, so started intents are never stubbed. */
public final class IntentStubberRegistry {

    public static boolean isLoaded() {
        return false;
    }

    public static IntentStubber getInstance() {
        throw new IllegalStateException("No intent stubber loaded");
    }
}
