/*
 * Lets one parent view hold several touch-area delegates at once. This composite, with an empty
 * base rectangle, fills the parent's single TouchDelegate slot and offers each event to every
 * HackTouchDelegate in insertion order. Children rewrite the event's location, so the original
 * coordinates are restored before each child. The result is true if any child returned true.
 */
package com.ss.android.article.base.utils;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class TouchDelegateComposite extends TouchDelegate {
    private static final Rect emptyRect = new Rect(); //空Rect
    private final List<HackTouchDelegate> delegates = new ArrayList<HackTouchDelegate>();

    public TouchDelegateComposite(View view) {
        super(emptyRect, view);
    }

    public void addDelegate(HackTouchDelegate delegate) {
        if (delegate != null) {
            delegates.add(delegate);
        }
    }

    public void removeDelegate(HackTouchDelegate delegate){
        if(delegate != null){
            delegates.remove(delegate);
        }
    }

    public void removeAllDelegates(){
        delegates.clear();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean consumed = false;
        boolean retValue; //子Delegate是否消费了事件
        float x = event.getX();
        float y = event.getY();
        // Every delegate sees the event, even after an earlier one has consumed it.
        for(HackTouchDelegate delegate : delegates) {
            // reset event's location
            event.setLocation(x, y);
            retValue = delegate.onTouchEvent(event);
            consumed = retValue || consumed; //需要保持临时变量，因为||后面的条件不一定检查，还有前面返回的Boolean值也不能更改

        }
        return consumed;
    }
}
