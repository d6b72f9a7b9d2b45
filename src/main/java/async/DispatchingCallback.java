/*
 * Forwards task outcomes and lifecycle events to an optional Callback and Listener. Each forwarded
 * call runs through the given Executor, so it lands on that executor's thread. A null callback or
 * listener turns the matching calls into no-ops. TaskRunnable creates one of these per task and
 * drives it. onError feeds both the callback's onFailure and the listener's onError.
 */
package async;

import java.util.concurrent.Executor;

final class DispatchingCallback implements Callback, Listener {

    private Listener listener;
    private Executor executor;
    private Callback callback;

    DispatchingCallback(Listener listener, Executor executor, Callback callback) {
        this.listener = listener;
        this.executor = executor;
        this.callback = callback;
    }

    @Override
    public void onSuccess(final Object value) {
        if(callback == null){
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // If the callback's own onSuccess throws, the Throwable is passed to onFailure,
                // which queues it on the same executor, so the callback sees its own exception.
                try {
                    callback.onSuccess(value);
                }catch(Throwable cause){
                    DispatchingCallback.this.onFailure(cause);
                }
            }
        });
    }

    @Override
    public void onFailure(final Throwable error) {
        if(callback == null){
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(error);
            }
        });
    }

    @Override
    public void onError(final String name, final Throwable error) {
        // The callback's onFailure is dispatched before the listener's onError. With a direct
        // executor, both run inline in that order.
        onFailure(error);
        if(listener == null){
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.onError(name, error);
            }
        });
    }

    @Override
    public void onCompleted(final String name) {
        if(listener == null){
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.onCompleted(name);
            }
        });

    }

    @Override
    public void onStart(final String name) {
        if(listener == null){
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.onStart(name);
            }
        });
    }
}
