/*
 * Runs one delayed task on a daemon Timer thread, which does not keep the process alive.
 */
package com.pelmemex.corelib;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs a task once after a delay on a timer thread of its own; the thread ends after the task.
 */
public class MyTimer {
    private final Timer _timer = new Timer(true);

    public void scheduleTask(final TimerTask task, long delay) {
        _timer.schedule(new TimerTask() {
            @Override
            public void run() {
                task.run();
                // Cancelling after the run ends the thread, so a MyTimer serves one task: Timer
                // throws IllegalStateException on schedule once it is cancelled.
                _timer.cancel();
            }
        }, delay);
    }
}
