package com.bytedance.im.core;

public final class R {
  private R() {}

  public static final class integer {
    public static final int app_version_code = 0x7f0a0003;

    private integer() {}
  }

  public static final class string {
    public static final int app_version_name = 0x7f100052;

    private string() {}
  }
}
