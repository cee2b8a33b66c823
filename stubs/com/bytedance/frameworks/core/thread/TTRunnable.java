// Stands in for the TT thread framework's TTRunnable: a Runnable that TTExecutor accepts.
package com.bytedance.frameworks.core.thread;

public abstract class TTRunnable implements Runnable {
}
