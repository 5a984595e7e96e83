// Stand-in for FingerprintIdentify's BaseFingerprint (com.wei.android.lib.fingerprintidentify.base):
// the listener types.
package com.wei.android.lib.fingerprintidentify.base;

/**
 * Only the listeners are kept here; the library's BaseFingerprint also runs the identification
 * itself.
 */
public abstract class BaseFingerprint {
    public interface ExceptionListener {
        void onCatchException(Throwable exception);
    }

    public interface IdentifyListener {
        void onSucceed();

        void onNotMatch(int availableTimes);

        void onFailed(boolean isDeviceLocked);

        void onStartFailedByDeviceLocked();
    }
}
