package com.android.volley;

public final class R
{
  public static final class string
  {
    public static final int auth_failed = 2131165824;
    public static final int generic_error = 2131165835;
    public static final int generic_server_down = 2131165836;
    public static final int generic_server_timeout = 2131165837;
    public static final int no_internet = 2131165839;
    public static final int no_network_connection = 2131165840;
    public static final int parsing_failed = 2131165841;
  }

  public static final class color
  {
    public static final int photo_crop_dim_color = 2131492979;
    public static final int photo_crop_highlight_color = 2131492980;
    public static final int solid_black = 2131493007;
  }

  public static final class dimen
  {
    public static final int photo_crop_stroke_width = 2131231041;
    public static final int photo_crop_width = 2131231042;
    public static final int photo_preview_size = 2131231043;
  }
}
