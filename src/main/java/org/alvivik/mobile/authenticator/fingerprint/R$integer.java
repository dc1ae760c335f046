/*
 * Holds five int identifiers for named integers as compile-time constants, from 2131361792 to
 * 2131361800; 2131361796 to 2131361799 are skipped.
 */
package org.alvivik.mobile.authenticator.fingerprint;

public final class R$integer {
    private R$integer() { }

    public static final int abc_config_activityDefaultDur = 2131361792;
    public static final int abc_config_activityShortDur = 2131361793;
    public static final int cancel_button_image_alpha = 2131361794;
    public static final int config_tooltipAnimTime = 2131361795;
    public static final int status_bar_notification_info_maxnum = 2131361800;
}
