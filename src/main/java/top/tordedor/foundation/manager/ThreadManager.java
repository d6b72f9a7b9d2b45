/*
 * Creates three named executors once, when the class loads, and the static getters return those
 * same instances.
 */
package top.tordedor.foundation.manager;

import async.TaskExecutor;

/**
 * 线程池管理：网络/IO、文件和计算各用一个 TaskExecutor
 */
public class ThreadManager {
    private static final TaskExecutor IO = TaskExecutor.Builder.create().setName("IO").build();
    private static final TaskExecutor FILE = TaskExecutor.Builder.withPoolSize(3).setName("FILE").build();
    /**
     * Sized to the number of processors and run at maximum thread priority, for work that is bound
     * by the CPU.
     */
    private static final TaskExecutor CALCULATOR = TaskExecutor.Builder.withPoolSize(Runtime.getRuntime().availableProcessors())
            .setName("CALCULATOR").setPriority(Thread.MAX_PRIORITY).build();

    public static TaskExecutor getIO() {
        return IO;
    }

    public static TaskExecutor getFile() {
        return FILE;
    }

    public static TaskExecutor getCalculator() {
        return CALCULATOR;
    }
}
