/*
 * Keeps the full text in realText and, after each draw or size change, posts a check of the
 * laid-out text against desiredMaxLine. If the text runs past that line count, or the last allowed
 * line is ellipsized, and appendText is set, the displayed text becomes a prefix of realText plus
 * "…" plus appendText, trimmed so the tail fits in that last line. Every check reports the
 * ellipsis state to the status listener. While ellipsized, a touch on the tail's estimated area
 * goes to the append-text listener instead of the normal touch handling.
 */
package com.bytedance.article.common.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.view.MotionEventCompat;

/**
 * A TextView that can add custom tail text in it's ellipsis state.
 * The design is for displays like 'xxxx...查看全文'.
 *
 */
public class AppendableEllipsisTextView extends RippleTextView {
    private OnAppendTextClickListener onAppendTextClickListener;
    private OnEllipsisStatusChangedListener onEllipsisStatusChangedListener;
    /**
     * Written by each checkEllipsis run; onTouchEvent reads it to decide whether the tail is
     * tappable.
     */
    private boolean hasEllipsis;
    /**
     * Set only by setRealText; a plain setText leaves it unchanged, so the check then sees the
     * displayed text as differing from it.
     */
    private CharSequence realText;
    /**
     * 0 (never set) or Integer.MAX_VALUE means no line limit; setMaxLines maps values of 0 or less
     * to Integer.MAX_VALUE. Left without an initializer, since the superclass constructor may call
     * setMaxLines before field initializers run.
     */
    private int desiredMaxLine;
    private CharSequence appendText;
    /**
     * Allocated lazily and recomputed on every ACTION_DOWN.
     */
    private Rect appendTextHitRect;
    private boolean appendTextTouched;
    /**
     * Kept only to detect a day/night change in setAppendText and force a relayout.
     */
    private boolean mIsNight;

    public AppendableEllipsisTextView(Context context) {
        super(context);
    }

    public AppendableEllipsisTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AppendableEllipsisTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AppendableEllipsisTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Callers must use this rather than setText, because the ellipsis check rebuilds the display
     * from realText.
     */
    public void setRealText(CharSequence text) {
        realText = text;
        setText(text);
    }

    @Override
    public void setMaxLines(int maxlines) {
        desiredMaxLine = maxlines > 0 ? maxlines : Integer.MAX_VALUE;
        super.setMaxLines(maxlines);
    }

    public CharSequence getRealText() {
        return realText;
    }

    /**
     * Set append text.
     *
     * @param append Append text
     */
    public void setAppendText(CharSequence append) {
        // TextUtils.equals treats two nulls as equal. A change triggers layout and redraw, which
        // in turn runs the check again.
        if (!TextUtils.equals(appendText, append)) {
            appendText = append;
            requestLayout();
            invalidate();
        }
    }

    public void setAppendText(CharSequence append, boolean isNight) {
        // A day/night change relayouts even when the text is the same.
        if (!TextUtils.equals(appendText, append) || this.mIsNight != isNight) {
            this.mIsNight = isNight;
            appendText = append;
            requestLayout();
            invalidate();
        }
    }

    public CharSequence getAppendText() {
        return appendText;
    }



    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        checkEllipsis();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        checkEllipsis();
    }

    /**
     * Posted so that it runs after the current draw or layout pass rather than inside it. Its own
     * setText causes another draw and another check. On that pass the shortened text fits, so no
     * rewrite happens, and ellipsized comes from the comparison with realText, which ends the
     * cycle.
     */
    private void checkEllipsis() {
        post(new Runnable() {
            @Override
            public void run() {
                boolean ellipsized = false;
                Layout cl = getLayout();
                // desiredMaxLine of 0 (never set) skips the line test entirely.
                if (cl != null && desiredMaxLine > 0) {
                    int lines = cl.getLineCount();
                    // Either more lines than allowed, or exactly the allowed number with
                    // characters ellipsized on the last one.
                    if (lines > desiredMaxLine || (lines == desiredMaxLine
                            && cl.getEllipsisCount(desiredMaxLine - 1) > 0)) {
                        if (appendText != null && !TextUtils.isEmpty(realText)) {
                            // qs and qe are the start and end character offsets of the last
                            // allowed line in the current layout.
                            int qs = cl.getLineStart(desiredMaxLine - 1);
                            int qe = cl.getLineEnd(desiredMaxLine - 1);
                            String tail = "…" + appendText;
                            // At least tail.length() characters are removed even when fewer would
                            // fit by width. Example: with qe = 80 and fixlength = 5, the display
                            // becomes realText[0, 75) + "…" + appendText.
                            int fixlength = Math.max(cutLength(tail, qs, qe), tail.length());
                            // If the cut would leave nothing, only the ellipsis and the tail are
                            // shown.
                            if (qe - fixlength > 0) {
                                final CharSequence newText = realText.subSequence(0, qe - fixlength);
                                SpannableStringBuilder newTextBuilder = new SpannableStringBuilder(newText);
                                newTextBuilder.append("…");
                                newTextBuilder.append(appendText);
                                setText(newTextBuilder, BufferType.SPANNABLE);
                            } else {
                                final SpannableStringBuilder newTextBuilder = new SpannableStringBuilder("");
                                newTextBuilder.append("…");
                                newTextBuilder.append(appendText);
                                setText(newTextBuilder, BufferType.SPANNABLE);
                            }
                        }
                        // Marked ellipsized even when there is no append text to insert.
                        ellipsized = true;
                    }
                }

                if (!ellipsized) {
                    // Otherwise the view counts as ellipsized whenever the displayed text differs
                    // from realText, which covers the pass after a rewrite.
                    ellipsized = !TextUtils.equals(realText, getText());
                }

                if (ellipsized != hasEllipsis) {
                    hasEllipsis = ellipsized;
                }

                // The listener is called on every check, not only when the state flips.
                if (onEllipsisStatusChangedListener != null) {
                    onEllipsisStatusChangedListener.onEllipsisStatusChanged(AppendableEllipsisTextView.this, hasEllipsis);
                }
            }
        });
    }

    /**
     * Steps quoteLength back from qe one character at a time until the width removed from the line
     * reaches the tail's width, and returns how many characters that took. Example: a 40 px tail
     * and 12 px characters stop after 4 steps (48 px removed), returning 4.
     */
    private int cutLength(final String tail, final int qs, final int qe) {
        if (getLayout().getPaint() == null) {
            return tail.length();
        }
        int quoteLength = qe;
        float lineWidth = Layout.getDesiredWidth(realText, qs, qe, getPaint());
        float tailWidth = Layout.getDesiredWidth(tail, getPaint());
        float changedLineWidth = 0f;
        while (changedLineWidth < tailWidth && (--quoteLength) >= 0 && quoteLength < realText.length()) {
            changedLineWidth = lineWidth - Layout.getDesiredWidth(realText, qs, quoteLength, getPaint());
        }
        return qe - quoteLength;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The tail is only tappable when the text is ellipsized, the append text is non-empty and
        // a listener is set; otherwise the flag is cleared.
        if (!hasEllipsis || TextUtils.isEmpty(appendText) || onAppendTextClickListener == null) {
            appendTextTouched = false;
        } else {
            switch (MotionEventCompat.getActionMasked(event)) {
                case MotionEvent.ACTION_DOWN:
                    final int x = (int) event.getX();
                    final int y = (int) event.getY();
                    // Recomputed at each press, since the layout may have changed since the last
                    // one.
                    resetAppendTextHitRect();
                    appendTextTouched = appendTextHitRect.contains(x, y);
                    break;
                case MotionEvent.ACTION_UP:
                    if (appendTextTouched) {
                        onAppendTextClickListener.onAppendTextClicked(this);
                    }
                    break;
            }
        }

        // Returning true after a press on the tail keeps the rest of the gesture, including
        // ACTION_UP, coming here. Otherwise the superclass handles the event.
        return appendTextTouched || super.onTouchEvent(event);
    }

    /**
     * Estimates the tail's area: right-aligned to the last line's width, as wide as the tail's
     * text bounds, twice their height and resting on the bottom padding. Example: paddingLeft 10,
     * a line width of 500 and a tail width of 80 give left 430 and right 510.
     */
    private void resetAppendTextHitRect() {
        if (appendTextHitRect == null) {
            appendTextHitRect = new Rect();
        }
        Layout l = getLayout();
        if (l == null || appendText == null) {
            return;
        }
        final Paint paint = l.getPaint();
        if (paint != null) {
            final int lines = l.getLineCount();
            if (lines > 0) {
                final int lastLine = lines - 1;
                final int lineRight = (int) l.getLineWidth(lastLine);
                int appendWidth;
                int appendHeight;
                final String appendTextStr = appendText.toString();
                paint.getTextBounds(appendTextStr, 0, appendTextStr.length(), appendTextHitRect);
                appendWidth = appendTextHitRect.width();
                // Doubling the height makes the touch area taller than the glyph bounds.
                appendHeight = appendTextHitRect.height() * 2;
                final int left = getPaddingLeft() + (lineRight - appendWidth);
                final int top = getHeight() - getPaddingBottom() - appendHeight;
                appendTextHitRect.set(left, top, left + appendWidth, top + appendHeight);
            }
        }
    }

    public void setOnAppendTextClickListener(OnAppendTextClickListener onAppendTextClickListener) {
        this.onAppendTextClickListener = onAppendTextClickListener;
    }

    public void setOnEllipsisStatusChangedListener(OnEllipsisStatusChangedListener onEllipsisStatusChangedListener) {
        this.onEllipsisStatusChangedListener = onEllipsisStatusChangedListener;
    }

    public boolean hasEllipsis() {
        return hasEllipsis;
    }

    public interface OnEllipsisStatusChangedListener {
        void onEllipsisStatusChanged(AppendableEllipsisTextView view, boolean hasEllipsis);
    }

    public interface OnAppendTextClickListener {
        void onAppendTextClicked(View view);
    }
}
