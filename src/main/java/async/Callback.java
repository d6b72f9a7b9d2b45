/*
 * Receives the outcome of an asynchronous task, either a result value or a failure.
 */
package async;

public interface Callback<T> {

    void onSuccess(T value);
    void onFailure(Throwable error);
}
