/*
 * Holds integer resource identifiers for notification background and icon drawables as static
 * final constants, so other code can name these drawables by field rather than by raw number.
 */
package androidx.fragment;

public final class R$drawable {
  /**
   * Each value is a compile-time constant, so Java inlines it into any code that reads it.
   */
  public static final int notification_action_background = 0x7f08012a;
  
  public static final int notification_bg = 0x7f08012b;
  
  public static final int notification_bg_low = 0x7f08012c;
  
  public static final int notification_bg_low_normal = 0x7f08012d;
  
  public static final int notification_bg_low_pressed = 0x7f08012e;
  
  public static final int notification_bg_normal = 0x7f08012f;
  
  public static final int notification_bg_normal_pressed = 0x7f080130;
  
  public static final int notification_icon_background = 0x7f080131;
  
  public static final int notification_template_icon_bg = 0x7f080132;
  
  public static final int notification_template_icon_low_bg = 0x7f080133;
  
  public static final int notification_tile_bg = 0x7f080134;
  
  public static final int notify_panel_notification_icon_bg = 0x7f080135;
  
  /**
   * Private, so the class cannot be instantiated and serves only as a holder of constants.
   */
  private R$drawable() {}
}
