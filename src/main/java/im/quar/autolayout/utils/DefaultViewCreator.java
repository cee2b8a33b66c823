/*
 * Maps a layout tag name to an auto-layout replacement view built with the same context and
 * attributes, or returns null when it has none.
 */
package im.quar.autolayout.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import im.quar.autolayout.ViewCreator;
import im.quar.autolayout.view.AutoCardView;
import im.quar.autolayout.view.AutoFrameLayout;
import im.quar.autolayout.view.AutoLinearLayout;
import im.quar.autolayout.view.AutoListView;
import im.quar.autolayout.view.AutoRecyclerView;
import im.quar.autolayout.view.AutoRelativeLayout;

class DefaultViewCreator implements ViewCreator {

  @Override
  public View create(String name, Context context, AttributeSet attrs) {

    // String switch matches names exactly and case-sensitively; a null name throws
    // NullPointerException.
    switch (name) {
      // Framework widgets match only by short name, so "android.widget.ListView" falls to default,
      // while androidx classes need their full name.
      case "ListView":
        return new AutoListView(context, attrs);
      case "androidx.recyclerview.widget.RecyclerView":
        return new AutoRecyclerView(context, attrs);

      case "LinearLayout":
        return new AutoLinearLayout(context, attrs);
      case "RelativeLayout":
        return new AutoRelativeLayout(context, attrs);
      case "FrameLayout":
        return new AutoFrameLayout(context, attrs);

      case "androidx.cardview.widget.CardView":
        return new AutoCardView(context, attrs);

      default:
        // Null means this creator offers no replacement for that tag.
        return null;
    }
  }
}
