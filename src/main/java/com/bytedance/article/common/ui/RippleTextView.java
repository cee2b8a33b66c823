/*
 * Handles taps on ClickableSpan ranges of spannable text directly: a press selects the span's
 * range and a release runs its onClick. onTouchEvent never calls super, so the TextView's own
 * touch handling is skipped. An event is consumed only when a press or release lands on a span.
 */
package com.bytedance.article.common.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class RippleTextView extends TextView {
    public RippleTextView(Context context) {
        super(context);
    }

    public RippleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RippleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RippleTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        MovementMethod method = this.getMovementMethod();
        // Without a movement method nothing is handled; an editor that lacks one passes this test
        // but returns false just below.
        if (method == null && !this.onCheckIsTextEditor()) {
            return false;
        } else if (isEnabled() && this.getText() instanceof Spannable && this.getLayout() != null) {
            Spannable buffer = (Spannable) this.getText();
            if (method == null) {
                return false;
            }
            //只处理 ClickableSpan 的按下和抬起
            if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
                return false;
            }
            // Converts the touch point from view coordinates to layout coordinates by removing the
            // total padding, which includes compound drawables, and adding the scroll offset.
            int x = (int) event.getX();
            int y = (int) event.getY();
            x -= this.getTotalPaddingLeft();
            y -= this.getTotalPaddingTop();
            x += this.getScrollX();
            y += this.getScrollY();

            Layout layout = this.getLayout();
            int line = layout.getLineForVertical(y);
            // off is the character nearest the touch on that line. getSpans(off, off) returns the
            // spans covering it, and only the first is used when several overlap.
            int off = layout.getOffsetForHorizontal(line, (float) x);

            ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
            if (links.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    links[0].onClick(this);
                } else if (action == MotionEvent.ACTION_DOWN) {
                    // The press selects the span's whole range; the later release calls onClick
                    // without clearing that selection.
                    Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
                }
                return true;
            } else {
                // A touch outside every span clears any selection left by an earlier press and is
                // not consumed.
                Selection.removeSelection(buffer);
                return false;
            }

        } else {
            return false;
        }
    }
}
