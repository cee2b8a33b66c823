/*
 * Computes display sizes for a single image by rewriting a Spec's width and height in place. The
 * width/height ratio decides which branch applies. The private constructor, reached through inst,
 * fills the static limits MAX_SIZE_SINGLE_IMAGE (half the screen width) and MIN_WIDTH_SINGLE_IMAGE
 * (a sixth). These limits stay zero until inst has run once, and every static method reads them,
 * directly or through computeRatio. updateSingleImageSpecForWD and updateSingleImageSpec2 size
 * against the screen width minus a caller-given margin.
 */
package com.bytedance.article.common.ui.imageview;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.ss.android.image.Image;

public class ImageMeasure {
  //image min ratio (w/h)
  private static final float MIN_RATIO = 1.0F / 3.0F;

  private static int MAX_SIZE_SINGLE_IMAGE;
  //if image width is too small, use min width as width rather than computed width from ratio.
  private static int MIN_WIDTH_SINGLE_IMAGE;

  private static ImageMeasure instance;

  /**
   * @param context
   * Application context is recommended to use to reference to this instance, not the view context.
   */
  public static ImageMeasure inst(Context context) {
    // A null context returns the current instance, which is null if none has been built.
    if (instance == null && context != null) {
      synchronized (ImageMeasure.class) {
        if (instance == null) {
          instance = new ImageMeasure(context);
        }
      }
    }
    return instance;
  }

  private ImageMeasure(Context context) {
    WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    DisplayMetrics dm = new DisplayMetrics();
    display.getMetrics(dm);

    //Max height = max width
    //if screen is 4.7 inch, 720*1280 , then MAX_SIZE_SINGLE_IMAGE = 360
    //if screen is 4.0 inch, 480*800, then MAX_SIZE_SINGLE_IMAGE = 240
    MAX_SIZE_SINGLE_IMAGE = dm.widthPixels / 2;
    // Example: a 720-pixel-wide screen gives 360 and 120.
    MIN_WIDTH_SINGLE_IMAGE = dm.widthPixels / 6;
  }

  // 计算图片宽高，输出参数放在srcSpec中
  public static void updateSingleImageSpecForWD(Application app, Spec srcSpec, int marginGap) {
    int srcWidth = srcSpec.mWidth;
    int srcHeight = srcSpec.mHeight;
    int screenWidth = app.getResources().getDisplayMetrics().widthPixels;
    int maxWidth = screenWidth - marginGap;
    float ratio = computeRatio(srcSpec);
    // Example: maxWidth 1000 and a 100×400 image give ratio 0.25. That is below one third, so the
    // box becomes 500×750 whatever the source size.
    if (ratio < MIN_RATIO) {
      // 过窄
      srcSpec.mWidth = (int)(1.0 * maxWidth / 2);
      srcSpec.mHeight = (int)(1.0 * maxWidth * 3 / 4);
    } else if (ratio < 1) {
      // 纵向
      srcSpec.mHeight = (int)(1.0 * maxWidth / 2);
      // Uses the same zero-height fallback as computeRatio, so the width is the ratio times the
      // new height.
      srcSpec.mWidth = (int)(1.0 * srcWidth / (srcHeight == 0 ? MAX_SIZE_SINGLE_IMAGE : srcHeight) * srcSpec.mHeight);
    } else if (ratio < 3) {
      // 横向
      srcSpec.mWidth = (int)(1.0 * maxWidth / 2);
      // Example: 800×400 with maxWidth 1000 gives ratio 2, width 500 and height 400/800×500 = 250.
      srcSpec.mHeight = (int)(1.0 * srcHeight / srcWidth * srcSpec.mWidth);
    } else {
      // 过胖
      srcSpec.mHeight = (int)(1.0 * maxWidth / 2);
      // A ratio of 3 or more gets a fixed 750×500 box when maxWidth is 1000.
      srcSpec.mWidth = (int)(1.0 * maxWidth * 3 / 4);
    }
  }

  public static void updateSingleImageSpec(Spec spec) {
    float ratio = computeRatio(spec);
    // Examples use limits 360 and 120. A 100×500 image (ratio 0.2) becomes 120 wide and min(600,
    // 360) = 360 high. A ratio of exactly one third takes the next branch.
    if(ratio < MIN_RATIO) {
      spec.mWidth = MIN_WIDTH_SINGLE_IMAGE;
      spec.mHeight = Math.min((int)(spec.mWidth / ratio), MAX_SIZE_SINGLE_IMAGE);
    } else if(ratio < 1.0F) {
      // Example: 300×400 (ratio 0.75) becomes 270×360.
      spec.mHeight = MAX_SIZE_SINGLE_IMAGE;
      spec.mWidth = (int)(spec.mHeight * ratio);
    } else {
      // Example: 800×400 becomes 360×180. Square images also land here.
      spec.mWidth = MAX_SIZE_SINGLE_IMAGE;
      spec.mHeight = (int)(spec.mWidth / ratio);
    }
  }

  public static void updateSingleImageSpec2(Application app, Spec spec, int horizontalPadding) {
    int oldWidth = spec.mWidth;
    int oldHeight = spec.mHeight;
    DisplayMetrics outMetrics = app.getResources().getDisplayMetrics();
    int maxSize = outMetrics.widthPixels - horizontalPadding;
    int maxSizeH = outMetrics.heightPixels;
    // 尽量充满屏幕宽度
    spec.mWidth = maxSize;
    spec.mHeight = (int)(oldHeight * (1.0D * spec.mWidth / oldWidth));
    // Too tall for the screen, so it falls back to a 2:3 box at two thirds of the width. Example:
    // maxSize 1080, screen height 1920 and a 500×1000 image scale to 1080×2160, so the box becomes
    // 720×1080.
    if(spec.mHeight >= maxSizeH) {
      spec.mWidth = (int)(maxSize * 2.0D / 3.0D);
      spec.mHeight = (int)(spec.mWidth * 1.5D);
    }
  }

  public static class Spec {
    public int mWidth;
    public int mHeight;
    public Spec(int w,int h) {
      mWidth = w;
      mHeight = h;
    }
  }

  /**
   * @return float
   * Do not pass null
   */
  public static float computeRatio(Spec spec) {
    // A zero height is replaced by MAX_SIZE_SINGLE_IMAGE as the divisor, so a 0-height image is
    // measured as its width over half the screen width.
    return spec.mWidth * 1.0F / (spec.mHeight == 0 ? MAX_SIZE_SINGLE_IMAGE : spec.mHeight);
  }

  public static boolean isLongImage(Image image) {
    if (image == null)
      return false;
    else {
      float ratio = computeRatio(new Spec(image.width, image.height));
      // Long means narrower than 1:3 or wider than 3:1. Ratio 0 (zero width) is excluded, and a
      // ratio of exactly 3 is not long.
      if ((ratio > 0 && ratio < MIN_RATIO) || ratio > 3.0f) {
        return true;
      } else {
        return false;
      }
    }
  }

  public static boolean isHorizontalLongImage(Image image) {
    if(image == null) {
      return false;
    } else {
      float ratio = computeRatio(new Spec(image.width, image.height));
      // Only the wide side of isLongImage's test.
      if (ratio > 3.0f) {
        return true;
      } else {
        return false;
      }
    }
  }

  public static boolean isVerticalLongImage(Image image) {
    if(image == null) {
      return false;
    } else {
      float ratio = computeRatio(new Spec(image.width, image.height));
      // Only the narrow side of isLongImage's test, again excluding ratio 0.
      if (ratio > 0 && ratio < MIN_RATIO) {
        return true;
      } else {
        return false;
      }
    }
  }

}
