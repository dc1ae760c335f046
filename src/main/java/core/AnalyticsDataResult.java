package core;

/** Event payload: data collection was switched on or off. */
public class AnalyticsDataResult {
    public final boolean enabled;

    public AnalyticsDataResult(boolean enabled) {
        this.enabled = enabled;
    }
}
