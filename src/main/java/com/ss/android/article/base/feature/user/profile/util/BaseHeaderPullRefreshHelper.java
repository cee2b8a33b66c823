/*
 * Tracks a pull-down-to-refresh gesture on a header as a state machine driven by touch moves and
 * the finger-up event. dealWithPullScroll turns vertical move deltas into a pull distance, which
 * is half the finger travel capped at the callback's maximum, and picks PULLING, PULLING_SHOW_HINT
 * or PENDING_REFRESH from the callback's thresholds. dealWithPullRefreshUpEvent then either
 * animates the header back or starts a refresh. The HeaderPullCallback supplies thresholds, draws
 * the header and runs animations, reporting heights back through HeaderAnimateCallback so that
 * pullDownDistance follows the animation. Every state change goes through changeState, which
 * notifies the callback only on a real transition.
 */
package com.ss.android.article.base.feature.user.profile.util;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BaseHeaderPullRefreshHelper {
    public static final int HEADER_PULL_STATE_UNKNOWN = -1;
    public static final int HEADER_PULL_STATE_IDLE = 0; // there is no head
    public static final int HEADER_PULL_STATE_PULLING = 1; // pulling down but lower than threshold
    public static final int HEADER_PULL_STATE_PULLING_SHOW_HINT = 2; // pulling down and is over the threshold
    public static final int HEADER_PULL_STATE_PENDING_REFRESH = 3;
    public static final int HEADER_PULL_STATE_REFRESH_DONE = 4;
    public static final int HEADER_PULL_STATE_REFRESHING = 5;
    private HeaderPullCallback headerPullCallback;
    private int pullDownDistance = 0;
    /**
     * Starts IDLE; isPulling treats every other state as pulling, including REFRESHING and
     * REFRESH_DONE.
     */
    private int headerPullState = HEADER_PULL_STATE_IDLE;

    @IntDef({HEADER_PULL_STATE_UNKNOWN, HEADER_PULL_STATE_IDLE, HEADER_PULL_STATE_PULLING,
            HEADER_PULL_STATE_PULLING_SHOW_HINT, HEADER_PULL_STATE_PENDING_REFRESH,
            HEADER_PULL_STATE_REFRESH_DONE, HEADER_PULL_STATE_REFRESHING})
    @Retention(RetentionPolicy.SOURCE)
    public @interface HeaderPullState {
    }

    public void setHeaderPullCallback(HeaderPullCallback headerPullCallback) {
        this.headerPullCallback = headerPullCallback;
    }

    public boolean isPulling() {
        return headerPullState != HEADER_PULL_STATE_IDLE;
    }

    public void dealWithPullRefreshUpEvent() {
        if (headerPullCallback == null) {
            return;
        }
        // Below the refresh threshold the header springs back to IDLE, and at or above it a
        // refresh starts; IDLE and REFRESH_DONE ignore the finger-up.
        switch (headerPullState) {
            case HEADER_PULL_STATE_IDLE:
                break;
            case HEADER_PULL_STATE_PULLING:
            case HEADER_PULL_STATE_PULLING_SHOW_HINT:
                headerPullCallback.rollback(new HeaderAnimateCallback() {
                    @Override
                    public void onHeightChanged(int height) {
                        pullDownDistance = height;
                    }

                    @Override
                    public void onAnimateFinish() {
                        pullDownDistance = 0;
                        changeState(HEADER_PULL_STATE_IDLE);
                    }
                });
                break;

            case HEADER_PULL_STATE_PENDING_REFRESH:
            case HEADER_PULL_STATE_REFRESHING:
                // Entering REFRESHING before doRefresh makes updateStateOnPulling keep that state
                // while later moves stay above the hint threshold.
                changeState(HEADER_PULL_STATE_REFRESHING);
                headerPullCallback.doRefresh(new HeaderAnimateCallback() {
                    @Override
                    public void onHeightChanged(int height) {
                        pullDownDistance = height;
                    }

                    @Override
                    public void onAnimateFinish() {
                        // The header is held at refresh height, and the state stays REFRESHING
                        // until onRefreshDone or rollback brings it back to IDLE.
                        pullDownDistance = headerPullCallback.getRefreshThreshold();
                    }
                }, true);
                break;
            case HEADER_PULL_STATE_REFRESH_DONE:
                break;
        }
    }

    /**
     * Returns true when the move was taken as a header pull. For example, lastMoveY 100 and
     * currentMoveY 140 add 20 to the distance and show a height of 24. An upward move is taken
     * only while some distance remains, and a zero move returns false.
     */
    public boolean dealWithPullScroll(int lastMoveY, int currentMoveY) {
        if (headerPullCallback == null) {
            return false;
        }
        if (lastMoveY < currentMoveY) {
            // Integer division halves the travel, so a 1-pixel move adds nothing (1 / 2 = 0).
            pullDownDistance += (currentMoveY - lastMoveY) / 2;
            if (pullDownDistance > headerPullCallback.getMaxPullDownHeight()) {
                pullDownDistance = headerPullCallback.getMaxPullDownHeight();
            }
            headerPullCallback.onPullDown(getDistanceWithMultiple());
            updateStateOnPulling();
            return true;
        } else if (lastMoveY > currentMoveY && pullDownDistance > 0) {
            // If shrinking would reach zero or below, the distance is clamped to 0 and the state
            // goes straight to IDLE. For example, a distance of 10 with an upward move of 30 gives
            // 10 - 15, which is not above 0.
            if (pullDownDistance - (lastMoveY - currentMoveY) / 2 > 0) {
                pullDownDistance -= (lastMoveY - currentMoveY) / 2;
                headerPullCallback.onPullDown(getDistanceWithMultiple());
                updateStateOnPulling();
            } else {
                pullDownDistance = 0;
                headerPullCallback.onPullDown(getDistanceWithMultiple());
                changeState(HEADER_PULL_STATE_IDLE);
            }
            return true;
        }
        return false;
    }

    /**
     * The shown height is 1.2 times the tracked distance, truncated, so 50 becomes 60. The
     * thresholds are compared against the unscaled distance.
     */
    private int getDistanceWithMultiple() {
        return (int) (pullDownDistance * 1.2f);
    }

    /**
     * Collapses the header after a refresh: animated heights overwrite pullDownDistance, and the
     * finish resets it to 0 and returns to IDLE.
     */
    public void onRefreshDone() {
        if (headerPullCallback == null) {
            return;
        }
        headerPullCallback.rollback(new HeaderAnimateCallback() {
            @Override
            public void onHeightChanged(int height) {
                pullDownDistance = height;
            }

            @Override
            public void onAnimateFinish() {
                pullDownDistance = 0;
                changeState(HEADER_PULL_STATE_IDLE);
            }
        });
    }

    /**
     * The refresh threshold is tested before the hint threshold. With hint 50 and refresh 100, a
     * distance of 30 gives PULLING, 70 gives SHOW_HINT and 120 gives PENDING_REFRESH. While
     * REFRESHING, only falling below the hint threshold changes the state, to PULLING.
     */
    private void updateStateOnPulling() {
        if (pullDownDistance >= 0 && pullDownDistance < headerPullCallback.getShowHintThreshold()) {
            changeState(HEADER_PULL_STATE_PULLING);
        } else if (pullDownDistance >= headerPullCallback.getRefreshThreshold()) {
            if (headerPullState != HEADER_PULL_STATE_REFRESHING) {
                changeState(HEADER_PULL_STATE_PENDING_REFRESH);
            }
        } else if (pullDownDistance >= headerPullCallback.getShowHintThreshold()) {
            if (headerPullState != HEADER_PULL_STATE_REFRESHING) {
                changeState(HEADER_PULL_STATE_PULLING_SHOW_HINT);
            }
        }
    }

    /**
     * Repeated states are dropped, so onStateChange fires once per transition with both the old
     * and the new state.
     */
    private void changeState(@HeaderPullState final int state) {
        final int oldState = headerPullState;
        if (oldState == state) {
            return;
        }
        headerPullState = state;
        if (headerPullCallback != null) {
            headerPullCallback.onStateChange(oldState, state);
        }
    }

    /**
     * Performs the same collapse as onRefreshDone, but unlike it this needs a callback to be set
     * beforehand.
     */
    public void rollback() {
        headerPullCallback.rollback(new HeaderAnimateCallback() {
            @Override
            public void onHeightChanged(int height) {
                pullDownDistance = height;
            }

            @Override
            public void onAnimateFinish() {
                pullDownDistance = 0;
                changeState(HEADER_PULL_STATE_IDLE);
            }
        });
    }

    /**
     * Threshold and maximum getters use the unscaled pull distance, while onPullDown receives the
     * 1.2-times display height.
     */
    public interface HeaderPullCallback {
        int getRefreshThreshold();

        int getShowHintThreshold();

        int getMaxPullDownHeight();

        void onPullDown(int pullDownHeight);

        void onStateChange(@HeaderPullState int fromState, @HeaderPullState int toState);

        void rollback(HeaderAnimateCallback callback);

        void doRefresh(HeaderAnimateCallback callback, boolean showRefreshing);
    }

    /**
     * The animator reports each intermediate height so the helper's distance tracks the header;
     * onAnimateFinish marks the end.
     */
    public interface HeaderAnimateCallback {
        void onHeightChanged(int height);

        void onAnimateFinish();
    }
}
