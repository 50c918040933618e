/*
 * Holds int IDs of XML resources under type byte 0x12, seven entries indexed 0 to 6 in name order.
 * Each can be opened through Resources.getXml, which returns a parser over that file.
 */
package com.renravo.clipcut;

public final class R$xml {
  public static final int gdt_file_path=0x7f120000;

  public static final int network_security_config=0x7f120001;

  public static final int save_folder_paths=0x7f120002;

  public static final int standalone_badge=0x7f120003;

  public static final int standalone_badge_gravity_bottom_end=0x7f120004;

  public static final int standalone_badge_gravity_bottom_start=0x7f120005;

  public static final int standalone_badge_gravity_top_start=0x7f120006;

  private R$xml() {}
}
