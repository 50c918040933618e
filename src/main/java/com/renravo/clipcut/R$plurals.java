/*
 * Holds int IDs of quantity-string resources under type byte 0x0d, indexes 0 to 3 in name order,
 * for the platform's getQuantityString lookups.
 */
package com.renravo.clipcut;

public final class R$plurals {
  public static final int mtrl_badge_content_description=0x7f0d0000;

  public static final int picker_video_duration_max=0x7f0d0001;

  public static final int picker_video_duration_min=0x7f0d0002;

  public static final int picker_video_duration_warning=0x7f0d0003;

  private R$plurals() {}
}
