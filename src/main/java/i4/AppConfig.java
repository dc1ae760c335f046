package i4;

/** The pattern library's config: OMSPatternActivity reads value (and does not use it). */
public class AppConfig {
    public static int value;
}
