/*
 * Executor that runs each command at once on the calling thread, shared through a single static
 * instance.
 */
package async;

import java.util.concurrent.Executor;

final class DirectExecutor implements Executor {
    @Override
    public void execute(Runnable command) {
        command.run();
    }

    private static DirectExecutor INSTANCE = new DirectExecutor();

    static DirectExecutor getInstance(){
        return INSTANCE;
    }

}
