package async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Runs each command on the Android main thread, using one shared instance.
 */
final class AndroidExecutor implements Executor {

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void execute(Runnable command) {
        handler.post(command);
    }

    private static AndroidExecutor INSTANCE = new AndroidExecutor();

    static AndroidExecutor getInstance(){
        return INSTANCE;
    }
}
