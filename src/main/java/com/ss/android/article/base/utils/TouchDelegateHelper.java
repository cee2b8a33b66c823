/*
 * Enlarges the touch area of a view by attaching a rectangle to one of its ancestors. Callers get
 * the per-thread helper with getInstance, which stores the target and the ancestor, and then call
 * delegate with margins in dip. That call checks the ancestry, clears the stored pair and
 * registers a one-shot pre-draw listener. On the ancestor's next pre-draw, the listener finds the
 * target's position inside the ancestor and builds the enlarged rectangle. It adds a
 * HackTouchDelegate to the ancestor's TouchDelegateComposite, creating and installing one if
 * needed, and removeDelegate clears every delegate in that composite.
 */
package com.ss.android.article.base.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;

import com.bytedance.common.utility.UIUtils;

public class TouchDelegateHelper {
    private View mAncestorView;
    private View mDelegateView;
    /**
     * 获取View的父View对象
     * @param childView 子视图对象
     * @return null或者父视图对象
     */
    public static View getParentView(View childView) {
        if (childView == null) {
            return null;
        }
        // Returns null when the parent is not a View, such as for a root view or a detached view.
        return childView.getParent() instanceof View ? (View) childView.getParent() : null;
    }

    /**
     * 获取某个视图的祖父视图对象
     * @param v
     * @return
     */
    public static View getGrandParentView(View v) {
        return getParentView(getParentView(v));
    }

    /**
     * 获取View对象的祖*祖父视图对象
     * @param v
     * @param generation 几次祖父
     * @return
     */
    public static View getAncestorView(View v, int generation) {
        // Walks up generation steps; zero or a negative count returns v itself, and once the chain
        // runs out the result stays null.
        while (generation > 0) {
            generation--;
            v = getParentView(v);
        }
        return v;
    }

    /**
     * One helper per thread, reused by every getInstance call on that thread, so getInstance and
     * delegate should be called as a pair before the next getInstance overwrites the stored views.
     */
    private static ThreadLocal<TouchDelegateHelper> sTouchDelegateHelper = new ThreadLocal<TouchDelegateHelper>() {
        @Override
        protected TouchDelegateHelper initialValue() {//返回此线程局部变量初始值
            return new TouchDelegateHelper();
        }
    };
    /**
     * 只获得父视图对象
     * @param delegateView 需要扩展区域的View
     * @return
     */
    public static TouchDelegateHelper getInstance(View delegateView) {
        TouchDelegateHelper helper = sTouchDelegateHelper.get();
        helper.mDelegateView = delegateView;
        helper.mAncestorView = getParentView(delegateView);
        return helper;
    }

    /**
     * 获得delegateView的某个祖先View对象
     * @param delegateView 需要扩展区域的View
     * @param ancestorView delegateView的某个祖先View对象
     * @return
     */
    public static TouchDelegateHelper getInstance(View delegateView, View ancestorView) {
        TouchDelegateHelper helper = sTouchDelegateHelper.get();
        helper.mDelegateView = delegateView;
        helper.mAncestorView = ancestorView;
        return helper;
    }

    private TouchDelegateHelper() {

    }

    /**
     * 判断viewAunt是否是viewUncle的子孙View
     * @param viewAunt
     * @param viewUncle
     * @return
     */
    private static boolean isAncestor(View viewAunt, View viewUncle) {
        // Climbs the parents of viewAunt and returns true as soon as one is viewUncle, or false on
        // reaching a non-View parent; a view is not counted as its own ancestor.
        while (true) {//逐级向上判断
            ViewParent parent = viewAunt.getParent();
            if(parent == viewUncle) {
                return true;
            } else if (parent instanceof View) {
                viewAunt = (View) parent;
            } else {
                return false;
            }
        }
    }

    public void delegate (float unit) {
        // Uses the same margin on all four sides.
        delegate(unit, unit, unit, unit);
    }

    public void delegate (float horizontalUnit, float verticalUnit) {
        delegate(horizontalUnit, verticalUnit, horizontalUnit, verticalUnit);
    }

    /**
     * 扩展delegateView触摸区域
     * @param leftUnit
     * @param topUnit
     * @param rightUnit
     * @param bottomUnit
     */
    public void delegate (float leftUnit, float topUnit, float rightUnit,
                          float bottomUnit) {
        View ancestor = mAncestorView;
        View delegate = mDelegateView;
        // Does nothing unless both views are set and the ancestor is above the target; in that
        // case the stored pair is kept.
        if (delegate == null || ancestor == null || !isAncestor(delegate, ancestor)) {
            return;
        }

        Context context = mDelegateView.getContext();
        // Margins are converted with dip2Px and truncated to whole pixels.
        int left = (int) UIUtils.dip2Px(context, leftUnit);
        int top = (int) UIUtils.dip2Px(context, topUnit);
        int right = (int) UIUtils.dip2Px(context, rightUnit);
        int bottom = (int) UIUtils.dip2Px(context, bottomUnit);

        TouchDelegateOnPreDrawListener listener = new TouchDelegateOnPreDrawListener(
                delegate, ancestor, left, top, right, bottom);
                // The target's position is measured on the ancestor's next pre-draw, after layout,
                // rather than now.
                ancestor.getViewTreeObserver().addOnPreDrawListener(listener);

        //清空数据
        mAncestorView = null;
        mDelegateView = null;
    }

    /**
     * 移除所有TouchDelegate
     */
    public void removeDelegate() {
        // Only a TouchDelegateComposite is cleared, and this drops every delegate on that
        // ancestor, not just this target's.
        if(mAncestorView != null && mAncestorView.getTouchDelegate() instanceof TouchDelegateComposite) {
            ((TouchDelegateComposite) mAncestorView.getTouchDelegate()).removeAllDelegates();
        }
        mAncestorView = null;
        mDelegateView = null;
    }



    static class TouchDelegateOnPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
        private View delegateView;
        private View ancestorView;
        private int leftMargin;
        private int topMargin;
        private int rightMargin;
        private int bottomMargin;

        public TouchDelegateOnPreDrawListener (View delegate, View ancestior,
                                               int left, int top, int right, int bottom) {
            delegateView = delegate;
            ancestorView = ancestior;
            leftMargin = left;
            topMargin = top;
            rightMargin = right;
            bottomMargin = bottom;
        }

        @Override
        public boolean onPreDraw() {
            // After the first run the references are null, so any later call returns at once.
            if (ancestorView == null) {
                return true;
            }

            // The listener removes itself first, so the rectangle is built once per delegate call.
            ancestorView.getViewTreeObserver().removeOnPreDrawListener(this);

            // Finds the target's position relative to the ancestor; a null result skips installing
            // the delegate.
            int[] point = UIUtils.getLocationInAncestor(delegateView, ancestorView);
            if(point == null) {
                return true;
            }

            Rect rect = new Rect();
            // Example: a target at (40, 30) of size 20x20 with margins of 10 gives rect = (30, 20,
            // 70, 60).
            rect.left = point[0] - leftMargin;
            rect.top = point[1] - topMargin;
            rect.right = point [0] + delegateView.getWidth() + rightMargin;
            rect.bottom = point[1] + delegateView.getHeight() + bottomMargin;

            HackTouchDelegate delegate = new HackTouchDelegate(rect, delegateView);
            // Reuses an existing composite so several targets can share one ancestor; any other
            // kind of TouchDelegate already on the ancestor is replaced.
            if(ancestorView.getTouchDelegate() instanceof TouchDelegateComposite) {
                TouchDelegateComposite delegateComposite = (TouchDelegateComposite) ancestorView.getTouchDelegate();
                delegateComposite.addDelegate(delegate);
            } else {
                TouchDelegateComposite delegateComposite = new TouchDelegateComposite(ancestorView);
                delegateComposite.addDelegate(delegate);
                ancestorView.setTouchDelegate(delegateComposite);
            }

            //清空引用，也许可以释放内存
            ancestorView = null;
            delegateView = null;
            // Returning true lets the current frame go on to draw.
            return true;
        }
    }
}
