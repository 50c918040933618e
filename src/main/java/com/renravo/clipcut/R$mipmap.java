/*
 * Maps each image resource name to the int ID the Android resource system uses to find it, so code
 * can pass a constant such as ic_launcher to calls like Resources.getDrawable or
 * ImageView.setImageResource instead of a name string. Each ID packs three fields: the top byte
 * 0x7f is the app's package, the next byte 0x0c is the resource type shared by every entry here,
 * and the low 16 bits are the entry index. Entries run in name order from index 0 to 0x018c with
 * no gaps or repeats. The table has no methods and no mutable state, and is read only through its
 * static fields.
 */
package com.renravo.clipcut;

/**
 * Final with a private constructor, so it is never subclassed or instantiated and callers always
 * reach members statically, as in R$mipmap.file_image. Every field is a static final int with a
 * constant initializer, so Java copies the value into each class that reads it at build time; a
 * changed value here only takes effect in code rebuilt against it.
 */
public final class R$mipmap {
  /**
   * Entry 0: 0x7f0c0000 splits into package 0x7f (127), type 0x0c (12) and index 0x0000, the first
   * name in sort order.
   */
  public static final int file_image=0x7f0c0000;

  /**
   * Entry 1. Each following constant is exactly one more than the one before, so the low 16 bits
   * equal the name's position in the sorted list.
   */
  public static final int giphylogo=0x7f0c0001;

  public static final int ic_add_folder=0x7f0c0002;

  /**
   * A name and its _select variant sit side by side, here at indexes 2 and 3, because the longer
   * name sorts directly after its shorter prefix.
   */
  public static final int ic_add_folder_select=0x7f0c0003;

  public static final int ic_audio_effect=0x7f0c0004;

  /**
   * Both variants follow the base at 0x04. _move takes 0x05 because "m" sorts before "s", which
   * leaves _select at 0x06.
   */
  public static final int ic_audio_effect_move=0x7f0c0005;

  public static final int ic_audio_effect_select=0x7f0c0006;

  public static final int ic_back=0x7f0c0007;

  /**
   * Prefixes chain here: ic_back at 0x07, ic_back_last at 0x08 and ic_back_last_select at 0x09,
   * each longer name directly after the one it extends.
   */
  public static final int ic_back_last=0x7f0c0008;

  public static final int ic_back_last_select=0x7f0c0009;

  public static final int ic_clear=0x7f0c000a;

  public static final int ic_delete_black_24px=0x7f0c000b;

  public static final int ic_folder=0x7f0c000c;

  public static final int ic_launcher=0x7f0c000d;

  public static final int ic_launcher_round=0x7f0c000e;

  public static final int ic_phone=0x7f0c000f;

  public static final int ic_sdcard=0x7f0c0010;

  public static final int ic_select=0x7f0c0011;

  public static final int ic_select_select=0x7f0c0012;

  /**
   * The first img_ name is at 0x13 (19). Every img_ entry follows every ic_ entry because "im"
   * sorts after "ic", so the 17 ic_ names take indexes 2 through 18.
   */
  public static final int img_ad_remind_yellow=0x7f0c0013;

  public static final int img_ad_subscript=0x7f0c0014;

  public static final int img_addmovie=0x7f0c0015;

  public static final int img_addmovie_pressed=0x7f0c0016;

  public static final int img_addmusic_music=0x7f0c0017;

  public static final int img_addmusic_play=0x7f0c0018;

  public static final int img_addmusic_stop=0x7f0c0019;

  public static final int img_addvideo=0x7f0c001a;

  /**
   * img_adjust at 0x1b (27) comes before all its longer sub-names, such as brightness and
   * contrast, which then sort among themselves.
   */
  public static final int img_adjust=0x7f0c001b;

  public static final int img_adjust_brightness=0x7f0c001c;

  public static final int img_adjust_contrast=0x7f0c001d;

  /**
   * A pressed variant comes right after its base: img_adjust_contrast is 0x1d (29) and this one is
   * 0x1e (30). "Base plus one" holds only while no other name sorts between the two.
   */
  public static final int img_adjust_contrast_pressed=0x7f0c001e;

  public static final int img_adjust_exposure=0x7f0c001f;

  public static final int img_adjust_exposure_pressed=0x7f0c0020;

  public static final int img_adjust_lightness=0x7f0c0021;

  public static final int img_adjust_lightness_pressed=0x7f0c0022;

  /**
   * img_adjust_ok_white at 0x23 (35) sits between lightness_pressed and revert because "o" falls
   * between "l" and "r".
   */
  public static final int img_adjust_ok_white=0x7f0c0023;

  public static final int img_adjust_revert=0x7f0c0024;

  public static final int img_adjust_revert_pressed=0x7f0c0025;

  public static final int img_adjust_saturation=0x7f0c0026;

  public static final int img_adjust_saturation_pressed=0x7f0c0027;

  public static final int img_adjust_sharpen=0x7f0c0028;

  public static final int img_adjust_sharpen_pressed=0x7f0c0029;

  public static final int img_adjust_vignette=0x7f0c002a;

  public static final int img_adjust_vignette_pressed=0x7f0c002b;

  public static final int img_adjust_whitebalance=0x7f0c002c;

  public static final int img_adjust_whitebalance_pressed=0x7f0c002d;

  public static final int img_again=0x7f0c002e;

  public static final int img_again_pressed=0x7f0c002f;

  public static final int img_album_go=0x7f0c0030;

  public static final int img_album_go_pressed=0x7f0c0031;

  /**
   * Zero-padded numbers keep text order equal to numeric order: alignment_01, _02 and _03 land at
   * 0x32, 0x34 and 0x36, with each pressed variant in the slot between.
   */
  public static final int img_alignment_01=0x7f0c0032;

  public static final int img_alignment_01_pressed=0x7f0c0033;

  public static final int img_alignment_02=0x7f0c0034;

  public static final int img_alignment_02_pressed=0x7f0c0035;

  public static final int img_alignment_03=0x7f0c0036;

  public static final int img_alignment_03_pressed=0x7f0c0037;

  public static final int img_arrow_back=0x7f0c0038;

  public static final int img_arrow_back_pressed=0x7f0c0039;

  public static final int img_back=0x7f0c003a;

  public static final int img_back_pressed=0x7f0c003b;

  public static final int img_back_yellow=0x7f0c003c;

  /**
   * Names are compared character by character. img_back_yellow and img_bar_back first differ at
   * "c" against "r", so this entry takes 0x3d (61), directly after img_back_yellow at 0x3c.
   */
  public static final int img_bar_back=0x7f0c003d;

  public static final int img_bar_back_pressed=0x7f0c003e;

  public static final int img_bar_crop=0x7f0c003f;

  public static final int img_bar_crop_pressed=0x7f0c0040;

  public static final int img_bar_filter=0x7f0c0041;

  public static final int img_bar_filter_pressed=0x7f0c0042;

  public static final int img_bg_icon=0x7f0c0043;

  public static final int img_bg_icon_pressed=0x7f0c0044;

  public static final int img_blend=0x7f0c0045;

  public static final int img_blend_pressed=0x7f0c0046;

  public static final int img_canvas=0x7f0c0047;

  public static final int img_check_black=0x7f0c0048;

  public static final int img_color=0x7f0c0049;

  public static final int img_copy=0x7f0c004a;

  public static final int img_copy_pressed=0x7f0c004b;

  public static final int img_crop_flip=0x7f0c004c;

  public static final int img_crop_flip_pressed=0x7f0c004d;

  public static final int img_crop_horizontal=0x7f0c004e;

  public static final int img_crop_horizontal_pressed=0x7f0c004f;

  public static final int img_crop_mirror=0x7f0c0050;

  public static final int img_crop_mirror_pressed=0x7f0c0051;

  public static final int img_crop_pic_add=0x7f0c0052;

  public static final int img_crop_rotary=0x7f0c0053;

  public static final int img_crop_rotary_pressed=0x7f0c0054;

  public static final int img_crop_vertical=0x7f0c0055;

  public static final int img_crop_vertical_pressed=0x7f0c0056;

  public static final int img_crop_zoom=0x7f0c0057;

  /**
   * This closes the img_crop_ group, which spans 0x4c to 0x58: thirteen entries, 0x58 - 0x4c + 1.
   */
  public static final int img_crop_zoom_pressed=0x7f0c0058;

  public static final int img_del=0x7f0c0059;

  /**
   * img_del at 0x59 comes before img_delete at 0x5a because a name that is a prefix of another
   * sorts first.
   */
  public static final int img_delete=0x7f0c005a;

  public static final int img_dialog_instagram=0x7f0c005b;

  public static final int img_diysticker_add=0x7f0c005c;

  public static final int img_diysticker_add_pressed=0x7f0c005d;

  public static final int img_diysticker_del=0x7f0c005e;

  public static final int img_down=0x7f0c005f;

  public static final int img_down_pressed=0x7f0c0060;

  public static final int img_draft_miss_icon=0x7f0c0061;

  public static final int img_edit=0x7f0c0062;

  public static final int img_edit_adjust=0x7f0c0063;

  public static final int img_edit_adjust_pressed=0x7f0c0064;

  public static final int img_edit_copy=0x7f0c0065;

  public static final int img_edit_cut_gray=0x7f0c0066;

  public static final int img_edit_cut_left=0x7f0c0067;

  public static final int img_edit_cut_left_pressed=0x7f0c0068;

  public static final int img_edit_cut_right=0x7f0c0069;

  public static final int img_edit_cut_right_pressed=0x7f0c006a;

  public static final int img_edit_flip_icon=0x7f0c006b;

  public static final int img_edit_flip_icon_pressed=0x7f0c006c;

  public static final int img_edit_ok=0x7f0c006d;

  public static final int img_edit_ok_pressed=0x7f0c006e;

  public static final int img_edit_reverse=0x7f0c006f;

  public static final int img_edit_speed=0x7f0c0070;

  public static final int img_edit_speed_pressed=0x7f0c0071;

  public static final int img_edit_split_none=0x7f0c0072;

  /**
   * img_edit_turn at 0x73 (115) is the last img_edit_ entry; img_editer_sticker_edit follows at
   * 0x76 because "_" sorts before "e".
   */
  public static final int img_edit_turn=0x7f0c0073;

  public static final int img_edit_volume=0x7f0c0074;

  public static final int img_edit_volume_pressed=0x7f0c0075;

  public static final int img_editer_sticker_edit=0x7f0c0076;

  public static final int img_effect=0x7f0c0077;

  public static final int img_effect_edittop=0x7f0c0078;

  public static final int img_effect_frame_edittop=0x7f0c0079;

  public static final int img_effect_select_left=0x7f0c007a;

  public static final int img_effect_select_right=0x7f0c007b;

  public static final int img_effect_vip_crown=0x7f0c007c;

  public static final int img_effect_vipcancel=0x7f0c007d;

  public static final int img_effect_vipcancel_pressed=0x7f0c007e;

  public static final int img_effects=0x7f0c007f;

  /**
   * img_enlarge at 0x80 (128) follows img_effects at 0x7f because "ef" sorts before "en".
   */
  public static final int img_enlarge=0x7f0c0080;

  public static final int img_filter=0x7f0c0081;

  public static final int img_filtericon=0x7f0c0082;

  public static final int img_giphy_sticker_search=0x7f0c0083;

  public static final int img_google_icon=0x7f0c0084;

  public static final int img_help_addvideo=0x7f0c0085;

  public static final int img_help_effecticon=0x7f0c0086;

  public static final int img_help_material=0x7f0c0087;

  public static final int img_help_move=0x7f0c0088;

  public static final int img_help_speed=0x7f0c0089;

  public static final int img_help_tran_none=0x7f0c008a;

  public static final int img_help_trim=0x7f0c008b;

  public static final int img_home_draft_edit=0x7f0c008c;

  public static final int img_home_draft_go=0x7f0c008d;

  public static final int img_home_magovideo_icon=0x7f0c008e;

  public static final int img_home_magovideo_icon_pressed=0x7f0c008f;

  public static final int img_home_vip=0x7f0c0090;

  public static final int img_light_01=0x7f0c0091;

  public static final int img_mago_ok=0x7f0c0092;

  public static final int img_magoad_icon=0x7f0c0093;

  public static final int img_magoad_icon01=0x7f0c0094;

  public static final int img_magoad_seen_icon=0x7f0c0095;

  public static final int img_magoad_seen_icon01=0x7f0c0096;

  public static final int img_move_arrow_d=0x7f0c0097;

  public static final int img_move_arrow_u=0x7f0c0098;

  /**
   * img_music at 0x99 (153) opens the music group, which runs to img_music_use2 at 0xc5 (197): 197
   * - 153 + 1 = 45 entries.
   */
  public static final int img_music=0x7f0c0099;

  public static final int img_music_add=0x7f0c009a;

  public static final int img_music_add_black=0x7f0c009b;

  public static final int img_music_audio=0x7f0c009c;

  public static final int img_music_audition=0x7f0c009d;

  public static final int img_music_delete_black=0x7f0c009e;

  public static final int img_music_down_none=0x7f0c009f;

  public static final int img_music_download=0x7f0c00a0;

  public static final int img_music_download_done=0x7f0c00a1;

  public static final int img_music_edittop=0x7f0c00a2;

  public static final int img_music_effects=0x7f0c00a3;

  public static final int img_music_effects_pressed=0x7f0c00a4;

  public static final int img_music_finish=0x7f0c00a5;

  public static final int img_music_finish_pressed=0x7f0c00a6;

  public static final int img_music_headportrait=0x7f0c00a7;

  /**
   * Digits sort before lowercase letters, so headportrait, headportrait2 and headportraitbg take
   * 0xa7, 0xa8 and 0xa9 in that order.
   */
  public static final int img_music_headportrait2=0x7f0c00a8;

  public static final int img_music_headportraitbg=0x7f0c00a9;

  public static final int img_music_left=0x7f0c00aa;

  public static final int img_music_left_pressed=0x7f0c00ab;

  public static final int img_music_local=0x7f0c00ac;

  public static final int img_music_local_pressed=0x7f0c00ad;

  public static final int img_music_no=0x7f0c00ae;

  public static final int img_music_none=0x7f0c00af;

  public static final int img_music_online=0x7f0c00b0;

  public static final int img_music_online_pressed=0x7f0c00b1;

  public static final int img_music_placechart=0x7f0c00b2;

  public static final int img_music_play=0x7f0c00b3;

  public static final int img_music_play_online=0x7f0c00b4;

  public static final int img_music_point=0x7f0c00b5;

  public static final int img_music_point_pressed=0x7f0c00b6;

  public static final int img_music_pressed=0x7f0c00b7;

  public static final int img_music_queue=0x7f0c00b8;

  public static final int img_music_recording=0x7f0c00b9;

  public static final int img_music_recording_icon=0x7f0c00ba;

  public static final int img_music_recording_off=0x7f0c00bb;

  public static final int img_music_recording_off_ga=0x7f0c00bc;

  public static final int img_music_recording_on=0x7f0c00bd;

  public static final int img_music_recording_pressed=0x7f0c00be;

  public static final int img_music_recording_yes=0x7f0c00bf;

  public static final int img_music_right=0x7f0c00c0;

  public static final int img_music_right_pressed=0x7f0c00c1;

  public static final int img_music_scan=0x7f0c00c2;

  public static final int img_music_stop=0x7f0c00c3;

  public static final int img_music_use1=0x7f0c00c4;

  public static final int img_music_use2=0x7f0c00c5;

  /**
   * img_mute at 0xc6 follows img_music_use2 at 0xc5 because "mus" sorts before "mut".
   */
  public static final int img_mute=0x7f0c00c6;

  public static final int img_mute_pressed=0x7f0c00c7;

  public static final int img_mymusic_left=0x7f0c00c8;

  public static final int img_mymusic_right=0x7f0c00c9;

  public static final int img_new_tips=0x7f0c00ca;

  public static final int img_no_data=0x7f0c00cb;

  public static final int img_picedit_animation=0x7f0c00cc;

  public static final int img_picedit_animation_pressed=0x7f0c00cd;

  public static final int img_picedit_time=0x7f0c00ce;

  public static final int img_picedit_time_apply=0x7f0c00cf;

  public static final int img_picedit_time_apply_pressed=0x7f0c00d0;

  public static final int img_picedit_time_pressed=0x7f0c00d1;

  public static final int img_placeholder=0x7f0c00d2;

  /**
   * img_placeholder at 0xd2 and img_play at 0xd3 first differ at "c" against "y".
   */
  public static final int img_play=0x7f0c00d3;

  public static final int img_popup_split=0x7f0c00d4;

  public static final int img_popup_split_pressed=0x7f0c00d5;

  public static final int img_quality_point=0x7f0c00d6;

  public static final int img_quality_point_pressed=0x7f0c00d7;

  public static final int img_ratio=0x7f0c00d8;

  public static final int img_ratio_11=0x7f0c00d9;

  public static final int img_ratio_11_pressed=0x7f0c00da;

  /**
   * Ratio names sort as text, not as numbers. After img_ratio at 0xd8 come _11 (0xd9), _169
   * (0xdb), _43 (0xdd), _45 (0xdf), _916 (0xe1) and _ori (0xe3); "169" precedes "43" because "1"
   * sorts before "4".
   */
  public static final int img_ratio_169=0x7f0c00db;

  public static final int img_ratio_169_pressed=0x7f0c00dc;

  public static final int img_ratio_43=0x7f0c00dd;

  public static final int img_ratio_43_pressed=0x7f0c00de;

  public static final int img_ratio_45=0x7f0c00df;

  public static final int img_ratio_45_pressed=0x7f0c00e0;

  public static final int img_ratio_916=0x7f0c00e1;

  public static final int img_ratio_916_pressed=0x7f0c00e2;

  public static final int img_ratio_ori=0x7f0c00e3;

  public static final int img_ratio_ori_pressed=0x7f0c00e4;

  public static final int img_redo=0x7f0c00e5;

  public static final int img_redo_gray=0x7f0c00e6;

  public static final int img_remind_clip_01=0x7f0c00e7;

  public static final int img_remind_clip_02=0x7f0c00e8;

  public static final int img_remind_clip_03=0x7f0c00e9;

  public static final int img_remind_clip_04=0x7f0c00ea;

  public static final int img_remind_clip_05=0x7f0c00eb;

  public static final int img_remove_freead=0x7f0c00ec;

  public static final int img_remove_none=0x7f0c00ed;

  public static final int img_reversed_addmusic=0x7f0c00ee;

  public static final int img_reversed_addmusic_pressed=0x7f0c00ef;

  public static final int img_revoked=0x7f0c00f0;

  public static final int img_revoked_pressed=0x7f0c00f1;

  public static final int img_rotate_edit_icon=0x7f0c00f2;

  public static final int img_rotate_edit_icon_pressed=0x7f0c00f3;

  public static final int img_rotate_horizontal_pressed=0x7f0c00f4;

  public static final int img_rotate_rotate=0x7f0c00f5;

  public static final int img_rotate_rotate_pressed=0x7f0c00f6;

  public static final int img_scanvideo=0x7f0c00f7;

  public static final int img_setting_feedback=0x7f0c00f8;

  public static final int img_setting_ins=0x7f0c00f9;

  public static final int img_setting_privacy=0x7f0c00fa;

  public static final int img_setting_rate=0x7f0c00fb;

  public static final int img_setting_restore=0x7f0c00fc;

  public static final int img_setting_sacepath=0x7f0c00fd;

  public static final int img_setting_tag=0x7f0c00fe;

  public static final int img_setting_tag_off=0x7f0c00ff;

  /**
   * img_setting_tag_off is 0xff (255) and this is 0x100 (256). The index outgrows one byte here,
   * but the 16-bit entry field holds up to 0xffff, so the type byte 0x0c is unchanged.
   */
  public static final int img_setting_tag_open=0x7f0c0100;

  public static final int img_setting_terms=0x7f0c0101;

  public static final int img_setting_version=0x7f0c0102;

  public static final int img_setting_youtube=0x7f0c0103;

  public static final int img_share=0x7f0c0104;

  public static final int img_share_ad_icon=0x7f0c0105;

  public static final int img_share_instagram=0x7f0c0106;

  public static final int img_share_instagram_pressed=0x7f0c0107;

  public static final int img_share_more=0x7f0c0108;

  public static final int img_share_more_pressed=0x7f0c0109;

  public static final int img_share_play=0x7f0c010a;

  public static final int img_share_play_pressed=0x7f0c010b;

  /**
   * Sort order puts "whatapp" before "whatsapp", so this pressed entry at 0x10c comes before
   * img_share_whatsapp at 0x10d, the reverse of the base-then-pressed order elsewhere.
   */
  public static final int img_share_whatapp_pressed=0x7f0c010c;

  public static final int img_share_whatsapp=0x7f0c010d;

  public static final int img_share_youtube=0x7f0c010e;

  public static final int img_share_youtube_pressed=0x7f0c010f;

  public static final int img_shrink=0x7f0c0110;

  public static final int img_speed_fast=0x7f0c0111;

  public static final int img_speed_slow=0x7f0c0112;

  public static final int img_split=0x7f0c0113;

  public static final int img_sticker=0x7f0c0114;

  public static final int img_sticker_del=0x7f0c0115;

  public static final int img_sticker_del_no=0x7f0c0116;

  public static final int img_sticker_del_pressed=0x7f0c0117;

  public static final int img_sticker_drag=0x7f0c0118;

  public static final int img_sticker_left=0x7f0c0119;

  public static final int img_sticker_move=0x7f0c011a;

  public static final int img_sticker_pin=0x7f0c011b;

  public static final int img_sticker_pin_del=0x7f0c011c;

  public static final int img_sticker_right=0x7f0c011d;

  public static final int img_stop=0x7f0c011e;

  public static final int img_studio_adbg=0x7f0c011f;

  public static final int img_studio_back=0x7f0c0120;

  public static final int img_studio_del=0x7f0c0121;

  public static final int img_studio_music_bg=0x7f0c0122;

  public static final int img_studio_music_icon=0x7f0c0123;

  public static final int img_studio_play=0x7f0c0124;

  public static final int img_studio_play_pressed=0x7f0c0125;

  public static final int img_studio_share=0x7f0c0126;

  public static final int img_studio_share_pressed=0x7f0c0127;

  public static final int img_studio_stop=0x7f0c0128;

  /**
   * img_text at 0x129 (297) opens the text group, which runs to img_text_spacing_pressed at 0x15d
   * (349): 53 entries.
   */
  public static final int img_text=0x7f0c0129;

  public static final int img_text_a_icon=0x7f0c012a;

  public static final int img_text_add_text=0x7f0c012b;

  public static final int img_text_add_title=0x7f0c012c;

  public static final int img_text_adjust_icon=0x7f0c012d;

  public static final int img_text_aligned_up=0x7f0c012e;

  public static final int img_text_aligned_up_pressed=0x7f0c012f;

  public static final int img_text_anim=0x7f0c0130;

  public static final int img_text_anim_pressed=0x7f0c0131;

  public static final int img_text_border=0x7f0c0132;

  public static final int img_text_border_pressed=0x7f0c0133;

  public static final int img_text_box_edit=0x7f0c0134;

  public static final int img_text_box_rotate=0x7f0c0135;

  public static final int img_text_box_size=0x7f0c0136;

  public static final int img_text_cancel=0x7f0c0137;

  public static final int img_text_color=0x7f0c0138;

  public static final int img_text_color_icon=0x7f0c0139;

  public static final int img_text_color_pressed=0x7f0c013a;

  public static final int img_text_color_style_none=0x7f0c013b;

  public static final int img_text_color_style_none_pressed=0x7f0c013c;

  public static final int img_text_edit=0x7f0c013d;

  public static final int img_text_edit_no=0x7f0c013e;

  public static final int img_text_edit_ok=0x7f0c013f;

  public static final int img_text_edittop=0x7f0c0140;

  public static final int img_text_effect=0x7f0c0141;

  public static final int img_text_effect_icon=0x7f0c0142;

  public static final int img_text_font=0x7f0c0143;

  public static final int img_text_font_pressed=0x7f0c0144;

  public static final int img_text_input=0x7f0c0145;

  public static final int img_text_keyboard=0x7f0c0146;

  public static final int img_text_keyboard_bar=0x7f0c0147;

  public static final int img_text_label=0x7f0c0148;

  public static final int img_text_label_pressed=0x7f0c0149;

  public static final int img_text_lebel_filling=0x7f0c014a;

  public static final int img_text_lebel_side=0x7f0c014b;

  public static final int img_text_ok=0x7f0c014c;

  public static final int img_text_retext=0x7f0c014d;

  public static final int img_text_retext_icon=0x7f0c014e;

  public static final int img_text_shadow=0x7f0c014f;

  public static final int img_text_shadow_light=0x7f0c0150;

  public static final int img_text_shadow_light_pressed=0x7f0c0151;

  public static final int img_text_shadow_none=0x7f0c0152;

  public static final int img_text_shadow_pressed=0x7f0c0153;

  public static final int img_text_sidebar_alignment=0x7f0c0154;

  public static final int img_text_sidebar_alignment_pressed=0x7f0c0155;

  public static final int img_text_sidebar_border=0x7f0c0156;

  public static final int img_text_sidebar_border_pressed=0x7f0c0157;

  public static final int img_text_sidebar_shadow=0x7f0c0158;

  public static final int img_text_sidebar_shadow_pressed=0x7f0c0159;

  public static final int img_text_sidebar_text=0x7f0c015a;

  public static final int img_text_sidebar_text_pressed=0x7f0c015b;

  public static final int img_text_spacing=0x7f0c015c;

  public static final int img_text_spacing_pressed=0x7f0c015d;

  /**
   * img_tiem_studio_share takes 0x15e, just after the text group, because "te" sorts before "ti".
   */
  public static final int img_tiem_studio_share=0x7f0c015e;

  public static final int img_title_star=0x7f0c015f;

  public static final int img_tran_vip_crown=0x7f0c0160;

  public static final int img_tran_vipcancel=0x7f0c0161;

  public static final int img_tran_vipcancel_pressed=0x7f0c0162;

  public static final int img_transition_status_able=0x7f0c0163;

  public static final int img_transition_status_unable=0x7f0c0164;

  public static final int img_triangle=0x7f0c0165;

  public static final int img_turn=0x7f0c0166;

  public static final int img_turn_pressed=0x7f0c0167;

  public static final int img_undo=0x7f0c0168;

  public static final int img_undo_gray=0x7f0c0169;

  public static final int img_uniad_04=0x7f0c016a;

  public static final int img_videoad_andmore=0x7f0c016b;

  public static final int img_videoicon=0x7f0c016c;

  public static final int img_vip_crown=0x7f0c016d;

  public static final int img_vip_freead=0x7f0c016e;

  public static final int img_vip_get_01=0x7f0c016f;

  public static final int img_vip_get_02=0x7f0c0170;

  public static final int img_vip_noad=0x7f0c0171;

  public static final int img_vip_nowatermark=0x7f0c0172;

  public static final int img_vip_popup_get=0x7f0c0173;

  public static final int img_volume_2_3=0x7f0c0174;

  public static final int img_watermark_cancel=0x7f0c0175;

  public static final int img_watermark_cancel_zh=0x7f0c0176;

  public static final int img_watermark_del=0x7f0c0177;

  /**
   * not_net at 0x178 (376) ends the img_ run, which spans 0x13 to 0x177: 375 - 19 + 1 = 357
   * entries.
   */
  public static final int not_net=0x7f0c0178;

  /**
   * recommand_01 through recommand_14 fill 0x179 to 0x186, so recommand_n equals 0x7f0c0178 + n.
   * For example, recommand_10 is 0x178 + 10 = 0x182.
   */
  public static final int recommand_01=0x7f0c0179;

  public static final int recommand_02=0x7f0c017a;

  public static final int recommand_03=0x7f0c017b;

  public static final int recommand_04=0x7f0c017c;

  public static final int recommand_05=0x7f0c017d;

  public static final int recommand_06=0x7f0c017e;

  public static final int recommand_07=0x7f0c017f;

  public static final int recommand_08=0x7f0c0180;

  public static final int recommand_09=0x7f0c0181;

  public static final int recommand_10=0x7f0c0182;

  public static final int recommand_11=0x7f0c0183;

  public static final int recommand_12=0x7f0c0184;

  public static final int recommand_13=0x7f0c0185;

  public static final int recommand_14=0x7f0c0186;

  /**
   * The effect entries take 0x187 to 0x18a, after every numbered recommand_ name, because the
   * digit after "recommand_" sorts before "e".
   */
  public static final int recommand_effect01=0x7f0c0187;

  public static final int recommand_effect02=0x7f0c0188;

  public static final int recommand_effect03=0x7f0c0189;

  public static final int recommand_effect04=0x7f0c018a;

  public static final int test=0x7f0c018b;

  /**
   * Last entry, at 0x18c (396), so the table holds 397 constants, indexes 0 through 396.
   */
  public static final int update_warn_bg=0x7f0c018c;

  /**
   * Private access stops any other code creating an instance of this static-only table.
   */
  private R$mipmap() {}
}
