/*
 * Receives start, completion and error events for a task, each tagged with its thread name.
 */
package async;

public interface Listener {

    void onStart(String threadName);

    void onCompleted(String threadName);

    void onError(String threadName, Throwable error);
}
