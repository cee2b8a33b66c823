/*
 * Measures text with a TextView's paint. It counts wrapped lines through a StaticLayout built with
 * the view's line spacing, and it works out how many characters to drop from the end of a range of
 * one text to free room for another.
 */
package com.ss.android.article.base.utils;

import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import androidx.annotation.NonNull;

public class TextViewUtils {

  private static final String TAG       = "TextViewUtils";

  private static final String lineSeparator = System.getProperty("line.separator", "\n");

  /**
   * Null content counts as zero lines; otherwise lines are counted by wrapping at maxWidth.
   */
  public static int getLineCount(CharSequence content, @NonNull TextView textView, int maxWidth) {
    if (content == null) {
      return 0;
    }
    return getStaticLayout(content, textView, maxWidth).getLineCount();
  }

    public static StaticLayout getStaticLayout(@NonNull CharSequence content, @NonNull TextView textView, int maxWidth){
        StaticLayout sl;
        // From API 16 the TextView's line spacing getters are used; older levels fall back to
        // multiplier 1 and extra 0. The final true argument includes font padding.
        if(Build.VERSION.SDK_INT >= 16) {
            sl = new StaticLayout(content, textView.getPaint(), maxWidth, Layout.Alignment.ALIGN_NORMAL, textView.getLineSpacingMultiplier(), textView.getLineSpacingExtra(), true);
        } else {
            sl = new StaticLayout(content, textView.getPaint(), maxWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
        }
        return sl;
    }

  /**
   * 获取剪切出的字符串在原字符串中的长度
   * 
   * @param paint 原字符串的画笔
   * @param all 原字符串
   * @param cut 要剪去的字符串
   * @param start 剪去字符串的起始位置
   * @param end 剪去字符串的结束位置
   * @param allWidth 所有内容填充满时需要的宽度
   * @return 剪切出的字符串在原字符串中的长度
   */
  public static int cutLength(final TextPaint paint, final CharSequence all, final CharSequence cut,
      int start, int end, final int allWidth) {
    return cutLength(paint, all, cut, start, end, allWidth, 0);
  }

  /**
   * 获取剪切出的字符串在原字符串中的长度
   * 
   * @param paint
   * @param all
   * @param cut
   * @param start
   * @param end
   * @param allWidth
   * @param spans
   * @return
   */
  public static int cutLength(final TextPaint paint, final CharSequence all, final CharSequence cut,
      int start, int end, final int allWidth, float spans) {
    // Empty all needs no room, so it returns 0. A null paint cannot measure anything and returns
    // all.length(). Start and end are clamped into cut before measuring.
    if (TextUtils.isEmpty(all)) {
      return 0;
    }

    if (paint == null) {
      return all.length();
    }

    if (start < 0) {
      Log.w(TAG, "start Index is less than 0");
      start = 0;
    }

    if (end > cut.length()) {
      Log.w(TAG, "end Index is more than length");
      end = cut.length();
    }

    if (end <= start) {
      Log.w(TAG, "end Index is less than or equal to startIndex");
      return 0;
    }

    // spaceNeeded is the width of all plus spans, and allSpace is the width of cut from start to
    // end. If the width left after the range already exceeds the need, nothing is cut.
    float spaceNeeded = spans + Layout.getDesiredWidth(all, paint);
    float allSpace = Layout.getDesiredWidth(cut, start, end, paint);
    if (allWidth - allSpace - spans > spaceNeeded) {
      // 缺少的空间小于0
      return 0;
    }

    // When the range is no wider than what is needed, the whole range is cut.
    if (spaceNeeded >= allSpace) {
      Log.w(TAG, "spaceNeeded is more than all Space");
      return end - start;
    }

    // 已删去文字的宽度
    float lackSpace = 0;

    // A trailing line separator is excluded, so the loop counts only the characters before it.
    if (cut.subSequence(start, end).toString().endsWith(lineSeparator)) {
      // 跳过行尾的换行符
      end -= lineSeparator.length();
    }

    // 删掉多少字后，文字正好不超过最大显示宽度
    int deLength = 0;
    // Removes characters one by one from the end, adding each one's width truncated to an int,
    // until the removed width reaches spaceNeeded or the range is used up. Example: with
    // spaceNeeded 25 and 10 px characters, three removals give 30 >= 25, so it returns 3.
    while (lackSpace < spaceNeeded && end - deLength > start) {
      deLength += 1;

      String s = Character.valueOf(cut.charAt(end - deLength)).toString();
      float length = paint.measureText(s);

      lackSpace += (int) length;
    }

    return deLength;
  }
}
