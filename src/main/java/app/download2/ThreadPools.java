/*
 * Builds ThreadPoolExecutors whose threads carry a name prefix plus a running number. The fixed
 * variant uses nThreads as both core and maximum size and lets even core threads exit after 15
 * idle seconds, so an idle pool holds no threads. The cached variant starts empty and hands each
 * task straight to a thread through a SynchronousQueue, creating a new thread when none is free.
 */
package app.download2;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPools {
    public static ThreadPoolExecutor newFixedThreadPool(int nThreads, String name) {
        // With an unbounded LinkedBlockingQueue the pool never grows beyond nThreads; extra tasks
        // wait in the queue.
        return newThreadPool(nThreads, new LinkedBlockingQueue<>(), name);
    }

    public static ThreadPoolExecutor newThreadPool(int nThreads, LinkedBlockingQueue<Runnable> workQueue, String name) {
        int corePoolSize = nThreads;
        int maximumPoolSize = nThreads;
        long keepAliveTime = 15;
        TimeUnit unit = TimeUnit.SECONDS;
        ThreadFactory threadFactory = new NamedThreadFactory(name);
        ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
        // Without this, core threads would stay alive for the life of the executor even when idle.
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    public static ThreadPoolExecutor newCachedThreadPool(String name) {
        int corePoolSize = 0;
        // The maximum is effectively unbounded, so a burst of long-running tasks creates one
        // thread per task.
        int maximumPoolSize = Integer.MAX_VALUE;
        long keepAliveTime = 15;
        TimeUnit unit = TimeUnit.SECONDS;
        SynchronousQueue<Runnable> workQueue = new SynchronousQueue<>();
        ThreadFactory threadFactory = new NamedThreadFactory(name);
        return new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
    }

    static class NamedThreadFactory implements ThreadFactory {
        private static final AtomicInteger poolCounter = new AtomicInteger(1);
        /**
         * One counter per factory, so two pools with the same name both number their threads from
         * 1.
         */
        private final AtomicInteger threadCounter = new AtomicInteger(1);
        private final ThreadGroup threadGroup;
        private final String namePrefix;

        NamedThreadFactory(String name) {
            Thread currentThread = Thread.currentThread();
            threadGroup = currentThread.getThreadGroup();
            namePrefix = StringUtils.normalize(name);
        }

        @Override
        public Thread newThread(Runnable target) {
            long stackSize = 0;
            ThreadGroup group = threadGroup;
            String namePattern = namePrefix + threadCounter.getAndIncrement();
            Thread thread = new Thread(group, target, namePattern, stackSize);
            // A new thread inherits daemon status and priority from the thread that submitted
            // work; these resets make every pool thread non-daemon at normal priority whoever
            // triggered its creation.
            if (thread.isDaemon()) {
                thread.setDaemon(false);
            }
            if (thread.getPriority() != Thread.NORM_PRIORITY) {
                thread.setPriority(Thread.NORM_PRIORITY);
            }
            return thread;
        }
    }
}
