/*
 * A placeholder View that stays invisible and zero-sized until a real view replaces it in its
 * parent. Replacement happens on inflate(), or when visibility is set to VISIBLE or INVISIBLE. The
 * new view is either the one supplied through setReplaceView or one inflated from the layout
 * resource. It takes the stub's index, its layout params and, if set, the inflated id. Afterwards
 * the stub keeps only a weak reference to the new view, forwards later visibility changes to it
 * and notifies the optional inflate listener.
 */
package com.ss.android.article.base.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;

import java.lang.ref.WeakReference;

@SuppressLint("SupportAnnotationUsage")
public class SSViewStub extends View {

	@IdRes
    private int mInflatedId;

    @LayoutRes
    private int mLayoutResource;

    private WeakReference<View> mInflatedViewRef;

    private LayoutInflater mInflater;

    private OnInflateListener mInflateListener;

    private View mPendingReplaceView;

    /**
     * Attribute ids read by hand in the constructor. The three index constants below must match
     * their positions in this array.
     */
    private static final int[] VIEW_STUB = new int[] { android.R.attr.id, android.R.attr.layout, android.R.attr.inflatedId };

    private static final int VIEW_STUB_ID = 0;
    private static final int VIEW_STUB_INFLATED_ID = 2;
    private static final int VIEW_STUB_LAYOUT = 1;


    public SSViewStub(Context context) {
        this(context, 0);
    }

    /**
     * Null attrs leave the layout resource at 0 in the main constructor, and the given
     * layoutResource then replaces it.
     */
    public SSViewStub(Context context, @LayoutRes int layoutResource) {
        this(context, null);
        mLayoutResource = layoutResource;
    }

    public SSViewStub(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SSViewStub(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    @SuppressWarnings({ "unused", "ResourceType" })
    public SSViewStub(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // super receives no attributes, so id, layout and inflatedId are read from attrs through
        // VIEW_STUB below.
        super(context);

        final TypedArray a = context.obtainStyledAttributes(attrs, VIEW_STUB, defStyleAttr, defStyleRes);
        mInflatedId = a.getResourceId(VIEW_STUB_INFLATED_ID, NO_ID);
        mLayoutResource = a.getResourceId(VIEW_STUB_LAYOUT, 0);
        setId(a.getResourceId(VIEW_STUB_ID, NO_ID));
        a.recycle();

        // GONE does not trigger inflation here, because setVisibility inflates only for VISIBLE or
        // INVISIBLE.
        setVisibility(GONE);
        setWillNotDraw(true);
    }

    @IdRes
    public int getInflatedId() {
        return mInflatedId;
    }

    public void setInflatedId(@IdRes int inflatedId) {
        mInflatedId = inflatedId;
    }

    @LayoutRes
    public int getLayoutResource() {
        return mLayoutResource;
    }

    public void setLayoutResource(@LayoutRes int layoutResource) {
        mLayoutResource = layoutResource;
    }

    /**
     * This view is used as-is instead of inflating the layout resource. It must have no parent
     * when inflate runs, because addView rejects a child that already has one.
     */
    public void setReplaceView(View view) {
        mPendingReplaceView = view;
    }

    /**
     * Optional. When it is null, inflate falls back to LayoutInflater.from on the stub's context.
     */
    public void setLayoutInflater(LayoutInflater inflater) {
        mInflater = inflater;
    }

    public LayoutInflater getLayoutInflater() {
        return mInflater;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) { }

    @Override
    @SuppressLint("MissingSuperCall")
    public void draw(Canvas canvas) { }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Zero size, so the stub takes no space before replacement.
        setMeasuredDimension(0, 0);
    }

    @Override
    public void setVisibility(int visibility) {
        // Once inflated, the stub is out of the hierarchy and visibility belongs to the
        // replacement. If that view has been garbage-collected, the call throws.
        if (mInflatedViewRef != null) {
            View view = mInflatedViewRef.get();
            if (view != null) {
                view.setVisibility(visibility);
            } else {
                throw new IllegalStateException("setVisibility called on un-referenced view");
            }
        } else {
            // The stub's own visibility is set first. VISIBLE or INVISIBLE then replaces the stub
            // with the real view.
            super.setVisibility(visibility);
            if (visibility == VISIBLE || visibility == INVISIBLE) {
                inflate();
            }
        }
    }

    /**
     * Preconditions: the stub must sit in a ViewGroup and have either a layout resource or a
     * replace view. A second call throws, because the first call removed the stub from its parent.
     */
    public View inflate() {
        final ViewParent viewParent = getParent();

        if (viewParent != null && viewParent instanceof ViewGroup) {
            View view = mPendingReplaceView;
            if (mLayoutResource != 0 || view != null) {
                final ViewGroup parent = (ViewGroup) viewParent;
                LayoutInflater factory = mInflater;
                if (factory == null) {
                    factory = LayoutInflater.from(getContext());
                }

                if (view == null) {
                    // With attachToRoot false, the parent only supplies layout params for the
                    // inflated root. The view itself is added below, at the stub's position.
                    view = factory.inflate(mLayoutResource, parent, false);
                }

                if (mInflatedId != NO_ID) {
                    view.setId(mInflatedId);
                }

                // The index is read before removal so the new view lands exactly where the stub
                // was.
                final int index = parent.indexOfChild(this);
                // removeViewInLayout skips a layout request, and the addView call right after
                // requests one.
                parent.removeViewInLayout(this);

                final ViewGroup.LayoutParams layoutParams = getLayoutParams();
                // The stub's own params replace those of the inflated root, so the width, height
                // and margins given to the stub apply to the new view.
                if (layoutParams != null) {
                    parent.addView(view, index, layoutParams);
                } else {
                    parent.addView(view, index);
                }

                mInflatedViewRef = new WeakReference<View>(view);
                // Runs after the view is in the hierarchy, so the listener can already find it by
                // id.
                if (mInflateListener != null) {
                    mInflateListener.onInflate(this, view);
                }

                return view;
            } else {
                throw new IllegalArgumentException("ViewStub must have a valid layoutResource");
            }
        } else {
            throw new IllegalStateException("ViewStub must have a non-null ViewGroup viewParent");
        }
    }

    public void setOnInflateListener(OnInflateListener inflateListener) {
        mInflateListener = inflateListener;
    }

    public static interface OnInflateListener {
        /**
         * Invoked when {@link SSViewStub} is {@link SSViewStub#inflate() inflated}.
         * This method is invoked after the inflated view is added to the hierarchy.
         *
         * @param stub The <code>SSViewStub</code> that was inflated.
         * @param inflated The inflated <code>View</code>.
         */
        void onInflate(SSViewStub stub, View inflated);
    }
}
