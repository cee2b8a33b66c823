package com.bytedance.ies.common.cpp_shared_r16b;

public final class R {
  private R() {}
}
