/*
 * Small helpers shared by the async package: empty-string checks, Android detection and per-task
 * thread setup.
 */
package async;

final class ThreadUtils {

    static boolean isEmpty(CharSequence charSequence) {
        return charSequence == null || charSequence.length() == 0;
    }

    static boolean isAndroid = false;

    // Detects whether the code runs on Android.
    static {

        try {
            // Loading succeeds only when Android's Build class is on the classpath.
            Class.forName("android.os.Build");
            isAndroid = true;
        } catch (Exception e) {
            isAndroid = false;
        }
    }


    /**
     * Exceptions escaping a task on this thread reach the listener's onError under the task's
     * name.
     */
    static void prepareThread(Thread thread, final String name, final Listener listener) {
        thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                if(listener != null) {
                    listener.onError(name, e);
                }
            }
        });
        thread.setName(name);
    }
}
