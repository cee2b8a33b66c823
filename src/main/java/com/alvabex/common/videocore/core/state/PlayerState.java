/*
 * One process-wide player state shared by every caller through static members; reads and writes
 * synchronize on the same lock, and the state starts as STOPPED.
 */
package com.alvabex.common.videocore.core.state;

/**
 * 视频播放器状态
 */
public class PlayerState {
    public enum State {
        STOPPED, PLAYING, PAUSED, ERROR
    }

    private static final Object lock = new Object();

    private static PlayerState.State currentState = PlayerState.State.STOPPED;

    public static State getCurrentState() {
        State state = null;
        synchronized (lock) {
            state = currentState;
        }

        return state;
    }

    public static void setCurrentState(State state) {
        synchronized (lock) {
         currentState = state;

        }
    }
}
