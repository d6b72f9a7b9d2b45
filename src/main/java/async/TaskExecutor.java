/*
 * Executor that runs commands on a thread pool and reports their start, completion and errors to a
 * Listener. Per-call settings live in a thread-local TaskInfo. delay() fills it on the calling
 * thread, and the next execute() on that thread wraps the command in a TaskRunnable, hands it with
 * the delay to DelayedDispatcher, then clears it. Builder chooses the pool type, size, priority,
 * name and the executor that listener events run on.
 */
package async;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public final class TaskExecutor implements Executor {

    private ExecutorService executorService;
    private Executor executor;
    private String name;
    private Listener listener;
    /**
     * Holds one TaskInfo per caller thread, so a delay set on one thread never affects another
     * thread's execute().
     */
    private ThreadLocal<TaskInfo> local;

    private TaskExecutor(int type, int size, int priority, String name, Listener listener, Executor executor, ExecutorService executorService) {
        // A supplied service is used as is, and type, size and priority then have no effect.
        this.executorService = executorService != null ? executorService : createExecutorService(type, size, priority);
        this.name = name;
        this.listener = listener;
        this.executor = executor;
        this.local = new ThreadLocal<TaskInfo>();
    }

    private ExecutorService createExecutorService(int type, int size, int priority) {
        // SINGLE and unknown type codes get a single-thread executor.
        switch (type){
            case Builder.CACHEABLE:
                return Executors.newCachedThreadPool(new PriorityThreadFactory(priority));
            case Builder.FIXED:
                return Executors.newFixedThreadPool(size, new PriorityThreadFactory(priority));
            case Builder.SCHEDULED:
                return Executors.newScheduledThreadPool(size, new PriorityThreadFactory(priority));
            default:
                return Executors.newSingleThreadExecutor(new PriorityThreadFactory(priority));
        }
    }


    public TaskExecutor delay(long delay, TimeUnit unit) {
        // Negative delays become 0; for example, delay(-5, SECONDS) converts to -5000 ms, which is
        // stored as 0.
        long millis = unit.toMillis(delay);
        getTaskInfo().delay = Math.max(0, millis);
        return this;
    }

    @Override
    public void execute(Runnable command) {
        TaskInfo task = getTaskInfo();
        TaskRunnable runnable = new TaskRunnable(task).withRunnable(command);
        DelayedDispatcher.getInstance().dispatch(task.delay, executorService, runnable);
        // Clearing after dispatch makes a delay apply to one execute() only, so the next call
        // starts at 0.
        clearTaskInfo();
    }

    synchronized private void clearTaskInfo() {
        local.set(null);
    }

    /**
     * Creates the thread's TaskInfo on first use from this executor's settings. Its callback stays
     * null, so onSuccess and onFailure dispatches do nothing.
     */
    synchronized private TaskInfo getTaskInfo() {
        TaskInfo task = local.get();
        if(task == null){
            task = new TaskInfo();
            task.name = name;
            task.listener = listener;
            task.executor = executor;
            local.set(task);
        }
        return task;
    }

    private static class PriorityThreadFactory implements ThreadFactory {

        private int priority;

        PriorityThreadFactory(int priority) {
            this.priority = priority;
        }

        @Override
        public Thread newThread(Runnable command) {
            Thread thread = new Thread(command);
            thread.setPriority(this.priority);
            return thread;
        }
    }


    static public class Builder {

        static public final int CACHEABLE = 0;
        static public final int FIXED = 1;
        static public final int SINGLE = 2;
        static public final int SCHEDULED = 3;

        int type;
        int size;
        /**
         * 5 equals Thread.NORM_PRIORITY, and build() clamps the value into 1..10.
         */
        int priority = 5;
        String name;
        Listener listener;
        Executor executor;
        ExecutorService executorService;

        private Builder(int size, int type, ExecutorService service) {
            // create() passes 0, which is stored as 1; a cached pool does not use the size.
            this.size = Math.max(1, size);
            this.type = type;
            this.executorService = service;
        }

        static public Builder create(){
            return new Builder(0, CACHEABLE, null);
        }

        static public Builder withPoolSize(int size){
            return new Builder(size, FIXED, null);
        }

        public Builder setName(String name) {
            // Null or empty names are ignored, leaving any earlier name or build()'s default.
            if(!ThreadUtils.isEmpty(name)){
                this.name = name;
            }
            return this;
        }

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder setListener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public TaskExecutor build(){
            // Clamps the priority into Thread's valid range; for example, 15 becomes 10 and 0
            // becomes 1.
            this.priority = Math.max(Thread.MIN_PRIORITY, this.priority);
            this.priority = Math.min(Thread.MAX_PRIORITY, this.priority);
            this.size = Math.max(1, this.size);
            if(ThreadUtils.isEmpty(name)){
                // SCHEDULED has no case and is named by the default branch.
                switch (type){
                    case CACHEABLE:
                        name = "CACHEABLE";
                        break;
                    case FIXED:
                        name = "FIXED";
                        break;
                    case SINGLE:
                        name = "SINGLE";
                        break;
                    default:
                        name = "EasyThread";
                }
            }
            if(executor == null){
                // Listener events go through AndroidExecutor when Android classes are present, and
                // otherwise run inline on the pool thread.
                if(ThreadUtils.isAndroid) {
                    executor = AndroidExecutor.getInstance();
                } else {
                    executor = DirectExecutor.getInstance();
                }
            }
            return new TaskExecutor(type, size, priority, name, listener, executor, executorService);
        }
    }
}
