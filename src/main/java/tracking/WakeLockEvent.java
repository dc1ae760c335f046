/*
 * Immutable record: the constructor copies fourteen arguments into final package-private fields,
 * and Serializable lets the whole record travel as one extra.
 */
package tracking;

import java.io.Serializable;
import java.util.List;

/** One wake-lock acquire/release record, sent to the stats service as an intent extra. */
public final class WakeLockEvent implements Serializable {
    /**
     * With no serialVersionUID declared, Java derives one from the class shape. Adding, removing
     * or retyping a field therefore changes it, and a side holding the older shape rejects the
     * stream.
     */
    final long timeMillis;
    final int eventType;
    final String wakeLockName;
    final int wakeLockType;
    /**
     * Stored as given, and the event serializes only if this List's implementation is
     * serializable. ArrayList, as returned by WakeLockNames.sanitizeList, is serializable.
     */
    final List<String> callingPackages;
    final String wakeLockKey;
    final long elapsedRealtime;
    final int deviceState;
    final String secondaryName;
    final String hostPackage;
    final float beginPowerPercentage;
    final long timeout;
    final String codePackage;
    final boolean acquiredWithTimeout;

    public WakeLockEvent(long timeMillis, int eventType, String wakeLockName, int wakeLockType,
                         List<String> callingPackages, String wakeLockKey, long elapsedRealtime,
                         int deviceState, String secondaryName, String hostPackage,
                         float beginPowerPercentage, long timeout, String codePackage,
                         boolean acquiredWithTimeout) {
        this.timeMillis = timeMillis;
        this.eventType = eventType;
        this.wakeLockName = wakeLockName;
        this.wakeLockType = wakeLockType;
        this.callingPackages = callingPackages;
        this.wakeLockKey = wakeLockKey;
        this.elapsedRealtime = elapsedRealtime;
        this.deviceState = deviceState;
        this.secondaryName = secondaryName;
        this.hostPackage = hostPackage;
        this.beginPowerPercentage = beginPowerPercentage;
        this.timeout = timeout;
        this.codePackage = codePackage;
        this.acquiredWithTimeout = acquiredWithTimeout;
    }
}
