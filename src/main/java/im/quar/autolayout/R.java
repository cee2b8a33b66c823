package im.quar.autolayout;

public final class R {
  private R() {}

  public static final class attr {
    private attr() {}

    public static final int auto_aspectRatio = 0x7f040036;
  }

  public static final class mipmap {
    private mipmap() {}

    public static final int ic_launcher = 0x7f0e0002;
  }

  public static final class string {
    private string() {}

    public static final int app_name = 0x7f100051;
  }

  public static final class styleable {
    private styleable() {}

    public static final int AutoLayout_Layout_auto_aspectRatio = 0;
    public static final int[] AutoLayout_Layout = {
        0x7f040036
    };
  }
}
