/*
 * Turns each MotionEvent into a touch sample (pressure, touch major, action, position, event time)
 * and hands it to EventReport.statisticUserMotion. A small state counter thins out runs of move
 * events, while every other action is passed through.
 */
package com.bytedance.bdturing;

import android.view.MotionEvent;

class OnTouchReportListener {

    /**
     * Position within the current run of move events; 0 means the previous event was not a move.
     */
    private int mState = 0;

    /**
     * isTouchUpEvent is not read. phase is the raw getAction value, so pointer actions that carry
     * index bits never equal ACTION_MOVE and are always reported. The log line runs for every
     * event, whether or not it was filtered.
     */
    public void onTouch(boolean isTouchUpEvent, MotionEvent motionEvent) {
        float force = motionEvent.getPressure();
        float majorRadius = motionEvent.getTouchMajor();
        int phase = motionEvent.getAction();
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        long timestamp = motionEvent.getEventTime();

        if (moveEventFilter(phase)) {
            EventReport.statisticUserMotion(timestamp, force, majorRadius, phase, x, y);
        }
        LogUtil.i("onTouch", "action = " + phase);
    }

    // Reports every non-move event, but only one of each run of five move events
    private boolean moveEventFilter(int phase) {
        boolean ret;

        if (phase != MotionEvent.ACTION_MOVE) {
            mState = 0;
            ret = true;
        } else {
            // For consecutive moves, the states go 0→1 (report), then 1→5 (skip four), then 5→1
            // (report). Moves 1, 6, 11 and so on are therefore reported, and any non-move resets
            // the count.
            switch (mState) {
                case 0:
                    mState++;
                    ret = true;
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                    mState++;
                    ret = false;
                    break;
                default:
                    mState = 1;
                    ret = true;
                    break;
            }
        }
        return ret;
    }
}
