/*
 * Hands a runnable to the given executor service, either at once or after a delay in milliseconds.
 * Delays go through one lazily created single-thread timer that the singleton shares.
 */
package async;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Hands a command to its pool at once, or after a delay in milliseconds through one shared timer
 * thread.
 */
final class DelayedDispatcher {

    private ScheduledExecutorService timer;

    void dispatch(long delay, final ExecutorService service, final Runnable runnable) {
        // A delay of zero or less skips the timer entirely.
        if (delay <= 0) {
            service.execute(runnable);
            return;
        }
        // The timer thread only hands the work off; the runnable itself runs on service.
        getTimer().schedule(new Runnable() {
            @Override
            public void run() {
                service.execute(runnable);
            }
        }, delay, TimeUnit.MILLISECONDS);
    }

    /**
     * Synchronized so that two first calls racing here still create a single timer thread.
     */
    private synchronized ScheduledExecutorService getTimer() {
        if (timer == null) {
            timer = Executors.newSingleThreadScheduledExecutor();
        }
        return timer;
    }

    private static DelayedDispatcher INSTANCE = new DelayedDispatcher();

    static DelayedDispatcher getInstance(){
        return INSTANCE;
    }
}
