package com.rentenor.androbd.plugin;

public final class R {
  private R() {
  }

  public static final class id {
    public static final int swEnable = 2131363209;
    public static final int cbData = 2131362152;
    public static final int cbDataList = 2131362153;
    public static final int btnAction = 2131361956;
    public static final int cbAction = 2131362150;
    public static final int cbConfig = 2131362151;
    public static final int edDescription = 2131362272;
    public static final int edClass = 2131362271;
    public static final int edName = 2131362273;
    public static final int btnConfigure = 2131361970;
    public static final int button = 2131362094;
    public static final int startup_layout = 2131363194;

    private id() {}
  }
  public static final class layout {
    public static final int content_main = 2131558652;
    public static final int plugininfo = 2131558787;

    private layout() {}
  }
  public static final class string {
    public static final int configure = 2131886380;
    public static final int app_name = 2131886170;
    public static final int perform_action = 2131887003;
    public static final int identify_plugins = 2131886709;

    private string() {}
  }
  public static final class style {
    public static final int AppTheme = 2131951623;
    public static final int AppTheme_Dark = 2131951625;

    private style() {}
  }
}
