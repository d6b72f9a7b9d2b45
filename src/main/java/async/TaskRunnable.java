/*
 * Wraps a submitted Runnable or Callable so that the pool thread is named and given an error
 * handler, and so that it reports start, result and completion through a DispatchingCallback built
 * from the TaskInfo.
 */
package async;

import java.util.concurrent.Callable;

final class TaskRunnable implements Runnable {

    private DispatchingCallback callbackDispatcher;
    private String name;
    private Runnable runnable;
    private Callable callable;

    TaskRunnable(TaskInfo info) {
        this.name = info.name;
        this.callbackDispatcher = new DispatchingCallback(info.listener, info.executor, info.callback);
    }

    TaskRunnable withRunnable(Runnable runnable) {
        this.runnable = runnable;
        return this;
    }


    @Override
    public void run() {
        Thread thread = Thread.currentThread();
        // The uncaught-exception handler set here reports exceptions from a plain Runnable, which
        // is not caught below, so onCompleted is skipped in that case.
        ThreadUtils.prepareThread(thread, name, callbackDispatcher);
        callbackDispatcher.onStart(name);
        if(runnable != null){
            runnable.run();
        } else if(callable != null) {
            try {
                Object result = callable.call();
                callbackDispatcher.onSuccess(result);
            } catch (Exception e) {
                callbackDispatcher.onError(name, e);
            }
        }
        callbackDispatcher.onCompleted(name);
    }
}
