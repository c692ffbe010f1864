// Stands in for androidx.test:monitor (not served by Maven Central), which Robolectric loads.
package androidx.test.internal.runner.intent;

import android.content.Intent;

import androidx.test.runner.intent.IntentMonitor;

/** Intents started by activities are signalled here; this stand-in has no intent callbacks. */
public final class IntentMonitorImpl implements IntentMonitor {

    /**
     * Empty here; androidx.test hands the intent to each registered intent callback.
     */
    public void signalIntent(Intent intent) {
    }
}
