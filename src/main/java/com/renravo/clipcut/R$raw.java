/*
 * Holds int IDs of raw resources under type byte 0x0e, five entries indexed 0 to 4 in name order,
 * readable as streams through Resources.openRawResource.
 */
package com.renravo.clipcut;

public final class R$raw {
  public static final int frag_video_show=0x7f0e0000;

  public static final int fragment_shader_vignette_blur=0x7f0e0001;

  public static final int fragment_shader_zoom_blur=0x7f0e0002;

  public static final int vert_video_show=0x7f0e0003;

  public static final int vertex_shader_vignette_blur=0x7f0e0004;

  private R$raw() {}
}
