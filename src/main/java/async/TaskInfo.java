/*
 * Per-call task settings that TaskExecutor keeps for each thread until execute() consumes them.
 */
package async;

import java.util.concurrent.Executor;

final class TaskInfo {

    Callback callback;
    Executor executor;
    Listener listener;
    String name;
    long delay;
}
