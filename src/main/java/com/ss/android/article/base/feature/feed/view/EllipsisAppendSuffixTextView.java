/*
 * A TextView that redraws itself as the visible prefix followed by an ellipsis character and a
 * suffix. It does this when its text is truncated or a caller forces it. dispatchDraw detects
 * truncation from the layout, then calls setText with the rebuilt text. An optional listener is
 * notified after draws. hasEllipsis and hasImage expose what the last draw found.
 */
package com.ss.android.article.base.feature.feed.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class EllipsisAppendSuffixTextView extends TextView {

	private boolean mHasEllipsis;
	private boolean mForceEllipsis;
	private boolean mHasImage;
	/**
	 * Starts at Integer.MAX_VALUE and changes only through setMaxLines. Until that call, only the
	 * layout's ellipsis count can mark the text as truncated.
	 */
	private int mMaxLineCount;
	/** 后缀 */
	private CharSequence mAppendSuffix;
	private DispatchDrawListener mOnDrawListener;

	public EllipsisAppendSuffixTextView(Context context) {
		super(context);
		mHasEllipsis = false;
		mForceEllipsis = false;
		mHasImage = false;
		mMaxLineCount = Integer.MAX_VALUE;
	}

	public EllipsisAppendSuffixTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHasEllipsis = false;
		mForceEllipsis = false;
		mHasImage = false;
		mMaxLineCount = Integer.MAX_VALUE;
	}

	public EllipsisAppendSuffixTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mHasEllipsis = false;
		mForceEllipsis = false;
		mHasImage = false;
		mMaxLineCount = Integer.MAX_VALUE;
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// 末尾加1个空格
		if (text != null && text.length() > 0) {
			// A SpannableStringBuilder keeps the spans of the text. This also applies to the
			// builder set from dispatchDraw.
			text = new SpannableStringBuilder(text).append(" ");
		}
		super.setText(text, type);
	}

	@Override
	public void setMaxLines(int maxlines) {
		super.setMaxLines(maxlines);
		mMaxLineCount = maxlines;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		
		Layout layout = getLayout();
		int lines = layout.getLineCount();
		if (lines <= 0) {
			onDispatchDraw();
			return;
		}

		int lastLine = lines - 1;
		int ellipsisCount = layout.getEllipsisCount(lastLine);
		// The text counts as truncated when the last line was ellipsized or when more lines were
		// laid out than the stored limit.
		mHasEllipsis = (ellipsisCount > 0) || (lines > mMaxLineCount);

		if (layout == null || mAppendSuffix == null || mAppendSuffix.length() <= 0) {
			onDispatchDraw();
			return;
		}

		if (layout instanceof StaticLayout) {
			if (!mHasEllipsis && !mForceEllipsis) {
				// With no truncation and no forcing, the suffix is dropped, so later draws take
				// the plain early-return path above.
				mAppendSuffix = null;
				return;
			}

			// Cuts the text back so the ellipsis and suffix fit where it ended. Example: the last
			// line ends at 40, the suffix length is 4 and 6 characters were ellipsized, giving len
			// 30. Characters 0 to 29 are kept, followed by the ellipsis and the suffix.
			int len = layout.getLineEnd(lastLine) - mAppendSuffix.length() - ellipsisCount;
			CharSequence text = layout.getText();

			if (TextUtils.isEmpty(text) || len > text.length() || len < 0) {
				mAppendSuffix = null;
				return;
			}

			CharSequence textString = text.subSequence(0, len);
			if (textString == null)
				textString = "";
			SpannableStringBuilder builder = new SpannableStringBuilder(textString);
			builder.append((char)8230);//"…"
			builder.append(mAppendSuffix);
			// One rebuild consumes the forcing flag and sets mHasImage to true; nothing in this
			// class clears it again.
			if (mForceEllipsis) {
				mForceEllipsis = false;//说明有ellipsis
				mHasImage = true;//说明有image

			}
			setText(builder);
		}
		onDispatchDraw();
	}

	public boolean hasEllipsis() {
		return mHasEllipsis;
	}

	public boolean hasImage(){
		return mHasImage;
	}

	/**
	 * Makes the next draw apply the suffix even when the text fits.
	 */
	public void setForceEllipsis(boolean forceEllipsis) {
		this.mForceEllipsis = forceEllipsis;
	}

	/**
	 * 设置后缀
	 */
	public void setAppendSuffix(CharSequence appendSuffix) {
		mAppendSuffix = appendSuffix;
	}

	public void setDispatchDrawListener(DispatchDrawListener listener) {
		mOnDrawListener = listener;
	}

	private void onDispatchDraw() {
		if (mOnDrawListener != null) {
			mOnDrawListener.onDispatchDraw();
		}
	}

	public interface DispatchDrawListener {
		void onDispatchDraw();
	}
}
